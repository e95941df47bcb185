<% String wizardStep = "selectReportType"; %><%@ include file="wizardStep.jspf" %><jsp:forward page="../view.jsp?postTo=/secure/actions/reportWizard&gestures=next,cancel"/>
