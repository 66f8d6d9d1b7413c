<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,java.util.Arrays,java.util.LinkedHashMap,com.solvavo.reporting.bo.NavigationData,com.solvavo.reporting.common.ResponseHandlerTypes,com.solvavo.reporting.dao.ReportDAO,com.solvavo.reporting.dao.DAO,com.solvavo.reporting.dao.LoginDAO,com.solvavo.reporting.exceptions.ReportingException,com.solvavo.reporting.utility.Utility,org.apache.commons.lang.StringEscapeUtils" %>
<%!
	/** The options of a select from the DAO's "a:b" pairs: part valueIndex is the value, the other part the text. */
	static String options(String[] pairs, int valueIndex, String selected) {
		StringBuilder html = new StringBuilder("<option value=\"\"></option>");
		for (String pair : pairs == null ? new String[0] : pairs) {
			String[] parts = pair.split(":", 2);
			if (parts.length == 2)
				html.append("<option value=\"" + StringEscapeUtils.escapeHtml(parts[valueIndex]) + "\""
						+ (parts[valueIndex].equals(selected) ? " selected" : "") + ">"
						+ StringEscapeUtils.escapeHtml(parts[1 - valueIndex]) + "</option>");
		}
		return html.toString();
	}

	static String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}
%>
<%
	String userName = (String) session.getAttribute("userName");
	if (userName == null) {
		response.sendRedirect("logout.jsp?errorMsg=4");
		return;
	}
	String app = param(request, "apps");
	String reportType = param(request, "reportType");
	String appType = param(request, "appType");
	String reportName = param(request, "reportName");
	String reportMode = param(request, "reportMode");
	String today = Utility.formatter.format(new java.util.Date());
	String frmDt = request.getParameter("frmDt") == null ? today : param(request, "frmDt");
	String toDt = request.getParameter("toDt") == null ? today : param(request, "toDt");
	String message = "";
	NavigationData input = null;
	if (request.getParameter("run") != null) {
		try {
			input = Utility.parseRequest(request);
			session.setAttribute("filter", request.getParameter("filter"));
			session.setAttribute("reportMonth", request.getParameter("reportMonth"));
			session.setAttribute("reportYear", request.getParameter("Monthly".equals(reportMode) ? "reportMonthlyYear" : "reportYearlyYear"));
		} catch (ReportingException e) {
			message = e.getMessage();
		}
	}
	String displayName = LoginDAO.displayName(userName);
%>
<html>
<head><title>Reports</title></head>
<body>
<p>Welcome, <%= StringEscapeUtils.escapeHtml(displayName == null ? userName : displayName) %>
<% if (LoginDAO.isAdminUser(userName)) { %> | <a href="admin.jsp">Users</a><% } %>
 | <a href="logout.jsp">Sign out</a></p>
<h2>Reports</h2>
<p><%= StringEscapeUtils.escapeHtml(message) %></p>
<form method="post" action="report.jsp">
	Application <select name="apps" onchange="this.form.submit()"><%= options(DAO.getApps(userName), 1, app) %></select><br>
	Report type <select name="reportType" onchange="this.form.submit()"><%= options(app.isEmpty() ? null : DAO.getReportTypes(app), 0, reportType) %></select><br>
	App type <select name="appType" onchange="this.form.submit()"><%= options(reportType.isEmpty() ? null : DAO.getAppType(app, reportType), 0, appType) %></select><br>
	Report <select name="reportName"><%= options(appType.isEmpty() ? null : DAO.getReportNames(app, appType, reportType), 0, reportName) %></select><br>
	Mode <select name="reportMode"><%= options(new String[] { "Daily:Daily", "Monthly:Monthly", "Yearly:Yearly" }, 0, reportMode) %></select><br>
	Daily: from <input name="frmDt" value="<%= StringEscapeUtils.escapeHtml(frmDt) %>"> to <input name="toDt" value="<%= StringEscapeUtils.escapeHtml(toDt) %>"> (yyyy-mm-dd)<br>
	Monthly: <select name="reportMonth"><%= options(new String[] { "Jan:Jan", "Feb:Feb", "Mar:Mar", "Apr:Apr", "May:May", "Jun:Jun", "Jul:Jul", "Aug:Aug", "Sep:Sep", "Oct:Oct", "Nov:Nov", "Dec:Dec" }, 0, param(request, "reportMonth")) %></select>
	<input name="reportMonthlyYear" size="4" value="<%= StringEscapeUtils.escapeHtml(param(request, "reportMonthlyYear")) %>"><br>
	Yearly: <input name="reportYearlyYear" size="4" value="<%= StringEscapeUtils.escapeHtml(param(request, "reportYearlyYear")) %>"><br>
	Downloads: <select name="filter"><%= options(new String[] { "ALL:All", "Success:Success", "Failure:Failure" }, 0, param(request, "filter")) %></select><br>
	<input type="submit" name="run" value="Show report">
</form>
<% if (input != null) { %>
<p>Report from <%= StringEscapeUtils.escapeHtml(input.getStartDate()) %> to <%= StringEscapeUtils.escapeHtml(input.getEndDate()) %></p>
<% if ("ViewsVisits".equals(reportName)) { %>
<a href="ExportReport2xl?key=hits">Views workbook</a> | <a href="ExportReport2xl?key=visitors">Visits workbook</a> | <a href="ExportConsolidated2xl">Consolidated workbook</a>
<%
	// The hits table, set up as ExportReport2xl sets up the Views workbook, on a copy of the session's input
	NavigationData views = (NavigationData) input.clone();
	views.setReportName("ViewsVisits");
	LinkedHashMap<String, Object> inParamsMap = new LinkedHashMap<String, Object>();
	inParamsMap.put("datearg", views.getStartDate());
	inParamsMap.put("application", views.getApplication());
	views.setInParamsMap(inParamsMap);
	views.setOutParamsMap(new LinkedHashMap<String, Object>());
	boolean thin = "Thin".equalsIgnoreCase(views.getApplicationType());
	views.setHeaderColumns(new ArrayList<String>(Arrays.asList("menuname", thin ? "pagename" : "sdispname", "eventname")));
	views.setDataColumns(new ArrayList<String>(Arrays.asList("hits")));
	views.setKeyColumn(thin ? "pageindex" : "sid");
%>
<table border="1"><%= Utility.prepareViewData(ReportDAO.getResult(views, ResponseHandlerTypes.GROUP_ON_KEY_COLUMN), null) %></table>
<% } else if ("Device".equals(reportName)) { %>
<a href="DeviceViews2xl">Device workbook</a>
<% } else if ("Download".equals(reportName)) { %>
<a href="DownloadSummary2xl">Download summary workbook</a> | <a href="DownloadDetailed2xl">Download detailed workbook</a>
<% } %>
<% } %>
</body>
</html>
