<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p>Done.</p>
<p><a href="${pageContext.request.contextPath}/secure/actions/enterApplication.do">Home</a></p>
<script type="text/javascript">if (window.opener) { window.close(); }</script>
</body></html>
