<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.zennoza.rcl.reportservice.ReportInstance,com.zennoza.rcl.reportservice.ReportOutput,com.zennoza.rcl.web.reportviewer.ReportViewerForm" %><%--
 The report viewer: a link to each output of the report instances the action put in its form.
--%><% ReportViewerForm form = (ReportViewerForm) request.getAttribute("form"); %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p><a href="${pageContext.request.contextPath}/secure/actions/enterApplication.do">Home</a></p>
<h1>Report outputs</h1>
<ul>
<% for (Iterator instances = form.getReportInstances().iterator(); instances.hasNext();) {
	ReportInstance instance = (ReportInstance) instances.next();
	Long rerId = instance.getReportExecutionRequest().getId();
	for (Iterator outputs = instance.getReportOutputsSortedByPageNumber().iterator(); outputs.hasNext();) {
		ReportOutput output = (ReportOutput) outputs.next(); %>
<li><a href="${pageContext.request.contextPath}/secure/actions/viewReportOutput.do?rerId=<%= rerId %>&amp;outputFormat=<%= output.getOutputFormat().getName() %>&amp;outputId=<%= output.getId() %>"><%= rerId %> <%= output.getOutputFormat().getName() %> <%= output.getPageNumber() %></a></li>
<% } } %>
</ul>
</body></html>
