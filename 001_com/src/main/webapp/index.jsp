<% response.sendRedirect("secure/actions/enterApplication.do"); %>
