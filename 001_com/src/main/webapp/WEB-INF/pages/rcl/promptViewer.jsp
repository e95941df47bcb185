<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p><a href="${pageContext.request.contextPath}/secure/actions/enterApplication.do">Home</a></p>
<iframe src="${pageContext.request.contextPath}/secure/actions/capturePromptValues/prompt.do" width="100%" height="600"></iframe>
</body></html>
