<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html>
<head><title>RCL</title></head>
<body>
<h1>RCL</h1>
<p>${pageContext.request.userPrincipal.name}</p>
<p><a href="${pageContext.request.contextPath}/logout.do">Log off</a></p>
</body>
</html>
