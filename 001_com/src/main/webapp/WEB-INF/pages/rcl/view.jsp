<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.beans.PropertyDescriptor,org.apache.commons.beanutils.PropertyUtils,org.apache.commons.lang.StringEscapeUtils,org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.struts.upload.FormFile" %><%@ taglib prefix="rcl" uri="/WEB-INF/tld/rcl.tld" %><%--
 The page of every action: the request attributes the action set, the fields of its form (those it
 can read back as inputs), and a form that posts them to the action's mapping or to "postTo".
 Parameters of the forward: title, postTo, gestures (buttons that set viewGesture), refresh (seconds
 until the form posts itself). The request attribute "prefill" gives values in place of the form's,
 "links" the links a page puts above them. No password or credential is shown.
--%><%!
static String h(Object aValue) {
	return StringEscapeUtils.escapeHtml(text(aValue));
}
// a list one element a line, a paged list by its page, an object without a text of its own by its simple properties
static String text(Object aValue) {
	if (aValue instanceof com.zennoza.ftl.paging.PagedData) return text(((com.zennoza.ftl.paging.PagedData) aValue).getPagedData());
	if (aValue instanceof Object[]) return text(Arrays.asList((Object[]) aValue));
	if (aValue instanceof Collection) {
		StringBuilder lines = new StringBuilder();
		for (Iterator each = ((Collection) aValue).iterator(); each.hasNext();) lines.append(text(each.next())).append('\n');
		return lines.toString();
	}
	try {
		if (aValue == null || aValue.getClass().getMethod("toString").getDeclaringClass() != Object.class) return aValue == null ? "" : String.valueOf(aValue);
		StringBuilder properties = new StringBuilder();
		PropertyDescriptor[] all = PropertyUtils.getPropertyDescriptors(aValue);
		for (int i = 0; i < all.length; i++) {
			Class type = all[i].getPropertyType();
			if (all[i].getReadMethod() != null && type != null && !isSecret(all[i].getName()) && (isSimple(type) || Date.class.isAssignableFrom(type))) properties.append(all[i].getName()).append('=').append(PropertyUtils.getProperty(aValue, all[i].getName())).append(' ');
		}
		return properties.toString();
	} catch (Exception e) {
		return String.valueOf(aValue);
	}
}
static boolean isSecret(String aName) {
	return aName.toLowerCase().matches(".*(password|credential).*");
}
static boolean isSimple(Class aType) {
	if (aType.isArray()) return !aType.getComponentType().isPrimitive() && isSimple(aType.getComponentType());
	return aType.isPrimitive() || aType == String.class || aType == Boolean.class || Number.class.isAssignableFrom(aType);
}
%><%
ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
Object form = request.getAttribute("form");
Map prefill = request.getAttribute("prefill") != null ? (Map) request.getAttribute("prefill") : Collections.EMPTY_MAP;
String postTo = request.getParameter("postTo") != null ? request.getParameter("postTo") : mapping != null ? mapping.getPath() : "";
String gestures = request.getParameter("gestures");
String title = request.getParameter("title");
%><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p><a href="<%= request.getContextPath() %>/secure/actions/enterApplication.do">Home</a></p>
<h1><%= h(title != null ? title : postTo) %></h1>
<p><%= h(request.getParameter("rclMessage")) %> <%= h(request.getParameter("adfMessage")) %></p>
<%= request.getAttribute("links") != null ? request.getAttribute("links") : "" %>
<table border="1">
<% for (Enumeration names = request.getAttributeNames(); names.hasMoreElements();) {
	String name = (String) names.nextElement();
	Object value = request.getAttribute(name);
	if (name.indexOf('.') < 0 && !name.startsWith("__") && value != form && !"prefill".equals(name) && !"links".equals(name) && !isSecret(name) && !(value instanceof org.apache.struts.util.MessageResources)) { %>
<tr><th><%= h(name) %></th><td><pre><%= h(value) %></pre></td></tr>
<% } } %>
</table>
<% if (form != null) {
	StringBuilder fields = new StringBuilder();
	boolean multipart = false;
	PropertyDescriptor[] properties = PropertyUtils.getPropertyDescriptors(form);
	Arrays.sort(properties, new Comparator() {
		public int compare(Object aLeft, Object aRight) { return ((PropertyDescriptor) aLeft).getName().compareTo(((PropertyDescriptor) aRight).getName()); }
	});
	for (int i = 0; i < properties.length; i++) {
		PropertyDescriptor each = properties[i];
		String name = each.getName();
		String declaredBy = each.getReadMethod() == null ? "org.apache.struts" : each.getReadMethod().getDeclaringClass().getName();
		if (declaredBy.startsWith("org.apache.struts") || declaredBy.endsWith("framework.AbstractRclForm")) continue;
		Object value;
		try {
			value = prefill.containsKey(name) ? prefill.get(name) : isSecret(name) ? null : PropertyUtils.getProperty(form, name);
		} catch (Exception e) {
			continue;
		}
		fields.append("<tr><th>").append(h(name)).append("</th><td>");
		if (each.getWriteMethod() != null && FormFile.class.equals(each.getPropertyType())) {
			multipart = true;
			fields.append("<input type=\"file\" name=\"").append(h(name)).append("\"/>");
		} else if (each.getWriteMethod() == null || !isSimple(each.getPropertyType()) || (gestures != null && "viewGesture".equals(name))) {
			fields.append("<pre>").append(h(value)).append("</pre>");
		} else {
			Object[] values = value != null && value.getClass().isArray() ? (Object[]) value : new Object[] {value};
			for (int j = 0; j < values.length; j++) {
				String text = h(values[j]);
				fields.append(text.length() > 60 || text.indexOf('\n') >= 0
					? "<textarea rows=\"8\" cols=\"100\" name=\"" + h(name) + "\">" + text + "</textarea>"
					: "<input type=\"text\" size=\"60\" name=\"" + h(name) + "\" value=\"" + text + "\"/>");
			}
		}
		fields.append("</td></tr>\n");
	} %>
<form method="post" action="<%= h(request.getContextPath() + postTo) %>.do"<%= multipart ? " enctype=\"multipart/form-data\"" : "" %>>
<table border="1">
<%= fields %></table>
<% if (gestures == null) { %><button type="submit">OK</button><% } else { for (String each : gestures.split(",")) { %><button type="submit" name="viewGesture" value="<%= h(each) %>"><%= h(each) %></button> <% } } %>
</form>
<% if (request.getParameter("refresh") != null) { %><script type="text/javascript">setTimeout(function() { document.forms[0].submit(); }, <%= Integer.parseInt(request.getParameter("refresh")) * 1000 %>);</script><% } %>
<% } %>
<rcl:debuggerWindow/>
</body></html>
