<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Patch Deployment Policies</title></head><body>
<h1>Patch Deployment Policies</h1>
<p>${windowsPatchManagementFeatureTurnedOn}${windowsPatchManagementFeatureTurnedOff} ${enablingPatchManagementFeature}</p>
<p>${defaultMessage}: ${settingKeyNameForWindows} = ${settingKeyValue}</p>
</body></html>
