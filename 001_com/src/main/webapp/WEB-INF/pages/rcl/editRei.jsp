<%@ page import="java.util.HashMap,java.util.Map,com.zennoza.rcl.web.workspace.EditReportExecutionInputsForm" %><%--
 A step of the report execution inputs dialog: the view page, with the inputs and their defaults
 as the XML that the dialog posts back in reiXml and defaultReiXml.
--%><%
EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) request.getAttribute("form");
Map prefill = new HashMap();
prefill.put("reiXml", form.getReportExecutioninputs() == null ? form.getReiXml() : form.getReportExecutioninputs().getReiAsXml());
prefill.put("defaultReiXml", form.getDefaultReportExecutioninputs() == null ? form.getDefaultReiXml() : form.getDefaultReportExecutioninputs().getReiAsXml());
request.setAttribute("prefill", prefill);
%><jsp:forward page="view.jsp"/>
