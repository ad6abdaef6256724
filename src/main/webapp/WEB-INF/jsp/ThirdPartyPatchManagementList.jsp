<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Patch Deployment Policies</title></head><body>
<h1>Patch Deployment Policies</h1>
<p>${thirdPartyPatchManagementFeatureTurnedOn}${thirdPartyPatchManagementFeatureTurnedOff} ${enablingPatchManagementFeatureForThirdParty}</p>
<p>${defaultMessage}: ${settingKeyNameForThirdPartyPatch} = ${settingKeyValue}</p>
</body></html>
