<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Patch Profile</title></head><body>
<h1>Save the filters as a profile</h1>
<form method="post" action="savePatchProfileDetails.do">
<c:forEach var="field" items="siteId,profileId,tableID,organizationUnit,categoryID,domainName,os,locationID,pageType,type,patchTypeValue,errorDescription,timeScale,scanTime,searchFilter,searchFilterValue,criteriaArr,systemType,createdBy">
<input type="hidden" name="${field}" value="<c:out value='${profileDetails[field]}'/>"/></c:forEach>
<p>Name: <input type="text" name="profileName" value="<c:out value='${profileDetails.profileName}'/>"/></p>
<p>Description: <input type="text" name="description" value="<c:out value='${profileDetails.description}'/>"/></p>
<p>Access: <label><input type="radio" name="accessType" value="0"<c:if test="${profileDetails.accessType == '0'}"> checked</c:if>/>Public</label>
<label><input type="radio" name="accessType" value="1"<c:if test="${profileDetails.accessType != '0'}"> checked</c:if>/>Private</label></p>
<p>Created by: <c:out value="${profileDetails.createdBy}"/> <input type="submit" value="Save"/></p>
</form>
</body></html>
