<%@ page contentType="text/html; charset=UTF-8" import="com.solvavo.reporting.dao.LoginDAO" %>
<%
	String message = "";
	String userName = request.getParameter("userName");
	String password = request.getParameter("password");
	if (userName != null && password != null) {
		if (LoginDAO.isBlockedUser(userName)) {
			message = "This user is blocked. Please ask the administrator.";
		} else if (!LoginDAO.isCorrectPassword(userName, password)) {
			message = "Wrong user name or password.";
		} else {
			session.setAttribute("userName", userName);
			response.sendRedirect(LoginDAO.isFirstTime(userName, password) ? "changePassword.jsp" : "report.jsp");
			return;
		}
	}
%>
<html>
<head><title>Sign in</title></head>
<body>
<h2>Sign in</h2>
<p><%= message %></p>
<form method="post" action="login.jsp">
	User name <input name="userName"><br>
	Password <input type="password" name="password"><br>
	<input type="submit" value="Sign in">
</form>
<a href="forgotPassword.jsp">Forgot password?</a>
</body>
</html>
