<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>${pageType}</title></head><body>
<h1>${pageType}</h1>
<%@ include file="patchManagementHeader.jspf" %>
<p>Type: ${type} ${patchType1} | Search: ${searchFilterColumns}</p>
<p>Policies: <c:forEach var="p" items="${WinProfiles}">${p.value} (${p.key}) </c:forEach></p>
<p>Product type: ${productType} Product: ${product} Installed: ${installedType} Category: ${categoryValue}</p>
<p><a href="getinstalledPatchesGridData.do?type=${type}&amp;siteID=${siteID}&amp;IsExcel=false">rows</a>
| <a href="getinstalledPatchesGridData.do?type=${type}&amp;siteID=${siteID}&amp;IsExcel=true">Excel</a></p>
</body></html>
