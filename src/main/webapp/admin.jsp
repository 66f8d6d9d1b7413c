<%@ page contentType="text/html; charset=UTF-8" import="java.util.HashMap,com.solvavo.reporting.common.ReportConstants,com.solvavo.reporting.dao.ApplicationDAO,com.solvavo.reporting.dao.DAO,com.solvavo.reporting.dao.LoginDAO,org.apache.commons.lang.StringEscapeUtils" %>
<%!
	/** A list of the "userid:name" entries of the DAO, each with a button for the action. */
	static String users(String[] entries, String action) {
		StringBuilder html = new StringBuilder("<ul>");
		for (String entry : entries == null ? new String[0] : entries) {
			String[] parts = entry.split(":", 2);
			if (parts.length == 2)
				html.append("<li>" + StringEscapeUtils.escapeHtml(parts[1]) + " <form method=\"post\" action=\"admin.jsp\" style=\"display:inline\">"
						+ "<input type=\"hidden\" name=\"uid\" value=\"" + parts[0] + "\"><input type=\"submit\" name=\"action\" value=\""
						+ action + "\"></form></li>");
		}
		return html.append("</ul>").toString();
	}
%>
<%
	String userName = (String) session.getAttribute("userName");
	if (userName == null || !LoginDAO.isAdminUser(userName)) {
		response.sendRedirect("logout.jsp");
		return;
	}
	String message = "";
	String action = request.getParameter("action");
	String uid = request.getParameter("uid");
	if ("Remove".equals(action)) {
		DAO.removeUser(uid);
		message = "The user has been removed.";
	} else if ("Block".equals(action)) {
		LoginDAO.blockUser(uid);
		message = "The user has been blocked.";
	} else if ("Unblock".equals(action)) {
		LoginDAO.unblockUser(uid);
		message = "The user has been unblocked.";
	} else if ("Create".equals(action)) {
		String password = request.getParameter("passwd1");
		if (password == null || !password.equals(request.getParameter("passwd2"))) {
			message = "The two passwords differ.";
		} else {
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("uname", request.getParameter("uname"));
			user.put("passwd1", password);
			user.put("email", request.getParameter("email"));
			user.put("remark", request.getParameter("remark"));
			message = DAO.createUser(user, request.getParameterValues("apps")) == ReportConstants.ERROR_CODE_ALREADY_EXIST
					? "A user of that name exists already." : "The user has been created.";
		}
	}
%>
<html>
<head><title>Users</title></head>
<body>
<p><a href="report.jsp">Reports</a> | <a href="logout.jsp">Sign out</a></p>
<h2>Users</h2>
<p><%= message %></p>
<h3>All users</h3>
<%= users(DAO.getUsers(), "Remove") %>
<h3>Blocked users</h3>
<%= users(LoginDAO.getBlockedUsers(), "Unblock") %>
<h3>Unblocked users</h3>
<%= users(LoginDAO.getUnBlockedUsers(), "Block") %>
<h3>New user</h3>
<form method="post" action="admin.jsp">
	User name <input name="uname"><br>
	Password <input type="password" name="passwd1"><br>
	Password again <input type="password" name="passwd2"><br>
	E-mail <input name="email"><br>
	Remarks <input name="remark"><br>
	Applications<br>
<% for (String app : ApplicationDAO.getAllApps()) {
		String[] parts = app.split(":", 2);
		if (parts.length == 2) { %>
	<input type="checkbox" name="apps" value="<%= StringEscapeUtils.escapeHtml(parts[0].trim()) %>"> <%= StringEscapeUtils.escapeHtml(parts[1]) %><br>
<% } } %>
	<input type="submit" name="action" value="Create">
</form>
</body>
</html>
