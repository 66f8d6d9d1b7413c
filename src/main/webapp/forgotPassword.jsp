<%@ page contentType="text/html; charset=UTF-8" import="com.solvavo.reporting.common.EncryptDecryptText,com.solvavo.reporting.dao.LoginDAO,com.solvavo.reporting.utility.ConfigUtility,com.solvavo.reporting.utility.Utility" %>
<%
	String message = "";
	String userName = request.getParameter("userName");
	String email = request.getParameter("email");
	String mailedPassword = request.getParameter("mailedPassword");
	if (userName != null && email != null && mailedPassword == null) {
		if ("1".equals(LoginDAO.verifyUsr(userName, email))) {
			try {
				Utility.postMail(email, "Your password", LoginDAO.sendPassword(userName, email),
						ConfigUtility.getProperty("from"), ConfigUtility.getProperty("fromPassword"));
				message = "A new password has been sent to your e-mail.";
			} catch (javax.mail.MessagingException e) {
				message = "The mail could not be sent. Please try again later.";
			}
		} else {
			message = "The user name and the e-mail do not match.";
		}
	} else if (userName != null && email != null) {
		String newPassword = request.getParameter("newPassword");
		if (!"1".equals(LoginDAO.verifyCurPwd(userName, email, EncryptDecryptText.encryptText(mailedPassword)))) {
			message = "The mailed password is wrong.";
		} else if (newPassword == null || !newPassword.equals(request.getParameter("confirmPassword"))) {
			message = "The two new passwords differ.";
		} else {
			LoginDAO.insertPWD(userName, newPassword, email);
			message = "Your password has been changed. Please sign in.";
		}
	}
%>
<html>
<head><title>Forgot password</title></head>
<body>
<h2>Forgot password</h2>
<p><%= message %></p>
<form method="post" action="forgotPassword.jsp">
	User name <input name="userName"><br>
	E-mail <input name="email"><br>
	<input type="submit" value="Send me a new password">
</form>
<h3>Set your own password</h3>
<form method="post" action="forgotPassword.jsp">
	User name <input name="userName"><br>
	E-mail <input name="email"><br>
	Mailed password <input type="password" name="mailedPassword"><br>
	New password <input type="password" name="newPassword"><br>
	New password again <input type="password" name="confirmPassword"><br>
	<input type="submit" value="Change">
</form>
<a href="login.jsp">Sign in</a>
</body>
</html>
