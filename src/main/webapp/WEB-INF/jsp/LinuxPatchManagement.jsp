<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Patch Deployment Policy</title></head><body>
<h1>Patch Deployment Policy ${profileid}</h1>
<p>Sites: ${SelectedSite}</p>
<p>Inclusion profiles: <c:forEach var="p" items="${selectedInclusion}">${p}; </c:forEach></p>
<p>Exclusion profiles: <c:forEach var="p" items="${selectedExclusion}">${p}; </c:forEach></p>
<p>Critical profiles: <c:forEach var="p" items="${selectedCritical}">${p}; </c:forEach></p>
</body></html>
