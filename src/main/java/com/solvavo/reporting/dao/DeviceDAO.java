/*
 * Builds a device-platform summary grid for a date range by calling an application-specific stored
 * procedure and folding its rows into a table of strings. The method reads the range and mode from
 * NavigationData, moves the start up to the database's earliest date, and sizes the grid from the
 * configured platform list. It then binds the date according to the database type and runs the
 * procedure, once per day for Daily and in a single pass for Monthly or Yearly. Finally it fills
 * in row and column totals; every JDBC resource is released in the finally block.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.ReportConstants;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.DBConnectionUtil;
import com.solvavo.reporting.utility.DBUtil;
import com.solvavo.reporting.utility.Utility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DeviceDAO {

	private static final Logger logger = Logger.getLogger(ViewsDao.class);

	
	
	
	
	/**
	 * Returns a grid whose row 0 is the header, then one row per configured platform, an Others
	 * row and a Total row; column 0 holds labels and the last column holds totals. A numDays of 0
	 * means the column count is derived from the date range.
	 */
	public static Object[][] getDeviceSummaryRefined(NavigationData input ,int numDays) throws UnableToGetConnectionException, ReportingException  {
		String startDate = input.getStartDate();
		String endDate = input.getEndDate();
		String selApp = input.getApplication();
		String selAppType = input.getApplicationType();
		String reportMode = input.getReportMode();
		String reportName = input.getReportName();
		Date sDate = null;
		Date eDate = null;
		try {
			// Both dates use the shared Utility.formatter; a parse failure is logged and rethrown
			// as a ReportingException.
			sDate = Utility.formatter.parse(startDate);
			eDate = Utility.formatter.parse(endDate);
		} catch (ParseException e1) {
			logger.error("Parse Exception while parsing Dates", e1);
			throw new ReportingException("Parse Exception while parsing Dates");
		}
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pstRead = null;
		String pgname[][] = null;
		String ds = "";
		ResultSet rs = null;
		Connection con = null;
		CallableStatement callStmt = null;
		PreparedStatement pStmt = null;
		try {
			con = ConnectionManager.getConnectionFromDS();
			ds = ApplicationDAO.getDBNameForApp(selApp);
			String proc = AppTypeStoredProcDAO.getStoredProc(selAppType, reportName, reportMode);
			// A report with no stored procedure mapped for its type, name and mode cannot run, so
			// it fails before any statement is prepared.
			if (proc == null) {
				logger.error("getDeviceSummaryRefined|Stored Procedure does not exist for ["
										+ selAppType + "," + reportName + reportMode + "]");
				throw new ReportingException(DBErrorCodes.getErrorMesage(13015)
						+ " for[" + selAppType + "," + reportName + reportMode
						+ "]");
			}
			Calendar dateStr = Calendar.getInstance();
			dateStr.setTime(sDate);
			Calendar dateEnd = Calendar.getInstance();
			dateEnd.setTime(eDate);
			Calendar dbStartDt = Calendar.getInstance();
			dbStartDt.setTime(formatter.parse(DBUtil.getStartDt(ds)));

			// If the database only holds data from a later day than requested, the start moves to
			// that day, and both numDays and the loop begin there.
			if (dbStartDt.compareTo(dateStr) > 0) {
				dateStr = dbStartDt;
				sDate = dbStartDt.getTime();
			}
			startDate = formatter.format(dateStr.getTime());
			long ONE_HOUR = 1000 * 60 * 60;
			if(numDays==0){
			    // Worked example: a range three days apart gives (259200000 + 3600000) / 86400000
			    // = 3 by integer division, plus 1, so 4 day columns. The added hour keeps a day
			    // that is one hour short across a daylight-saving change from losing a column.
			    numDays = (int) ((eDate.getTime() - sDate.getTime() + ONE_HOUR) / (ONE_HOUR * 24)) + 1;
			}
			String plats[] = ConfigUtility.getProperty("deviceList").split(",");
			String exclude[] = ConfigUtility.getProperty("excludeList").split(",");
			// Rows are header, platforms, Others and Total; columns are label, periods and Total.
			// For example, 3 platforms and 4 days give a 6 by 6 grid.
			pgname = new String[plats.length + 3][numDays + 2];
			pgname[0][0] = "Mobile Platform";
			int pc;
			for (pc = 0; pc < plats.length; pc++) {
				pgname[pc + 1][0] = plats[pc];
			}
			pgname[pc + 1][0] = "Others";
			if (reportMode.equals("Yearly")) {
				for (int i = 0; i < pgname[0].length - 1; i++) {
					pgname[0][i + 1] = Utility.getMonthName(i + 1);
				}
			} else if (reportMode.equals("Monthly")) {
				for (int i = 0; i < numDays; i++) {
					pgname[0][i + 1] = (i + 1) + "";
				}
			}
			int col = 1;
			
			if("Yearly".equalsIgnoreCase(reportMode) || "Monthly".equalsIgnoreCase(reportMode)) {
				
				if (logger.isDebugEnabled())	{
					logger.debug("Yearly/Monthly Report Requested|Fetch records in one fetch");
				}
				// Setting the end equal to the start makes the loop below run exactly once, with
				// the procedure returning the whole period and a column index in its third field.
				dateEnd.setTime(dateStr.getTime());
				
			}
			String procedureCallString = ConfigUtility.getDbSpecificProcedureCallSyntax();
            if(procedureCallString == null || "".equals(procedureCallString)) {
            	procedureCallString = ReportConstants.DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX;
            }
            // The configured template's placeholders are replaced with the procedure name,
            // qualified by the application's database name, and a single parameter marker.
            procedureCallString = procedureCallString.replace("${procedureName}", ds+"."+proc);
            procedureCallString = procedureCallString.replace("${InParams}", "?");
            callStmt = con.prepareCall(procedureCallString);

			String dbType =  ConnectionManager.getDbType();
			if("Oracle".equalsIgnoreCase(dbType)) {
				// for Oracle parameter 1 is the output parameter
				callStmt.registerOutParameter(1, -10);                //register out parameter as Cursor
				callStmt.setString(2, startDate);
			} else if ("DB2".equalsIgnoreCase(dbType)) {
				callStmt.setString(2, startDate);
			} else if("MySql".equalsIgnoreCase(dbType)) {
				callStmt.setString("datearg", startDate);
				callStmt.setString("apparg",selApp);
			} else {
				callStmt.setString(2, startDate);
			}

			// The loop is inclusive of dateEnd; each pass rebinds the current startDate before
			// executing.
			while (dateStr.compareTo(dateEnd) <= 0) {
				if ("Daily".equalsIgnoreCase(reportMode)) {
					pgname[0][col] = (startDate);
				}
				try {
					rs = null;

					if("Oracle".equalsIgnoreCase(dbType))  {
						try {
							// The session date format is set before every Oracle call so the
							// yyyy-MM-dd string matches; the statement is closed and nulled so the
							// outer finally does not close it again.
							pStmt = con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
							pStmt.execute();
							callStmt.setString(2, startDate);
							callStmt.execute();
							rs = (ResultSet)callStmt.getObject(1);
							DBConnectionUtil.doCleanup(pStmt, " of Device Summary");
							pStmt = null;
						}catch (SQLException sqle) {
							logger.error("getDeviceSummaryRefined|SQLException while trying to format Date for Oracle SQL Query");
							throw sqle;
						}
					} else if("DB2".equalsIgnoreCase(dbType))  {
						callStmt.setString(2, startDate);
						callStmt.execute();
						rs = callStmt.getResultSet();
					} else {
						long stmtStartTime = System.currentTimeMillis();
						// Every database type other than Oracle and DB2 binds by the parameter
						// names datearg and apparg.
						callStmt.setString("datearg", startDate);
						callStmt.setString("apparg", selApp);
						callStmt.execute();
						long stmtEndTime = System.currentTimeMillis();
						if (logger.isDebugEnabled()) {
						logger.debug("Statment Execution Time=================" + (stmtEndTime - stmtStartTime));
						}
						rs = callStmt.getResultSet();
					}

					if (null != rs) {
						int otherCount = 0;
						int otherCounter = 0;
						int otherExclude = 0;
						int prevColIndex = 1;
						// Each row gives a device string, its count as text and, for Monthly or
						// Yearly, the target column index.
						while (rs.next()) {
							String deviceInfo = rs.getString(1);
							String deviceCount = rs.getString(2);
							if ("Monthly".equalsIgnoreCase(reportMode) || "Yearly".equalsIgnoreCase(reportMode)) {
								Integer colIndex = rs.getInt(3);
								// Rows must arrive grouped by column index. A new index moves col,
								// and the Others count starts again from zero for it.
								if (colIndex != prevColIndex) {
									col = colIndex;
									prevColIndex = col;
									otherCount = 0;
								}
							}

							if (deviceInfo != null) {
								// Matching is by substring, and the first platform found in the
								// device string takes the count, adding to any earlier value in
								// the cell, so counts 5 and 7 leave 12. otherCounter flags a
								// matched row and is reset for the next one.
								for (int j = 0; j < plats.length; j++) {
									if (deviceInfo.indexOf(plats[j]) != -1) {
										pgname[j + 1][col] = pgname[j + 1][col] == null ? deviceCount
												: ((Integer.parseInt(pgname[j + 1][col]) + Integer
														.parseInt(deviceCount)) + "");
										otherCounter++;
										break;
									}
								}
								// An unmatched row goes to Others unless it contains an entry from
								// the exclude list; otherExclude is cleared after a skip.
								if (otherCounter == 0) {
									for (int ex = 0; ex < exclude.length; ex++) {
										if (deviceInfo.indexOf(exclude[ex]) != -1) {
											otherExclude = 1;
											break;
										}
									}
									if (otherExclude == 0) {
										otherCount = otherCount
												+ Integer.parseInt(deviceCount);
									}else{otherExclude=0;}
								}else{otherCounter=0;}
							}

							// The Others cell holds the running total of the current column.
							if ("Monthly".equalsIgnoreCase(reportMode) || "Yearly".equalsIgnoreCase(reportMode) || "Daily".equalsIgnoreCase(reportMode)) {
								// The Others cell is rewritten after every row, so it ends holding
								// the column's total; a row with a null device string leaves it
								// unchanged.
								pgname[plats.length + 1][col] = otherCount + "";
							}
						}
						// Daily fills one column per executed day.
						if ("Daily".equalsIgnoreCase(reportMode))	{
							col = col + 1;
						} 
					}
				} catch (SQLException e) {
					logger.info("Get DeviceSummaryReport|Input["
							+ "ReportMode=" + reportMode + ",StartDate="
							+ sDate + ",EndDate=" + eDate + ",App="
							+ selApp + ",AppType=" + selAppType + "]"
							+ "|Result:Response=Failure-SQL Excepiton,Code="
							+ 13012);
					logger.error("Get DeviceSummaryReport|SQLException Message:"
							+ DBErrorCodes
									.getErrorMesage(13012),
							e);
					throw new ReportingException(
							DBErrorCodes.getErrorMesage(13012)
									+ ":" + e.getMessage());
				} finally {
					DBConnectionUtil.doCleanup(rs);
				} 
				// In Yearly mode the loop runs once, so this step only moves dateStr past dateEnd
				// to end the loop.
				if ("Yearly".equalsIgnoreCase(reportMode)) {
					if (logger.isDebugEnabled())	{
						logger.debug("====Month===" + dateStr.get(Calendar.MONTH));
					}
					if (dateStr.get(Calendar.MONTH) == Calendar.DECEMBER) {
						dateStr.add(Calendar.YEAR, 1);
					} else {
						dateStr.add(Calendar.MONTH, 1);
					}
				} else {
					if (logger.isDebugEnabled())	{
						logger.debug("Moving to NextDate");
					}
					dateStr.add(Calendar.DATE, 1);
				}
				startDate = (formatter.format(dateStr.getTime()));
			}
			if (logger.isDebugEnabled())	{
				logger.debug("========Calculating Total======");
			}
			long sum = 0;
			pgname[0][pgname[0].length - 1] = "Total";
			int r,c;
			// Row totals cover the platform and Others rows; empty cells become "0" first, so
			// cells 5, empty and 7 give a Total of 12.
			for (r = 1; r < pgname.length-1; r++) {
				for (c = 1; c < pgname[r].length - 1; c++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}
				String sm = new Long(sum).toString();
				pgname[r][c] = sm;
				sum = 0;
			}

			sum = 0;
			pgname[pgname.length - 1][0] = "Total";
			// Column totals include the last column, so the bottom-right cell sums the row totals.
			// After the inner loop r equals the Total row index, which is where the sum is
			// written.
			for (c = 1; c < pgname[0].length; c++) {
				for (r = 1; r < pgname.length - 1; r++) {
					pgname[r][c] = pgname[r][c] == null ? "0" : pgname[r][c];
					sum += Long.parseLong(pgname[r][c]);
				}
				String sm = new Long(sum).toString();
				pgname[r][c] = sm;
				sum = 0;
			}
			logger.info("Get DeviceSummaryReport|Input["
					+ "ReportMode=" + reportMode + ",StartDate=" + sDate
					+ ",EndDate=" + eDate + ",App=" + selApp + ",AppType="
					+ selAppType + "]" + "|Result:Response=Success");
		} catch (SQLException e) {
			logger.info("Get DeviceSummaryReport|Input["
					+ "ReportMode=" + reportMode + ",StartDate=" + sDate
					+ ",EndDate=" + eDate + ",App=" + selApp + ",AppType="
					+ selAppType + "]"
					+ "|Result:Response=Failure-SQL Excepiton,Code="
					+ 13012);
			logger.error("Get DeviceSummaryReport|SQLException Message:"
					+ DBErrorCodes.getErrorMesage(13012),
					e);
			throw new ReportingException(
					DBErrorCodes.getErrorMesage(13012)
							+ ":" + e.getMessage());
		} catch(ParseException e)	{
			logger.error("getDeviceSummaryRefined|ParseException in formatting Date(s)");
			throw new ReportingException("Parse Exception while parsing Dates");
		}
		finally {
			DBConnectionUtil.doCleanup(pstRead, " of Device Summary");
			DBConnectionUtil.doCleanup(callStmt, " of Device Summary");
			DBConnectionUtil.doCleanup(pStmt, " of Device Summary");
			DBConnectionUtil.doCleanup(con, " of Device Summary");
		}
		return pgname;
	}
}
