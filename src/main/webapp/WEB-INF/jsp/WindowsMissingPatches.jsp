<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Missing Patches</title></head><body>
<h1>Missing Patches (${params.pageType})</h1>
<%@ include file="patchManagementHeader.jspf" %>
<p>Type: ${type} ${patchType1} | Root: ${rootID} | ${siteCaption} | Search: ${searchFilterColumns}</p>
<p>Columns: <c:forEach var="col" items="${gridColumnsMap}">${col.name}; </c:forEach> (${gridColumns})</p>
<p>Severity: <c:forEach var="v" items="${severityMap}">${v.value}; </c:forEach>
Classification: <c:forEach var="v" items="${classificationMap}">${v.value}<c:if test="${v.key == selectedClassification}"> *</c:if>; </c:forEach>
Released: <c:forEach var="v" items="${dateMap}">${v.value}; </c:forEach>
Product: <c:forEach var="v" items="${productMap}">${v.value}; </c:forEach></p>
<p>OS: <c:forEach var="v" items="${linuxOSTypesMap}">${v.value}; </c:forEach> Patch type: ${selectedPatchType}</p>
<p>Policies: <c:forEach var="p" items="${WinProfiles}">${p.value} (${p.key}) </c:forEach> ${vulnerabilitySearchValue}</p>
<p><a href="getMissingPatchesGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;patchType=All&amp;systemType=All&amp;siteID=${siteID}&amp;rootID=${rootID}${Dashboard}">rows</a>
| <a href="getMissingPatchesGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;patchType=All&amp;systemType=All&amp;siteID=${siteID}&amp;rootID=${rootID}&amp;isExcel=true${Dashboard}">Excel</a></p>
</body></html>
