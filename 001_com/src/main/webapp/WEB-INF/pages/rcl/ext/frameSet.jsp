<%@ page contentType="text/html; charset=UTF-8" import="java.io.PrintWriter,java.io.StringWriter,javax.servlet.http.HttpServletResponseWrapper,org.apache.commons.lang.StringEscapeUtils,org.json.JSONArray,org.json.JSONObject,com.zennoza.rcl.RclEnvironment,com.zennoza.rcl.security.RclAuthentication" %><%--
 The workspace after logon: the folders of the navigation menu (node -99: the public folders and
 My Folders, each with the folders the menu gives below it), the user's pages and, for an
 administrator, the administration pages.
--%><%!
static void folders(String aNode, HttpServletRequest aRequest, HttpServletResponse aResponse, JspWriter anOut) throws Exception {
	final StringWriter menu = new StringWriter();
	aRequest.getRequestDispatcher("/secure/actions/ext/navMenu.do?node=" + aNode).include(aRequest, new HttpServletResponseWrapper(aResponse) {
		public PrintWriter getWriter() { return new PrintWriter(menu); }
	});
	JSONArray children = new JSONArray(menu.toString());
	anOut.println("<ul>");
	for (int i = 0; i < children.length(); i++) {
		JSONObject each = children.getJSONObject(i);
		anOut.println("<li><a href=\"" + aRequest.getContextPath() + "/secure/actions/folderContents.do?folderId=" + each.getString("id") + "\">"
			+ StringEscapeUtils.escapeHtml(each.getString("text")) + "</a>");
		if (!each.getBoolean("leaf")) folders(each.getString("id"), aRequest, aResponse, anOut);
		anOut.println("</li>");
	}
	anOut.println("</ul>");
}
static final String[] PAGES = {"browseReportInstances.do", "History", "browseSchedules.do", "Schedules",
	"reportWizard.do?wizardStep=initialize", "Report wizard", "userPreference/edit.do", "Preferences", "userMessages/view.do", "Messages",
	"dashboard/view.do", "Dashboards"};
static final String[] ADMIN_PAGES = {"admin/cleanupOldRers.do", "Clean up old runs", "admin/flushCaches.do", "Flush caches",
	"admin/resetRerStats.do", "Reset run statistics", "admin/scanReports.do", "Scan reports", "admin/crnProxyCache.do", "BI server connections",
	"admin/clusterService.do", "Cluster", "admin/debugClassLoader.do", "Class loader", "admin/downloadServerLogFile.do", "Server log",
	"admin/manageConfigProperties.do", "Configuration properties", "admin/userSessionStats.do", "User sessions",
	"admin/manageAnnouncements.do", "Announcements", "admin/manageCapabilities.do", "Capabilities", "admin/manageCustomPrompts.do", "Custom prompts",
	"admin/manageDestinations.do", "Destinations", "admin/manageFolders.do", "Folders", "admin/manageFragments.do", "Fragments",
	"admin/manageIncidents.do", "Incidents", "admin/manageOrganizations.do", "Organizations", "admin/managePermissions.do", "Permissions",
	"admin/manageReports.do", "Reports", "admin/manageRerProcessorChains.do", "Processor chains", "admin/manageSystemJobs.do", "System jobs",
	"admin/manageUserContent.do", "User content", "admin/manageUsers.do", "Users", "ci/testCiBuild.do", "CI pre-build"};

static void links(String[] aPages, HttpServletRequest aRequest, JspWriter anOut) throws Exception {
	anOut.println("<ul>");
	for (int i = 0; i < aPages.length; i += 2) {
		anOut.println("<li><a href=\"" + aRequest.getContextPath() + "/secure/actions/" + aPages[i] + "\">" + aPages[i + 1] + "</a></li>");
	}
	anOut.println("</ul>");
}
%><!DOCTYPE html>
<html>
<head><title>RCL</title></head>
<body>
<h1>RCL</h1>
<p>${pageContext.request.userPrincipal.name}</p>
<p><a href="${pageContext.request.contextPath}/logout.do">Log off</a></p>
<h2>Folders</h2>
<% folders("-99", request, response, out); %>
<h2>Pages</h2>
<% links(PAGES, request, out);
if (RclAuthentication.getCurrentThreadIdentity().isMemberOfRole(RclEnvironment.getRclSecurityAdminGroupsArray())) { %>
<h2>Administration</h2>
<% links(ADMIN_PAGES, request, out); } %>
</body>
</html>
