/*
 * Static data-access methods over the reporting admin schema (named by the adminSchemaName
 * property): lookups that return "value:name" strings for apps, report types, app types, report
 * names and users; device-usage grids built as two-dimensional string arrays with row and column
 * totals; and user creation, removal and password change. Each public method takes its own
 * connection from getConnectionFromDS and releases its statement, result set and connection
 * through doCleanup in a finally block. Each SQLException is logged and rethrown as a
 * ReportingException carrying a DBErrorCodes message. Both grid builders call getStartDt to move
 * an early start date up to the application's start, fill one column per period, and then add
 * totals. createUser calls userExist, which uses a separate connection.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.common.EncryptDecryptText;
import com.solvavo.reporting.common.ReportConstants;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.Utility;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * getConnectionFromDS and doCleanup are not declared here and are called unqualified, so they come
 * from ConnectionManager.
 */
public class DAO extends ConnectionManager {

	private final static Logger logger = Logger.getLogger(DAO.class);

	/**
	 * Returns "appDispNm:appDispVal" pairs for the applications linked to the user through
	 * app_user. A null or blank name skips the query and returns null.
	 */
	public static String[] getApps(String nm) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = getConnectionFromDS();
			pStmt = con.prepareStatement("SELECT appDispNm,appDispVal FROM " + ConfigUtility.getProperty("adminSchemaName") + ".application where Appid in (select Appid FROM "
			        + ConfigUtility.getProperty("adminSchemaName") + ".app_user where Userid=(SELECT userid FROM " + ConfigUtility.getProperty("adminSchemaName")
			        + ".report_user where username=?))");

			// The statement is prepared before this check, so a blank name still needs a
			// connection and a prepared statement, which the finally block releases.
			if (nm != null && !nm.trim().equals("")) {

				pStmt.setString(1, nm);
				rs = pStmt.executeQuery();

				String str = "";
				while (rs.next()) {
					// Rows ("Sales","s1") and ("HR","h1") build "Sales:s1,HR:h1,". split drops the
					// trailing empty piece, giving two elements. With no rows, "" splits to a
					// one-element array holding an empty string.
					str = str + rs.getString(1) + ":" + rs.getString(2) + ",";
				}

				retVal = str.split(",");
			}

