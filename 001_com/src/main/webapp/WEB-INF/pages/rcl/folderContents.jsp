<%@ page import="java.util.Iterator,org.apache.commons.lang.StringEscapeUtils,com.zennoza.rcl.core.IContentNode,com.zennoza.rcl.web.ui.ContentViewCategory,com.zennoza.rcl.web.ui.ContentViewItem,com.zennoza.rcl.web.workspace.FolderContentsForm" %><%--
 The folder page: the view page, with the items of the form's categories and a link to each thing
 that the item's type offers.
--%><%
FolderContentsForm form = (FolderContentsForm) request.getAttribute("form");
String actions = request.getContextPath() + "/secure/actions/";
StringBuilder links = new StringBuilder("<ul>\n");
for (Iterator categories = form.getCategories().iterator(); categories.hasNext();) {
	ContentViewCategory category = (ContentViewCategory) categories.next();
	links.append("<li>").append(StringEscapeUtils.escapeHtml(category.getName())).append("<ul>\n");
	for (Iterator items = category.getItems().iterator(); items.hasNext();) {
		ContentViewItem item = (ContentViewItem) items.next();
		IContentNode node = item.getContentNode();
		String id = item.getId().toString(), type = String.valueOf(node.getNodeType().getValue());
		boolean report = !node.isFolder() && !node.isReportGroup();
		links.append("<li>").append(StringEscapeUtils.escapeHtml(item.getName())).append(":");
		if (node.isFolder()) links.append(" <a href=\"" + actions + "folderContents.do?folderId=" + id + "\">open</a>");
		if (report) links.append(" <a href=\"" + actions + "executeReports.do?nodeId=" + id + "\">run</a>");
		if (node.isReport()) links.append(" <a href=\"" + actions + "dynamicGeneratedPrompt.do?reportId=" + id + "\">prompt</a>");
		if (node.isReport() || node.isReportProfile() || node.isSoftLink()) {
			links.append(" <a href=\"" + actions + "editReportProfile.do?launchNodeId=" + id + "&amp;launchNodeType=" + type + "\">edit inputs</a>");
		}
		if (report) links.append(" <a href=\"" + actions + "contentNodeDetails.do?nodeId=" + id + "&amp;nodeType=" + type + "\">details</a>");
		if (node.isExecutable()) links.append(" <a href=\"" + actions + "scheduleReports/newSchedule.do?targetIds=" + id + "\">schedule</a>");
		if (report && !node.isSoftLink()) {
			links.append(" <a href=\"" + actions + "deleteContentNode.do?" + (node.isReportProfile() ? "profileId=" : "reportId=") + id
				+ "&amp;fromFolderId=" + item.getParentId() + "\">delete</a>");
		}
		links.append("</li>\n");
	}
	links.append("</ul></li>\n");
}
request.setAttribute("links", links.append("</ul>\n").toString());
%><jsp:forward page="view.jsp"/>
