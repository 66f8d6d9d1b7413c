<%@ page contentType="text/html; charset=UTF-8" import="com.solvavo.reporting.dao.LoginDAO" %>
<%
	String userName = (String) session.getAttribute("userName");
	if (userName == null) {
		response.sendRedirect("logout.jsp?errorMsg=4");
		return;
	}
	String message = "";
	String currentPassword = request.getParameter("currentPassword");
	String newPassword = request.getParameter("newPassword");
	if (currentPassword != null) {
		if (!LoginDAO.isCorrectPassword(userName, currentPassword)) {
			message = "The current password is wrong.";
		} else if (newPassword == null || !newPassword.equals(request.getParameter("confirmPassword"))) {
			message = "The two new passwords differ.";
		} else {
			LoginDAO.changePassword(userName, newPassword);
			response.sendRedirect("report.jsp");
			return;
		}
	}
%>
<html>
<head><title>Change password</title></head>
<body>
<h2>Change password</h2>
<p><%= message %></p>
<form method="post" action="changePassword.jsp">
	Current password <input type="password" name="currentPassword"><br>
	New password <input type="password" name="newPassword"><br>
	New password again <input type="password" name="confirmPassword"><br>
	<input type="submit" value="Change">
</form>
<a href="logout.jsp">Sign out</a>
</body>
</html>
