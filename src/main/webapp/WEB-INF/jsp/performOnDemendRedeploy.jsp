<%@ page contentType="text/html; charset=UTF-8" %><html><body><p>The selected patches are posted for deployment again.</p></body></html>
