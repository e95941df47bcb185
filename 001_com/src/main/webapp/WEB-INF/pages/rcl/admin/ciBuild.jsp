<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,org.apache.commons.lang.StringEscapeUtils" %><%--
 The CI pre-build: the request form and, once a build is requested, the link to its status.
--%><% String buildId = request.getParameter("buildId"); %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<h1>CI pre-build</h1>
<% if (buildId != null) { %><p>Pre-build requested: <a href="getBuildStatus.do?buildId=<%= URLEncoder.encode(buildId, "UTF-8") %>">status of <%= StringEscapeUtils.escapeHtml(buildId) %></a></p><% } %>
<form method="post" action="requestPreBuild.do">
<table>
<tr><th>Build id</th><td><input type="text" name="buildId"/></td></tr>
<tr><th>Project path</th><td><input type="text" size="60" name="projectPath"/></td></tr>
<tr><th>BI server credentials</th><td><input type="text" size="60" name="crnCredentials"/></td></tr>
</table>
<button type="submit">Request pre-build</button>
</form>
</body></html>
