<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Patch Scan</title></head><body>
<h1>Patch Scan</h1>
<%@ include file="patchManagementHeader.jspf" %>
<p>Type: ${type} | <c:forEach var="p" items="${patchTypeValue}">${p.value}<c:if test="${p.key == patchType1}"> *</c:if> | </c:forEach>
Systems: ${systemType} | Location: ${locationID} | Root: ${rootID}</p>
<p>CAB file: ${latestCABfileDate} ${checksum}</p>
<p>Columns: <c:forEach var="col" items="${gridColumnsNamesMappingForPatchScan}">${col.name}; </c:forEach> (${gridColumnsNamesForPatchScan})</p>
<p>Policies: <c:forEach var="p" items="${patchType1 == 'osPatches' ? WinProfiles : TPPMProfiles}">${p.value} (${p.key}) </c:forEach></p>
<p>Errors: <c:forEach var="e" items="${patchType1 == 'osPatches' ? OSPerrorDescription : TPPerrorDescription}">${e}; </c:forEach></p>
<p>Time: <c:forEach var="t" items="${scanTime}">${t.value}<c:if test="${t.key == selectedScanTime}"> *</c:if>; </c:forEach>
Range: <c:forEach var="t" items="${timeScale}">${t}<c:if test="${t == selectedTimeScale}"> *</c:if>; </c:forEach>
Search: ${scanSearchValue} ${selectedCriteria}</p>
<p><a href="getPatchScanListGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;systemType=${systemType}&amp;siteID=${siteID}&amp;profileId=${profileId}&amp;rootID=${rootID}&amp;checksum=${checksum}${Dashboard}">rows</a>
| <a href="getPatchScanListGridData.do?type=${type}&amp;patchType1=${patchType1}&amp;systemType=${systemType}&amp;siteID=${siteID}&amp;profileId=${profileId}&amp;rootID=${rootID}&amp;checksum=${checksum}&amp;isExcel=true${Dashboard}">Excel</a></p>
</body></html>
