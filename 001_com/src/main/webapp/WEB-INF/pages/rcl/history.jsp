<%@ page import="org.apache.commons.lang.StringEscapeUtils,com.zennoza.rcl.core.RclLocale,com.zennoza.rcl.reportservice.ReportExecutionRequestSummary,com.zennoza.rcl.web.util.RclWebUtil,com.zennoza.rcl.web.workspace.BrowseReportInstancesForm" %><%--
 The history of report runs: the view page, with each run of the page linked to the viewer and to
 its details.
--%><%
BrowseReportInstancesForm form = (BrowseReportInstancesForm) request.getAttribute("form");
RclLocale locale = RclWebUtil.getUserLocale(request);
String actions = request.getContextPath() + "/secure/actions/";
StringBuilder links = new StringBuilder("<ul>\n");
for (ReportExecutionRequestSummary each : form.getPagedRerSummaries().getPagedData()) {
	Long rerId = each.getReportExecutionRequestId();
	links.append("<li>").append(rerId).append(" ")
		.append(StringEscapeUtils.escapeHtml(each.getReportName() == null ? each.getReportProfileName(locale) : each.getReportName(locale)))
		.append(" ").append(each.getStatus().getName())
		.append(": <a href=\"" + actions + "launchReportViewer.do?rerIds=" + rerId + "\">view</a>")
		.append(" <a href=\"" + actions + "getRerDetails.do?rerId=" + rerId + "\">details</a></li>\n");
}
request.setAttribute("links", links.append("</ul>\n").toString());
%><jsp:forward page="view.jsp"/>
