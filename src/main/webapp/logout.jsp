<%@ page contentType="text/html; charset=UTF-8" %>
<% session.invalidate(); %>
<html>
<head><title>Signed out</title></head>
<body>
<p><%= "4".equals(request.getParameter("errorMsg")) ? "Your session has expired. Please sign in again." : "You are signed out." %></p>
<a href="login.jsp">Sign in</a>
</body>
</html>
