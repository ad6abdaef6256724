<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>${pageType}</title></head><body>
<h1>${pageType}</h1>
<%@ include file="patchManagementHeader.jspf" %>
<p>Type: ${type} | <c:forEach var="p" items="${patchTypeValue}">${p.value}<c:if test="${p.key == patchType1}"> *</c:if> | </c:forEach></p>
<p>Policies: <c:forEach var="p" items="${patchType1 == 'osPatches' ? WinProfiles : TPPMProfiles}">${p.value} (${p.key}) </c:forEach></p>
<p>Errors: <c:forEach var="e" items="${patchType1 == 'osPatches' ? OSPerrorDescription : TPPerrorDescription}">${e}; </c:forEach></p>
<p>Time: <c:forEach var="t" items="${scanTime}">${t.value}<c:if test="${t.key == selectedScanTime}"> *</c:if>; </c:forEach>
Range: <c:forEach var="t" items="${timeScale}">${t}<c:if test="${t == selectedTimeScale}"> *</c:if>; </c:forEach></p>
<p>Search: ${searchFilterColumns} ${searchFilter} ${searchFieldValue} ${selectedCriteria} ${vulnerabilitySearchValue}</p>
<p>Status filter: ${internalstatus} Category: ${categoryValue} Profile: ${profileId}</p>
<p><a href="getPatchDeployGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;siteID=${siteID}&amp;profileId=${profileId}&amp;IsExcel=false">rows</a>
| <a href="getPatchDeployGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;siteID=${siteID}&amp;profileId=${profileId}&amp;IsExcel=true">Excel</a></p>
</body></html>
