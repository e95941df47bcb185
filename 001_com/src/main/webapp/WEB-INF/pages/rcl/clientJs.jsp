<%@ page contentType="text/html; charset=UTF-8" %><%-- the script or JSON the action put in "clientJs", as it is --%>${requestScope.clientJs}
