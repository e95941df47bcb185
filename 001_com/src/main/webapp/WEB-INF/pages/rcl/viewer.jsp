<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,org.apache.commons.lang.StringEscapeUtils,com.zennoza.rcl.core.RclLocale,com.zennoza.rcl.reportservice.ReportExecutionRequestSummary,com.zennoza.rcl.reportservice.ReportInstance,com.zennoza.rcl.reportservice.ReportOutput,com.zennoza.rcl.web.reportviewer.ReportViewerForm,com.zennoza.rcl.web.util.RclWebUtil" %><%--
 The report viewer: a link to each output of the report instances the action put in its form, and
 the runs still in progress with their status; while there are such runs, the page reloads itself.
--%><% ReportViewerForm form = (ReportViewerForm) request.getAttribute("form");
StringBuilder rerIds = new StringBuilder();
for (int i = 0; i < form.getRerIds().length; i++) rerIds.append(i == 0 ? "?" : "&amp;").append("rerIds=").append(form.getRerIds()[i]); %><!DOCTYPE html>
<html><head><title>RCL</title>
<% if (!form.getInProgressRers().isEmpty()) { %><meta http-equiv="refresh" content="2; url=${pageContext.request.contextPath}/secure/actions/launchReportViewer.do<%= rerIds %>"/><% } %>
</head><body>
<p><a href="${pageContext.request.contextPath}/secure/actions/enterApplication.do">Home</a></p>
<h1>Report outputs</h1>
<ul>
<% for (Iterator instances = form.getReportInstances().iterator(); instances.hasNext();) {
	ReportInstance instance = (ReportInstance) instances.next();
	Long rerId = instance.getReportExecutionRequest().getId();
	for (Iterator outputs = instance.getReportOutputsSortedByPageNumber().iterator(); outputs.hasNext();) {
		ReportOutput output = (ReportOutput) outputs.next(); %>
<li><a href="${pageContext.request.contextPath}/secure/actions/viewReportOutput.do?rerId=<%= rerId %>&amp;outputFormat=<%= output.getOutputFormat().getName() %>&amp;outputId=<%= output.getId() %>"><%= rerId %> <%= output.getOutputFormat().getName() %> <%= output.getPageNumber() %></a></li>
<% } }
RclLocale locale = RclWebUtil.getUserLocale(request);
for (Iterator inProgress = form.getInProgressRers().iterator(); inProgress.hasNext();) {
	ReportExecutionRequestSummary each = (ReportExecutionRequestSummary) inProgress.next(); %>
<li><%= each.getReportExecutionRequestId() %> <%= StringEscapeUtils.escapeHtml(each.getReportName() == null ? each.getReportProfileName(locale) : each.getReportName(locale)) %>: <%= each.getStatus().getName() %></li>
<% } %>
</ul>
</body></html>