			// Joins the pairs back into one string for the log line and strips the last comma.
			if (retVal != null) {
				String outputStr = "";
				for (int i = 0; i < retVal.length; i++) {
					outputStr = outputStr + retVal[i] + ",";
				}
				if (outputStr.length() > 0) {
					outputStr = outputStr.substring(0, outputStr.length() - 1);
				}
				logger.info("getApps|Input[Username=" + nm + "]|Output=" + outputStr + "|Result=Success");
			}


		} catch (SQLException e) {
			logger.info("getApps|Input[Username=" + nm + "]|Output=|Result=Failure-SQLException,Code=" + 13006);
			logger.error("getApps|SQLException Msg:" + DBErrorCodes.getErrorMesage(13006), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13006) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get All Apps of a Particular User");
			doCleanup(rs, " of Get All Apps of a Particular User");
			doCleanup(con, " of Get All Apps of a Particular User");
		}
		return retVal;
	}

	/**
	 * Returns "report_dispval:report_dispname" pairs for the report types linked to the
	 * application whose appDispVal matches. The result is an empty array, not null, when nothing
	 * matches.
	 */
	public static String[] getReportTypes(String appName) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;
		ArrayList<String> al = new ArrayList<String>();
		try {
			con = getConnectionFromDS();
			// The inner "appid=(SELECT ...)" must yield at most one application row. A duplicate
			// appDispVal makes the database raise an SQLException, which arrives here as a
			// ReportingException.
			pStmt = con.prepareStatement("SELECT report_dispval,report_dispname FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_types" + " WHERE id IN(SELECT report_type_id FROM "
			        + ConfigUtility.getProperty("adminSchemaName") + ".app_report WHERE appid=" + "(SELECT appid FROM " + ConfigUtility.getProperty("adminSchemaName")
			        + ".application where appDispVal=?))");
			pStmt.setString(1, appName);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					al.add(rs.getString("report_dispval") + ":" + rs.getString("report_dispname"));
				}
			}
			// Copies the list into an array of exactly its size, so callers can use length as the
			// row count.
			retVal = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				retVal[i] = al.get(i);
			}
		} catch (SQLException e) {
			logger.info("getApps|Input[]|Output=|Result=Failure-SQLException,Code=" + 13006);
			logger.error("getApps|SQLException Msg:" + DBErrorCodes.getErrorMesage(13006), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13006) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get All Apps of a Particular User");
			doCleanup(rs, " of Get All Apps of a Particular User");
			doCleanup(con, " of Get All Apps of a Particular User");
		}
		return retVal;
	}

	/**
	 * Returns "TypeNameVal:TypeName" pairs for the application types that an enabled app_report
	 * row links to both the application and the report type, sorted by value and then name.
	 */
	public static String[] getAppType(String app, String reportType) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		ArrayList<String> al = new ArrayList<String>();
		Connection con = null;
		try {
			logger.debug("App=====" + app + "|ReportType===" + reportType);
			con = getConnectionFromDS();
			pStmt = con.prepareStatement("SELECT TypeNameVal,TypeName FROM " + ConfigUtility.getProperty("adminSchemaName") + ".applicationtype "
			        + "where TypeId in (select App_Type_Id from " + ConfigUtility.getProperty("adminSchemaName") + ".app_report " + "where appid=(select appid from "
			        + ConfigUtility.getProperty("adminSchemaName") + ".application where appdispval=?) " + "and report_Type_Id=(select id from "
			        + ConfigUtility.getProperty("adminSchemaName") + ".report_types where report_dispval=?) " + "and IsEnabled=1) order by TypeNameVal,TypeName");
			// Binds in placeholder order: application display value first, report type display
			// value second.
			pStmt.setString(1, app);
			pStmt.setString(2, reportType);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					al.add(rs.getString("TypeNameVal") + ":" + rs.getString("TypeName"));
				}
			}
			logger.debug("Result List=====" + al);
			retVal = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				retVal[i] = al.get(i);
			}
			logger.info("getAppType|Input[App=" + app + "]|Output[AppType=" + retVal + "]|Result=Success");

		} catch (SQLException e) {
			logger.info("getAppType|Input[App=" + app + "]|Output[AppType=" + retVal + "]|Result=Failure-SQLException,Code=" + 13007);
			logger.error("getAppType|SQLException Msg:" + DBErrorCodes.getErrorMesage(13007), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13007) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get App Type for Selected App");
			doCleanup(rs, " of Get App Type for Selected App");
			doCleanup(con, " of Get App Type for Selected App");
		}
		return retVal;
	}

	/**
	 * Returns "RepDispVal:RepDispName" pairs for reports whose app_report row matches all three of
	 * application, application type and report type. Each of the three "=(select ...)" subqueries
	 * must find at most one row.
	 */
	public static String[] getReportNames(String selApp, String selAppType, String reportType) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;
		ArrayList<String> al = new ArrayList<String>();
		try {
			con = getConnectionFromDS();
			pStmt = con.prepareStatement("SELECT RepDispVal,RepDispName FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report " + "where reportid in (select Report_Id from "
			        + ConfigUtility.getProperty("adminSchemaName") + ".app_report where AppId=" + "(select appid from " + ConfigUtility.getProperty("adminSchemaName")
			        + ".application where appDispVal=?) and App_Type_Id=" + "(select TypeID from " + ConfigUtility.getProperty("adminSchemaName")
			        + ".applicationtype where TypeNameVal=?) and REPORT_TYPE_ID=" + "(select ID from " + ConfigUtility.getProperty("adminSchemaName") + ".report_types where report_dispval=?))");
			pStmt.setString(1, selApp);
			pStmt.setString(2, selAppType);
			pStmt.setString(3, reportType);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					al.add(rs.getString("RepDispVal") + ":" + rs.getString("RepDispName"));
				}
			}
			retVal = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				retVal[i] = al.get(i);
			}
			// logStr starts with a space, so removing the last character is always possible. With
			// no names, " " becomes "" instead of failing on an empty string.
			String logStr = " ";
			for (String reportName : retVal) {
				logStr = logStr + reportName + ",";
			}
			logStr = logStr.substring(0, logStr.length() - 1);
			logger.info("getReportNames|Input[App=" + selApp + ",AppType=" + selAppType + ",ReportType=" + reportType + "]|Output[ReportNames=" + logStr + "]|Result=Success");
		} catch (SQLException e) {
			logger.info("getReportNames|Input[App=" + selApp + ",AppType=" + selAppType + ",ReportType=" + reportType + "]|Output[ReportNames=]|Result=Failure-SQLException,Code="
			        + 13008);
			logger.error("getReportNames|SQLException Msg:" + DBErrorCodes.getErrorMesage(13008), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13008) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get Report Names For Selected App and App Type");
			doCleanup(rs, " of Get Report Names For Selected App and App Type");
			doCleanup(con, " of Get Report Names For Selected App and App Type");
		}
		return retVal;
	}

	/**
	 * Lists report users as "userid:username" strings, using the statement that
	 * getUsers(Connection) prepares on this method's connection.
	 */
	public static String[] getUsers() throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = getConnectionFromDS();
			pStmt = getUsers(con);
			rs = pStmt.executeQuery();
			String str = "";
			while (rs.next()) {
				// Example: rows (5,"ann") and (7,"bob") give "5:ann,7:bob,", which splits into two
				// entries.
				str = str + rs.getInt(1) + ":" + rs.getString(2) + ",";
			}
			// With no rows, retVal is an empty array, never null.
			retVal = str.isEmpty() ? new String[0] : str.split(",");
			if (retVal != null) {
				// As in getReportNames, the leading space lets an empty result log as "" without
				// an index error.
				String logStr = " ";
				for (String appName : retVal) {
					logStr = logStr + appName + ",";
				}
				logStr = logStr.substring(0, logStr.length() - 1);
				logger.info("getReportNames|Input[]|Output[Users=" + logStr + "]|Result=Success");
			}
		} catch (SQLException e) {
			logger.info("getReportNames|Input[]|Output[]|Result=Failure-SQLException,Code=" + 13009);
			logger.error("getReportNames|SQLException Msg:" + DBErrorCodes.getErrorMesage(13009), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13009) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get All Users");
			doCleanup(rs, " of Get All Users");
			doCleanup(con, " of Get All Users");
		}
		return retVal;
	}

	/**
	 * Prepares on the caller's connection, and the caller closes the statement; throws the
	 * SQLException if preparation fails.
	 */
	public static PreparedStatement getUsers(Connection con) throws SQLException {
		PreparedStatement pStmt = null;
		try {
			// One fixed userid is left out of the listing by the WHERE clause.
			pStmt = con.prepareStatement("SELECT userid,username FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Userid != 120");
		} catch (SQLException sqle) {
			logger.error("getUsers|SQLException Preparing PreparedStatement");
			throw sqle;
		}
		return pStmt;

	}

	/**
	 * Builds the Device (User Agents) Summary of Mobile Usage, with the Mobile
	 * Platforms in the first column, one column per date and then the Total.
	 * 
	 * @throws UnableToGetConnectionException if no connection can be obtained
	 * @throws ReportingException if any SQLException occurs while preparing or
	 *             executing a statement
	 */
	public static Object[][] getDeviceSummary(Date sDate, Date eDate, String ds) throws UnableToGetConnectionException, ReportingException {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pStmt = null;
		String[][] pgname = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnectionFromDS();

			// ds is put directly into the SQL as the schema name. The three placeholders take the
			// year, month and day text of one date, and the statement is run again for each day.
			String sql = "SELECT useragent,hits FROM " + ds + ".useragentdailysummary where logyear=? and logmonth=? and logday =? order by logyear, logmonth, logday";

			pStmt = con.prepareStatement(sql);
			Calendar dateStr = Calendar.getInstance();
			dateStr.setTime(sDate);
			Calendar dateEnd = Calendar.getInstance();
			dateEnd.setTime(eDate);
			Calendar dbStartDt = Calendar.getInstance();
			// getStartDt returns text that must parse as yyyy-MM-dd with this formatter.
			dbStartDt.setTime(formatter.parse(DAO.getStartDt(ds)));

			// A start before the application's start date is moved up to it, and sDate with it, so
			// numDays shrinks to match. If getStartDt yields no row, the parse fails as a
			// ReportingException.
			if (dbStartDt.compareTo(dateStr) > 0) {
				dateStr = dbStartDt;
				sDate = dbStartDt.getTime();
			}

			String startDate = formatter.format(dateStr.getTime());

			long ONE_HOUR = 60 * 60 * 1000L;
			// The extra hour absorbs a daylight-saving day of 23 hours. Two midnights three days
			// apart give (72h+1h)/24h = 3, and across a short day (71h+1h)/24h is still 3.
			int numDays = (int) ((eDate.getTime() - sDate.getTime() + ONE_HOUR) / (ONE_HOUR * 24));

			String[] plats = ConfigUtility.getProperty("platformsInSequence").split(",");
			// Rows: header, platforms, "Others" and the Total row
			pgname = new String[plats.length + 3][numDays + 3];

			pgname[0][0] = "Mobile Platform";

			int pc = 0;
			for (pc = 0; pc < plats.length; pc++) {
				pgname[pc + 1][0] = plats[pc];
			}

			// After the loop, pc equals plats.length, so "Others" lands in the row just before the
			// Total row.
			pgname[pc + 1][0] = "Others";

			int col = 1;

			// Compares full Calendar instants, so the time of day in eDate decides whether its own
			// day gets a column.
			while (dateStr.compareTo(dateEnd) <= 0) {
				String[] dtcmp = startDate.split("-");
				pStmt.setString(1, dtcmp[0]);
				pStmt.setString(2, dtcmp[1]);
				pStmt.setString(3, dtcmp[2]);
				rs = pStmt.executeQuery();
				if (rs != null) {
					// The header cell gets the yyyy-MM-dd date, and col moves on once per queried
					// day.
					pgname[0][col] = startDate;

					while (rs.next()) {
						// setCount adds each user-agent row's hits into every platform row it
						// matches, or into Others.
						DAO.setCount(pgname, col, rs);
					}
					col++;
				}

				dateStr.add(Calendar.DATE, 1);
				startDate = formatter.format(dateStr.getTime());
			}

			// Setting last column for Total for each row
			long sum = 0;
			pgname[0][pgname[0].length - 1] = "Total";

			int r = 0, c = 0;
			// Row totals cover the platform rows and Others. Null cells become "0" first, so every
			// data cell ends as a number. When the inner loop ends, c is the last column index,
			// where the sum goes.
			for (r = 1; r < pgname.length - 1; r++) {
				// Adding data in each column for last data row (total of
				// row)
				for (c = 1; c < pgname[r].length - 1; c++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}
				String sm = new Long(sum).toString();
				pgname[r][c] = sm;

				sum = 0;
			}

			// Setting last row for Total for each column
			sum = 0;
			pgname[pgname.length - 1][0] = "Total";
			// Column totals stop before the Total column, and the inner loop leaves r on the Total
			// row, where each sum is stored.
			for (c = 1; c < pgname[0].length - 1; c++) {
				// Adding data in each row for last data col (total of col)
				for (r = 1; r < pgname.length - 1; r++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}

				String sm = new Long(sum).toString();
				pgname[r][c] = sm;

				sum = 0;
			}
			// After both loops, r and c point at the bottom-right corner, which holds a blank here
			// rather than a grand total.
			pgname[r][c] = " ";

			logger.info("Get Device Summary Report|Input[StartDate=" + sDate + ",EndDate=" + eDate + ",DataBaseName=" + ds + "]|Result:Response=Success");

		} catch (SQLException e) {
			logger.error("Get Device Summary Report|SQLException Msg:" + DBErrorCodes.getErrorMesage(13012), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13012) + ":" + e.getMessage());
		} catch (ParseException e) {
			logger.error("getDeviceSummary|ParseException in formatting Date(s)");
			throw new ReportingException("Parse Exception while parsing Dates");
		} finally {
			doCleanup(pStmt, " of Device Summary");
			doCleanup(rs, " of Device Summary");
			doCleanup(con, " of Device Summary");
		}
		return pgname;
	}

	/**
	 * Builds the Device (User Agents) Summary of Mobile Usage from the app
	 * type's stored procedure, with the Mobile Platforms in the first column,
	 * one column per day or month and then the Total.
	 * 
	 * @throws UnableToGetConnectionException if no connection can be obtained
	 * @throws ReportingException if any SQLException occurs while preparing or
	 *             executing a statement
	 */
	public static Object[][] getDeviceSummaryRefined(Date sDate, Date eDate, String selApp, String selAppType, String reportMode, String reportName, int numDays)
	        throws UnableToGetConnectionException, ReportingException {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pstRead = null;
		String[][] pgname = null;
		String ds = "";
		ResultSet rs = null;
		Connection con = null;
		CallableStatement callStmt = null;
		PreparedStatement pStmt = null;
		try {
			con = getConnectionFromDS();
			// ds is the application's database name. It serves as the schema prefix of the
			// procedure call and as the key for the start-date lookup.
			ds = ApplicationDAO.getDBNameForApp(selApp);
			long stmtStartTime;

			// The procedure is chosen by application type, report name and mode. A missing entry
			// is reported with error text 13015, and the multi-catch below passes that exception
			// through unchanged.
			String proc = AppTypeStoredProcDAO.getStoredProc(selAppType, reportName, reportMode);
			if (proc == null) {
				logger.error("getDeviceSummaryRefined|Stored Procedure does not exist for [" + selAppType + "," + reportName + reportMode + "]");
				throw new ReportingException(DBErrorCodes.getErrorMesage(13015) + " for[" + selAppType + "," + reportName + reportMode
				        + "]");
			}

			Calendar dateStr = Calendar.getInstance();
			dateStr.setTime(sDate);
			Calendar dateEnd = Calendar.getInstance();
			dateEnd.setTime(eDate);
			Calendar dbStartDt = Calendar.getInstance();
			dbStartDt.setTime(formatter.parse(DAO.getStartDt(ds)));

			if (dbStartDt.compareTo(dateStr) > 0) {
				dateStr = dbStartDt;
				sDate = dbStartDt.getTime();
			}

			String startDate = formatter.format(dateStr.getTime());

			long ONE_HOUR = 60 * 60 * 1000L;

			// A caller-supplied numDays is used as is. Only 0 triggers this count, which adds one
			// so both ends are included. Start and end three days apart give 3+1 = 4 data columns,
			// so rows are 6 cells wide.
			if (numDays == 0) {
				numDays = (int) ((eDate.getTime() - sDate.getTime() + ONE_HOUR) / (ONE_HOUR * 24)) + 1;
			}

			String[] plats = ConfigUtility.getProperty("deviceList").split(",");
			String[] exclude = ConfigUtility.getProperty("excludeList").split(",");
			// Rows hold the header, the deviceList platforms, Others and Total. Columns hold the
			// label, numDays periods and Total.
			pgname = new String[plats.length + 3][numDays + 2];

			pgname[0][0] = "Mobile Platform";

			int pc = 0;
			for (pc = 0; pc < plats.length; pc++) {
				pgname[pc + 1][0] = plats[pc];
			}

			pgname[pc + 1][0] = "Others";

			// Yearly labels every column after the first with Utility.getMonthName of its 1-based
			// index, including the last one, which is overwritten with "Total" later. Monthly
			// labels columns with day numbers 1..numDays.
			if (reportMode.equals("Yearly")) {
				for (int i = 0; i < (pgname[0].length - 1); i++) {
					pgname[0][i + 1] = Utility.getMonthName(i + 1);
				}
			} else if (reportMode.equals("Monthly")) {
				for (int i = 0; i < numDays; i++) {
					pgname[0][i + 1] = (i + 1) + "";
				}
			}

			int col = 1;

			if ("Yearly".equalsIgnoreCase(reportMode) || "Monthly".equalsIgnoreCase(reportMode)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Yearly/Monthly Report Requested|" + "Fetch records in one fetch");
				}
			}

			// The configured template may contain ${procedureName} and ${params}. A null or empty
			// setting falls back to ReportConstants.DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX.
			String procedureCallString = ConfigUtility.getDbSpecificProcedureCallSyntax();

			if (procedureCallString == null || "".equals(procedureCallString)) {
				procedureCallString = ReportConstants.DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX;
			}

			procedureCallString = procedureCallString.replace("${procedureName}", ds + "." + proc);
			procedureCallString = procedureCallString.replace("${params}", "?");
			callStmt = con.prepareCall(procedureCallString);

			// Binding depends on the database type. Oracle takes an out cursor at index 1 and the
			// date and application at 2 and 3. DB2 and SQLServer use indexes 1 and 2, MySql uses
			// the named parameters datearg and apparg, and any other type binds only index 2 here.
			// The loop binds them again for each period.
			String dbType = DAO.getDbType();

			if ("Oracle".equalsIgnoreCase(dbType)) {

				// -10 is the Oracle JDBC cursor type
				callStmt.registerOutParameter(1, -10);
				callStmt.setString(2, startDate);
				callStmt.setString(3, selApp);


			} else if ("DB2".equalsIgnoreCase(dbType)) {

				callStmt.setString(1, startDate);
				callStmt.setString(2, selApp);

			} else if ("MySql".equalsIgnoreCase(dbType)) {

				callStmt.setString("datearg", startDate);
				callStmt.setString("apparg", selApp);
			} else if ("SQLServer".equalsIgnoreCase(dbType)) {

				callStmt.setString(1, startDate);
				callStmt.setString(2, selApp);
			} else {

				callStmt.setString(2, startDate);

			}

			// Daily moves one day and one column per pass. Yearly moves one month per pass, and
			// Monthly one day per pass, with col advanced after every step in both.
			while (dateStr.compareTo(dateEnd) <= 0) {
				if ("Daily".equalsIgnoreCase(reportMode)) { // Daily
					pgname[0][col] = startDate;
				}

				rs = null;

				if ("Oracle".equalsIgnoreCase(dbType)) {
					try {
						// Sets the session date format to yyyy-mm-dd before each call, so the
						// string date argument is read in that format. The helper statement is
						// closed and its reference cleared on each pass.
						pStmt = con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
						pStmt.execute();
						callStmt.setString(2, startDate);
						callStmt.setString(3, selApp);


						callStmt.execute();
						// The Oracle procedure returns its rows through the cursor out parameter
						// at index 1.
						rs = (ResultSet) callStmt.getObject(1);
						doCleanup(pStmt, " of Refined Device Summary");
						pStmt = null; // released reference to statement
					} catch (SQLException sqle) {
						logger.error("getDeviceSummaryRefined|SQLException while trying to format Date for Oracle SQL Query");
						throw sqle;
					}
				} else if ("DB2".equalsIgnoreCase(dbType)) {
					callStmt.setString(1, startDate);
					callStmt.setString(2, selApp);
					callStmt.execute();
					rs = callStmt.getResultSet();
				} else if ("SQLServer".equalsIgnoreCase(dbType)) {
					doCleanup(pStmt, " of Refined Device Summary");
					// For SQLServer, the procedure is queried as a table function with "select *
					// from schema.proc(?,?)". The previous pass's statement is closed first, and
					// callStmt is not executed.
					pStmt = con.prepareStatement("select * from " + ds + "." + proc + " (?,?)");
					pStmt.setString(1, startDate);
					pStmt.setString(2, selApp);
					rs = pStmt.executeQuery();

				} else {
					// MySql and any unmatched type use named parameters here. The call's duration
					// is logged at debug level.
					stmtStartTime = System.currentTimeMillis();
					callStmt.setString("datearg", startDate);
					callStmt.setString("apparg", selApp);


					callStmt.execute();
					long stmtEndTime = System.currentTimeMillis();
					if (logger.isDebugEnabled()) {
						logger.debug("Statment Execution Time=================" + (stmtEndTime - stmtStartTime));
					}
					rs = callStmt.getResultSet();
				}

				if (rs != null) {
					int otherCount = 0;
					int otherCounter = 0;
					int otherExclude = 0;
					int prevColIndex = 1;
					// Column 2 holds the device text and column 3 its count. A device is matched
					// to the first platform found as a substring as written, in camelCase or in
					// lower case. With deviceList "Tab,Phone", "smart phone" matches "phone" and
					// adds to the Phone row.
					while (rs.next()) {
						String deviceInfo = rs.getString(2);
						String deviceCount = rs.getLong(3) + "";
						if (deviceInfo != null) {
							for (int j = 0; j < plats.length; j++) {
								if ((deviceInfo.indexOf(plats[j]) != -1) || (deviceInfo.indexOf(DAO.camelCase(plats[j])) != -1) || (deviceInfo.indexOf(plats[j].toLowerCase()) != -1)) {
									pgname[j + 1][col] = (pgname[j + 1][col] == null) ? deviceCount : (Integer.parseInt(pgname[j + 1][col]) + Integer.parseInt(deviceCount)) + "";
									otherCounter++;
									break;
								}
							}
							// otherCounter shows whether the row matched a platform. An unmatched
							// device is added to Others unless it contains an excludeList entry,
							// in which case it is dropped. Both flags are reset for the next row.
							if (otherCounter == 0) {
								for (int ex = 0; ex < exclude.length; ex++) {
									if (deviceInfo.indexOf(exclude[ex]) != -1) {
										otherExclude = 1;
										break;
									}
								}
								if (otherExclude == 0) {
									otherCount += Integer.parseInt(deviceCount);
								} else {
									otherExclude = 0;
								}
							} else {
								otherCounter = 0;
							}
						}

						if ("Yearly".equalsIgnoreCase(reportMode) || "Monthly".equalsIgnoreCase(reportMode) || "Daily".equalsIgnoreCase(reportMode)) {
							// The Others cell is rewritten with the running total after each row,
							// so after the last row it holds the column's full Others count.
							pgname[plats.length + 1][col] = otherCount + "";
						}
					}
					// In Daily mode, col moves only when a result set came back. Monthly and
					// Yearly move it below on every pass.
					if ("Daily".equalsIgnoreCase(reportMode)) {
						col++;
					}
				}

				if ("Yearly".equalsIgnoreCase(reportMode)) {
					if (logger.isDebugEnabled()) {
						logger.debug("====Month===" + dateStr.get(Calendar.MONTH));
					}
					// December is followed by January of the next year.
					if (dateStr.get(Calendar.MONTH) == Calendar.DECEMBER) {
						dateStr.add(Calendar.MONTH, 1);
					} else {
						dateStr.add(Calendar.MONTH, 1);
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Moving to NextDate");
					}
					dateStr.add(Calendar.DATE, 1);
				}

				startDate = formatter.format(dateStr.getTime());
				if (reportMode.equals("Monthly") || reportMode.equals("Yearly")) {
					col++;
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("========Calculating Total======");
			}

			// Setting last column for Total for each row
			long sum = 0;
			pgname[0][pgname[0].length - 1] = "Total";

			int r = 0, c = 0;
			for (r = 1; r < pgname.length - 1; r++) {
				// Adding data in each column for last data row (total of
				// row)
				for (c = 1; c < pgname[r].length - 1; c++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}
				String sm = new Long(sum).toString();
				pgname[r][c] = sm;

				sum = 0;
			}

			// Setting last row for Total for each column
			sum = 0;
			pgname[pgname.length - 1][0] = "Total";
			// Unlike getDeviceSummary, this loop includes the Total column, so the bottom-right
			// cell gets the sum of the row totals, which is the grand total.
			for (c = 1; c < pgname[0].length; c++) {
				// Adding data in each row for last data col (total of col)
				for (r = 1; r < pgname.length - 1; r++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}

				String sm = new Long(sum).toString();
				pgname[r][c] = sm;

				sum = 0;
			}

			logger.info("Get DeviceSummaryReport|Input[ReportMode=" + reportMode + ",StartDate=" + sDate + ",EndDate=" + eDate + ",App=" + selApp + ",AppType=" + selAppType
			        + "]|Result:Response=Success");

		} catch (SQLException e) {
			logger.info("Get DeviceSummaryReport|Input[ReportMode=" + reportMode + ",StartDate=" + sDate + ",EndDate=" + eDate + ",App=" + selApp + ",AppType=" + selAppType
			        + "]|Result:Response=Failure-SQL Excepiton,Code=" + 13012);

			logger.error("Get DeviceSummaryReport|SQLException Message:" + DBErrorCodes.getErrorMesage(13012), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13012) + ":" + e.getMessage());
		} catch (ParseException e) {
			logger.error("getDeviceSummaryRefined|ParseException in formatting Date(s)");
			throw new ReportingException("Parse Exception while parsing Dates");
		} catch (ReportingException | UnableToGetConnectionException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Excepiton in DAO.java", e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13012) + ":" + e.getMessage());
		} finally {
			doCleanup(pstRead, " of Refined Device Summary");
			doCleanup(callStmt, " of Refined Device Summary");
			doCleanup(pStmt, " of Refined Device Summary");
			doCleanup(rs, " of Refined Device Summary");
			doCleanup(con, " of Refined Device Summary");
		}
		return pgname;
	}

	/**
	 * Platform rows run from 1 to length-3, with Others at length-2 and Total last. For rows
	 * header, Tab, Phone, Others and Total (length 5), rows 1 and 2 are tested, and an unmatched
	 * agent goes to row 3.
	 */
	private static void setCount(String counts[][], int col, ResultSet rs) {
		Pattern pattern = null;
		Matcher matcher = null;
		boolean knownUA = false;

		try {
			String ua = rs.getString(1);
			int i = 1;
			for (i = 1; i < counts.length - 2; i++) {
				// Each platform label is compiled as a case-insensitive regular expression and
				// searched anywhere in the user agent. There is no break, so an agent matching two
				// platforms adds its hits to both rows.
				pattern = Pattern.compile(counts[i][0], Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(ua);

				if (matcher.find()) {
					counts[i][col] = (counts[i][col] == null) ? "0" : counts[i][col];
					counts[i][col] = String.valueOf(Long.parseLong(counts[i][col]) + Long.parseLong(rs.getString(2)));

					knownUA = true;
				}
			}

			// After the loop, i equals counts.length-2, the Others row, and it gets the hits only
			// when no platform matched.
			if (!knownUA) {
				counts[i][col] = (counts[i][col] == null) ? "0" : counts[i][col];
				counts[i][col] = String.valueOf(Long.parseLong(counts[i][col]) + Long.parseLong(rs.getString(2)));
			}

		} catch (SQLException e) {
			// The SQLException is logged and not rethrown, so that row's hits are left out and the
			// caller keeps reading rows.
			logger.error("setCount()|SQLException on Retrieving counts : " + e.getMessage());
		}
	}

	/**
	 * Returns true as soon as one report_user row has this username. The return inside try still
	 * runs the finally cleanup.
	 */
	public static boolean userExist(String uname) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		int returnVal = 0;
		Connection con = null;
		try {
			con = getConnectionFromDS();
			pStmt = con.prepareStatement("select * from  " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username = ?");
			pStmt.setString(1, uname);

			rs = pStmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			// Reached only when no row matched. returnVal is never changed, so this line always
			// logs Failure.
			logger.info("userExist|Input[UsreName=" + uname + "]|Result=" + (returnVal > 0 ? "Success" : "Failure"));
		} catch (SQLException e) {
			logger.info("userExist|Input[UsreName=" + uname + "]|Result=Failure=SQLException,Code=" + 13013);
			logger.error("userExist|SQLException Message:" + DBErrorCodes.getErrorMesage(13013), e);
			try {
				con.rollback();
			} catch (SQLException e1) {
				logger.error("userExist|SQLException while Rolling Back CreateUser Operation for User:" + uname + "|" + e1.getMessage());
			}
			throw new ReportingException(DBErrorCodes.getErrorMesage(13013) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Create User");
			doCleanup(rs, " of Create User");
			doCleanup(con, " of Create User");
		}
		return false;
	}

	/**
	 * Returns ERROR_CODE_ALREADY_EXIST (100) when the username already exists. Otherwise the
	 * password is encrypted before the insert, FirstTime is stored as "true" (changePassword sets
	 * "false"), and each app display value is linked to the new userid in app_user. The return
	 * value is the count from the last insert.
	 */
	public static int createUser(HashMap<String, String> uDetail, String[] apps) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		int returnVal = 0;
		int appid = 0;
		int userid = 0;
		Connection con = null;
		try {
			con = getConnectionFromDS();
			// With auto-commit off, the user and its app links commit together or roll back together.
			con.setAutoCommit(false);
			String uname = uDetail.get("uname");

			// userExist runs on its own connection, so the check happens outside this transaction.
			boolean returnValOfUser = userExist(uname);

			if (returnValOfUser) {
				// Nothing has been written yet, so the finally block just releases the connection.
				return ReportConstants.ERROR_CODE_ALREADY_EXIST;
			} else {
				String passwd1 = uDetail.get("passwd1");
				String email = uDetail.get("email");
				String remark = uDetail.get("remark");
				passwd1 = EncryptDecryptText.encryptText(passwd1);


				pStmt = con.prepareStatement("INSERT INTO " + ConfigUtility.getProperty("adminSchemaName") + ".report_user (Username,pwd,email,blockflag,remarks,FirstTime) values(?,?,?,?,?,?)");
				pStmt.setString(1, uname);
				pStmt.setString(2, passwd1);
				pStmt.setString(3, email);
				pStmt.setInt(4, 0);
				pStmt.setString(5, remark);
				pStmt.setString(6, "true");
				returnVal = pStmt.executeUpdate();
				// With apps null, no links are written and the result is the user insert count, 1
				// on success.
				if (returnVal > 0 && apps != null) {
					doCleanup(pStmt, " of Create User");
					// The new userid is read back by username. The uncommitted insert is visible
					// because this is the same connection and transaction.
					pStmt = con.prepareStatement("SELECT userid FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username=?");
					pStmt.setString(1, uname);
					rs = pStmt.executeQuery();
					if (rs.next()) {
						userid = rs.getInt(1);
					}

					// Set user allocated applications into app_user table
					for (int i = 0; i < apps.length; i++) {

						doCleanup(pStmt, " of Create User");
						doCleanup(rs, " of Create User");
						pStmt = con.prepareStatement("SELECT appid FROM " + ConfigUtility.getProperty("adminSchemaName") + ".application where appDispVal=?");
						pStmt.setString(1, apps[i]);
						rs = pStmt.executeQuery();

						if (rs.next()) {
							appid = rs.getInt(1);
						}
						doCleanup(pStmt, " of Create User");
						// Values are bound in the order appid, userid. returnVal is overwritten
						// for each app, so it ends up as the last link's count.
						pStmt = con.prepareStatement("INSERT INTO " + ConfigUtility.getProperty("adminSchemaName") + ".app_user VALUES (?,?)");
						pStmt.setInt(1, appid);
						pStmt.setInt(2, userid);
						returnVal = pStmt.executeUpdate();
					}
				}
				logger.info("CreateUser|Input[UsreName=" + uDetail.get("uname") + "]|Result=" + (returnVal > 0 ? "Success" : "Failure"));
				// The commit is reached only after the user row and every link row are inserted.
				// Any SQLException rolls all of them back.
				con.commit();
			}
		} catch (SQLException e) {
			logger.info("CreateUser|Input[UsreName=" + uDetail.get("uname") + "]|Result=Failure=SQLException,Code=" + 13013);
			logger.error("CreateUser|SQLException Message:" + DBErrorCodes.getErrorMesage(13013), e);
			try {
				con.rollback();
			} catch (SQLException e1) {
				logger.error("CreateUser|SQLException while Rolling Back CreateUser Operation for User:" + uDetail.get("uname") + "|" + e1.getMessage());
			}
			throw new ReportingException(DBErrorCodes.getErrorMesage(13013) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Create User");
			doCleanup(rs, " of Create User");
			doCleanup(con, " of Create User");
		}
		return returnVal;
	}

	/**
	 * uid must be a numeric userid. It is parsed before the try, so a NumberFormatException is not
	 * turned into a ReportingException.
	 */
	public static int removeUser(String uid) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		logger.info("Removing User:" + uid);
		String uidQuery = "delete from " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Userid=?";
		int userid = Integer.parseInt(uid);
		Connection con = null;

		try {
			con = getConnectionFromDS();
			con.setAutoCommit(false);

			pStmt = con.prepareStatement(uidQuery);
			pStmt.setInt(1, userid);

			returnVal = pStmt.executeUpdate();
			// app_user links are deleted only when the user row was deleted, and in the same
			// transaction. The result is then the link count, so a user with two apps gives 2 and
			// one with none gives 0.
			if (returnVal > 0) {
				doCleanup(pStmt, " of Remove User From DB");
				pStmt = con.prepareStatement("delete from " + ConfigUtility.getProperty("adminSchemaName") + ".app_user where Userid=?");
				pStmt.setInt(1, userid);
				returnVal = pStmt.executeUpdate();
			}
			logger.info("Remove User|Input[UsreName=" + uid + "]|Result=" + (returnVal > 0 ? "Success" : "Failure"));
			con.commit();
		} catch (SQLException e) {
			logger.info("RemoveUser|Input[UsreName=" + uid + "]|Result=Failure-SQLException,Code=" + 13014);
			logger.error("RemoveUser|SQLException Message:" + DBErrorCodes.getErrorMesage(13014), e);
			logger.info("RemoveUser|" + "Rolling Back Remove User Operation for User:" + uid);
			try {
				con.rollback();
			} catch (SQLException e1) {
				logger.error("RemoveUser|SQLException while Rolling Back RemoveUser Operation for User:" + uid + "|" + e1.getMessage());
			}
			throw new ReportingException(DBErrorCodes.getErrorMesage(13014) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Remove User From DB");
			doCleanup(con, " of Remove User From DB");
		}

		return returnVal;
	}

	/**
	 * Returns the number of updated rows, which is 0 when no user has this name. The update also
	 * sets FirstTime to "false", the flag that createUser sets to "true".
	 */
	public static int changePassword(String uName, String passwd) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		// Encrypt the received password before storing it
		passwd = EncryptDecryptText.encryptText(passwd);
		Connection con = null;

		logger.info("Changing Pwd for User:" + uName);
		try {
			con = getConnectionFromDS();
			pStmt = con.prepareStatement("update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set pwd=?, FirstTime=? where username=?");
			pStmt.setString(1, passwd);
			pStmt.setString(2, "false");
			pStmt.setString(3, uName);
			returnVal = pStmt.executeUpdate();
			logger.info("ChangePassword|Input[UsreName=" + uName + "]|Result=" + (returnVal > 0 ? "Success" : "Failure"));
		} catch (SQLException e) {
			logger.info("ChangePassword|Input[UsreName=" + uName + "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("ChangePassword|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002) + " To Change the Password:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Change User Password Using Username only");
			doCleanup(con, " of Change User Password Using Username only");
		}
		return returnVal;
	}

	/*
	 * The DataBaseName, not the AppName, is passed to look up the start date
	 * of the application.
	 */
	public static String getStartDt(String ds) throws UnableToGetConnectionException, ReportingException {
		// Returns the startDate text of the last matching row, or "" when no application has this
		// DBname. The callers parse it as yyyy-MM-dd.
		PreparedStatement pStmt = null;
		String returnDt = "";
		ResultSet rs = null;
		Connection con = null;
		try {
			con = getConnectionFromDS();

			pStmt = con.prepareStatement("select startDate from " + ConfigUtility.getProperty("adminSchemaName") + ".application where DBname=?");
			pStmt.setString(1, ds);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					returnDt = rs.getString(1);
				}
			}
			logger.info("getStartDt|Input[DataBaseName=" + ds + "]|Output=" + returnDt + "|Result=Success");
		} catch (SQLException e) {
			logger.info("getStartDt|Input[DataBaseName=" + ds + "]|Output=|Result=Failure-SQLException,Code=" + 13003);
			logger.error("getStartDt|SQLException Msg:" + DBErrorCodes.getErrorMesage(13003), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13003) + " To Fetch App Start Date:" + e.getMessage());
		} finally {
			DAO.doCleanup(pStmt, " of Get App Start Date");
			DAO.doCleanup(rs, " of Get App Start Date");
			DAO.doCleanup(con, " of Get App Start Date");
		}
		return returnDt;
	}

	/**
	 * Draws each character independently with SecureRandom from a 63-character set (26 upper, 26
	 * lower, 10 digits and "!"). A length of zero or less returns "".
	 */
	public static String getRandomString(int length) {
		final String characterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuffer randStr = new StringBuffer();
		Random rand = new SecureRandom();
		for (int i = 0; i < length; i++) {
			int pos = rand.nextInt(characterSet.length());
			randStr.append(characterSet.charAt(pos));
		}
		String randString = randStr.toString();
		randStr.delete(0, randStr.length());
		return randString;
	}

	/**
	 * Splits on single whitespace characters, upper-cases the first letter of each token and joins
	 * them without spaces, so "smart phone" becomes "SmartPhone". An empty token, from "" or from
	 * two spaces in a row, makes substring(0,1) throw StringIndexOutOfBoundsException.
	 */
	public static String camelCase(String toCamel) {
		String camelCased = "";
		String[] tokens = toCamel.split("\\s");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			camelCased += token.substring(0, 1).toUpperCase() + token.substring(1, token.length());
		}
		return camelCased;
	}
}
