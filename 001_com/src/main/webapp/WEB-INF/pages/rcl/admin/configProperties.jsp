<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.zennoza.rcl.core.RclConfigProperty,com.zennoza.rcl.web.admin.ManageConfigPropertiesForm,org.apache.commons.lang.StringEscapeUtils" %><%--
 The configuration properties, one row each: "Save" posts every row, "Delete" the ticked ones; the second form adds one.
--%><%!
static String h(Object aValue) { return StringEscapeUtils.escapeHtml(aValue == null ? "" : String.valueOf(aValue)); }
%><% String base = request.getContextPath() + "/secure/actions/admin/manageConfigProperties"; %><!DOCTYPE html>
<html><head><title>RCL</title></head><body>
<p><a href="<%= request.getContextPath() %>/secure/actions/enterApplication.do">Home</a></p>
<h1>Configuration properties</h1>
<form method="post" action="<%= base %>/save.do">
<table border="1">
<tr><th>Delete</th><th>Name</th><th>Value</th><th>Family</th><th>Encrypted</th></tr>
<% for (Iterator each = ((ManageConfigPropertiesForm) request.getAttribute("form")).getPropertyList().iterator(); each.hasNext();) {
	RclConfigProperty property = (RclConfigProperty) each.next(); String id = h(property.getId()); %>
<tr><td><input type="checkbox" name="deleteTarget" value="<%= id %>"/><input type="hidden" name="propertyId" value="<%= id %>"/></td>
<td><input type="text" name="propertyName" value="<%= h(property.getName()) %>"/></td>
<td><input type="text" size="60" name="propertyValue" value="<%= h(property.getValue()) %>"/></td>
<td><input type="text" name="propertyFamily" value="<%= h(property.getFamily()) %>"/> <a href="<%= base %>/family.do?propertyFamily=<%= h(java.net.URLEncoder.encode(String.valueOf(property.getFamily()), "UTF-8")) %>">family</a></td>
<td><input type="checkbox" name="propertyEncryptions" value="<%= id %>"<%= property.isEncrypted() ? " checked" : "" %>/></td></tr>
<% } %>
</table>
<button type="submit">Save</button> <button type="submit" formaction="<%= base %>/delete.do">Delete</button>
</form>
<form method="post" action="<%= base %>/save.do">
<input type="hidden" name="propertyId" value="&lt;new&gt;"/>
Name <input type="text" name="propertyName"/> Value <input type="text" size="60" name="propertyValue"/> Family <input type="text" name="propertyFamily"/> Encrypted <input type="checkbox" name="propertyEncryptions" value="&lt;new&gt;"/>
<button type="submit">Add</button>
</form>
</body></html>
