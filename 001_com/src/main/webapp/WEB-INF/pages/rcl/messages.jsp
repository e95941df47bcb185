<%@ page contentType="text/html; charset=UTF-8" import="com.zennoza.rcl.security.RclAuthentication" %><%@ taglib prefix="rcl" uri="/WEB-INF/tld/rcl.tld" %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p><a href="${pageContext.request.contextPath}/secure/actions/enterApplication.do">Home</a></p>
<rcl:messages userId="<%= RclAuthentication.getCurrentThreadIdentity().getRclUserId() %>" type="all"/>
</body></html>
