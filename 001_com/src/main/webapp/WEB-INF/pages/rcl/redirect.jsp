<%-- sends the browser to the address the action put in "url" --%><% response.sendRedirect((String) request.getAttribute("url")); %>
