package com.solvavo.reporting.dao;

import com.solvavo.reporting.common.ReportConstants;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ViewsDao {

	private static final Logger	logger	= Logger.getLogger(ViewsDao.class);
	/**
	 * Filled by dynamicQueryForSname and read by isAssociateServiceId. Each thread, and so each
	 * request, holds what its own most recent lookup returned.
	 */
	static ThreadLocal<List<HashMap<String, Object>>> listOfObject = new ThreadLocal<List<HashMap<String, Object>>>();
	
	public static ResultDto getReport(Date sDate, Date eDate, String selApp,String selAppType, String reportMode, String reportName, int numDays, String selectResultCount) throws UnableToGetConnectionException, ReportingException {
		
		ResultDto dto = null;
		boolean	collectServiceIds		= false;
		DateFormat formatter 		= new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pStmt = null;
		String ds = "";
		CallableStatement callStmt = null;
		Connection con = null;
		ResultSet rs = null;
		ds = ApplicationDAO.getDBNameForApp(selApp);
		String proc = AppTypeStoredProcDAO.getStoredProc(selAppType, reportName, reportMode);
		if (proc == null) {
			logger.error("getViews|Stored Procedure does not exist for [" + selAppType + "," + reportName + reportMode + "]");
			throw new ReportingException(DBErrorCodes.getErrorMesage(13015) + " for[" + selAppType + "," + reportName + reportMode + "]");
		}
		Calendar dateStr = Calendar.getInstance();
		dateStr.setTime(sDate);
		Calendar dateEnd = Calendar.getInstance();
		dateEnd.setTime(eDate);
		Calendar dbStartDt = Calendar.getInstance();
		try {
			// getStartDt returns "" when the app has no row; parsing "" fails and surfaces as a
			// ReportingException.
			dbStartDt.setTime(formatter.parse(getStartDt(ds)));
		} catch (ParseException pe) {
			logger.info("getViews|Input[ReportMode=" + reportMode + ",StartDate=" + sDate + ",EndDate=" + eDate + ",App=" + selApp + ",AppType=" + selAppType + "]|Result:Response=Failure-ParseException");
			logger.error("getViews|Parse Exception while parsing Date(s)", pe);
			throw new ReportingException("getViews()|Parse Exception while parsing Date(s)");
		}
		// The DB start date is used as the start Date
		// if the selected Date is before the one received from the DB.
		if (dbStartDt.compareTo(dateStr) > 0) {
			dateStr = dbStartDt;
			// sDate is reassigned as well, so the log lines show the clamped start.
			sDate = dbStartDt.getTime();
		}
		String startDate = formatter.format(dateStr.getTime());
		int	rowIndex					= 0;
		Long views						= new Long("0");
		
		// The filtering after the loop uses the same THIN test, so in this method listOfObject is
		// always filled before isAssociateServiceId reads it.
		if(proc.indexOf("THIN")<0){
			dynamicQueryForSname(selApp,proc,selAppType);
		}	

		String procedureCallString = ConfigUtility.getDbSpecificProcedureCallSyntax();
		if (procedureCallString == null || "".equals(procedureCallString)) {
			procedureCallString = ReportConstants.DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX;
		}
		logger.debug("getViews|Procedure Call String Before=====" + procedureCallString);
		logger.debug("ds is "+ds);
		logger.debug("proc is "+proc);
		procedureCallString = procedureCallString.replace("${procedureName}", ds + "." + proc);
		procedureCallString = procedureCallString.replace("${params}", "?");
		try {
			con = ConnectionManager.getConnectionFromDS();

			while (dateStr.compareTo(dateEnd) <= 0) {
				try {
					logger.debug("getViews|Procedure Call String=====" + procedureCallString);
					callStmt = con.prepareCall(procedureCallString);
					// Oracle takes extra parameter , to return a cursor.
					// In MySql the result set is obtained from the CallableStatement after execution.
					String dbType = ConnectionManager.getDbType();
					// This chain only binds parameters. The chain below binds again per database
					// type and executes.
					if ("Oracle".equalsIgnoreCase(dbType)) {
						// -10 is the Oracle cursor type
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
					if ("Oracle".equalsIgnoreCase(dbType)) {
						// Sets the session date format so the yyyy-MM-dd string passed to the
						// procedure is read as a date.
						pStmt = con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
						pStmt.execute();
						callStmt.setString(2, startDate);
						callStmt.setString(3, selApp);
						callStmt.execute();
						rs = (ResultSet) callStmt.getObject(1);
						ConnectionManager.doCleanup(pStmt, " of Views Summary");
						pStmt = null;
					} else if ("DB2".equalsIgnoreCase(dbType)) {
						callStmt.setString(1, startDate);
						callStmt.setString(2, selApp);
						callStmt.execute();
						rs = callStmt.getResultSet();
					} 
					else if ("SQLServer".equalsIgnoreCase(dbType)) {
						// For SQL Server the name is queried as a table-valued function through a
						// plain statement, and callStmt is not executed.
						pStmt = con.prepareStatement("select * from "+ds+"."+proc+" (?,?)");
						pStmt.setString(1, startDate);
						pStmt.setString(2, selApp);
						rs = pStmt.executeQuery();
						
					} else {
						// Any type not matched above, MySql included, binds by the named
						// parameters datearg and apparg.
						callStmt.setString("datearg", startDate);
						callStmt.setString("apparg", selApp);
						callStmt.execute();
						rs = callStmt.getResultSet();
						
					}

					
					if (null != rs) {
						// This is executed only for the first iteration. The column names in the DTO
						// and the Rows are only filled by the Service Ids and the Metric Name
						if (!collectServiceIds) {
							dto = new ResultDto();
							dto.addColumn2Header("Home Menu");
							dto.addColumn2Header("Mobile Menu");
							dto.addColumn2Header("Event");
						}
						// The Column name in the DTO is populated for every iteration depending upon the
						// Report Mode.
						String headerCol = "";
						if (reportMode.equals("Yearly")) {
							// Calendar months start at 0, so adding 1 gives 1 for January.
							headerCol = Utility.getMonthName(dateStr.get(Calendar.MONTH) + 1);
						} else if (reportMode.equals("Monthly")) {
							headerCol = String.valueOf(dateStr.get(Calendar.DATE));
						} else {
							headerCol = startDate;
						}
						dto.addColumn2Header(headerCol);

						while (rs.next()) {
							// Populating the Rows with App Ids in the First Column if not done previously
							if (!collectServiceIds) {
								Row rowObj = new Row();
								for (int j = 3; j < 6; j++) {
									Column colObj = new Column();
									// SQL NULL labels are shown as "-".
									colObj.setColumnValue((rs.getString(j) == null) ? "-" : rs.getString(j));
									rowObj.addColumn(colObj);
								}
								dto.addRow(rowObj);
							}

							try {
								// Counts are matched to label rows only by position, so each
								// date's result must return the same rows in the same order as the
								// first one; rowIndex goes back to 0 after each result.
								Row rowObj = dto.getRow(rowIndex);
								if (rowObj != null) {
									Column count = new Column();
									// getLong returns 0 for SQL NULL, so getBigDecimal is used to
									// detect null first. Both paths yield "0" for an empty count.
									if (rs.getBigDecimal(selectResultCount) != null) {
										views = rs.getLong(selectResultCount);
										count.setColumnValue(views.toString());
									} else {
										count.setColumnValue("0");
									}
									rowObj.addColumn(count);
								}
								rowIndex++;
							} catch (Exception e) {
								logger.error("Error while filtering the serviceID : " + e.getMessage());
								throw e;
							}
						
						}
						// should be set true only when populating the DTO first time.
						// Or else duplicate rows will be created.
						if (!collectServiceIds) {
							collectServiceIds = true;
						}
						rowIndex = 0;
					}
				} catch (SQLException e) {
					logger.info("getViews|Input[ReportMode=" + reportMode + ",StartDate=" + sDate + ",EndDate=" + eDate
							+ ",App=" + selApp + ",AppType=" + selAppType + "]|Result:Response=Failure-SQLException,Code="
							+ 13011);
					logger.error("getViews|Exception Message:" + DBErrorCodes.getErrorMesage(13011), e);
					throw new ReportingException(DBErrorCodes.getErrorMesage(13011) + ":" + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					throw new ReportingException(DBErrorCodes.getErrorMesage(13011) + ":" + e.getMessage());
				} finally {
					// Statement resources are released after every date, while the connection
					// stays open until the outer finally block.
					ConnectionManager.doCleanup(rs, " of Views Summary");
					ConnectionManager.doCleanup(callStmt, " of Views Summary");
					ConnectionManager.doCleanup(pStmt, " of Views Summary");
				}
				if ("Yearly".equalsIgnoreCase(reportMode)) {
					if (logger.isDebugEnabled()) {
						logger.debug("====Month===" + dateStr.get(Calendar.MONTH));
					}
					if (dateStr.get(Calendar.MONTH) == Calendar.DECEMBER) { // December, followed by January of the next year
						dateStr.add(Calendar.MONTH, 1);
					} else {
						dateStr.add(Calendar.MONTH, 1);
					}
				} else {
					dateStr.add(Calendar.DATE, 1);
				}
				// The statements bind this string rather than the Calendar, so it must be
				// re-formatted after each step.
				startDate = formatter.format(dateStr.getTime());
			}
		} catch (UnableToGetConnectionException e) {
			logger.error("getViews|Could not get DB Connection:", e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13000) + ":" + e.getMessage());
		} catch (ReportingException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionManager.doCleanup(con, " of Views Summary");
		}
		
		if(proc.indexOf("THIN")<0 && dto != null){
			ResultDto dtoTmp 						= new ResultDto();
			dtoTmp.setColumnHeader(dto.getColumnHeader());
			for (Row rowIter : dto.getRows()) {
				// days as ColumnHeaders and services as rows 

				List<Column> columns 		= rowIter.getColumnList();
				
				int it = 0;
				for (Column colIter : columns) {
					// only the second column is checked against the associated services
					if(it==1){
						if(isAssociateServiceId(colIter.getColumnValue())){
							// The same Row objects move into dtoTmp, and the header is carried
							// over unchanged.
							dtoTmp.addRow(rowIter);
						}
					break;
					}
					it++;
					}
				}	
			dto = dtoTmp;
			
		}
		
		List<Row> rows 					= (dto == null) ? null : dto.getRows();

		if (dto != null) {

			// "Total" is added to the header before the row totals are appended, so it lines up
			// with them.
			dto.addColumn2Header("Total");
			if (rows != null && rows.size() > 0) {
				long rowSum = 0;
				// total of each row
				List<Column> rowTotalColumns = new ArrayList<Column>();
				for (Row rowIter : rows) {

					List<Column> columns = rowIter.getColumnList();
					Column rowTotalCol = new Column();
					for (Column colIter : columns.subList(3, columns.size())) {

							// The three label columns are skipped, and isNumeric accepts digits only,
							// so "-", empty, negative and decimal cells are skipped too.
							// Example: labels then 5 and 7 give 12.
							if (StringUtils.isNotEmpty(colIter.getColumnValue()) && StringUtils.isNumeric(colIter.getColumnValue())) {
							rowSum = rowSum + Long.parseLong(colIter.getColumnValue());
						}
					}

					rowTotalCol.setColumnValue(rowSum + "");
					rowTotalColumns.add(rowTotalCol);
					rowSum = 0;
				}

				/* Adding total of all rows in last column in each row */
				for (int i = 0; i < rowTotalColumns.size(); i++) {
					// Appended before the column pass below, so that pass also sums this column,
					// and the last cell of the Total row becomes the grand total.
					dto.getRow(i).addColumn(rowTotalColumns.get(i));
				}

				/* Creating a new row which will contain total of all columns */
				// Add the result to last row in the list
				// holds sum of each column
				List<String> colTotalColumns = new ArrayList<String>();
				for (Row row : dto.getRows()) {
					List<Column> colList = row.getColumnList();
					for (int i = 0; i < colList.size(); i++) {
						String val;
							if (StringUtils.isNotEmpty(colList.get(i).getColumnValue()) && StringUtils.isNumeric(colList.get(i).getColumnValue())) {
							// The first row sets each column's start value; a non-numeric first
							// value sets "-", which a later count replaces. Example: counts 5 and
							// 1 in the same column give "6".
							if (i >= colTotalColumns.size()) {

								colTotalColumns.add(colList.get(i).getColumnValue());
							} else {
								val = ((StringUtils.isNumeric(colTotalColumns.get(i)) ? Long.parseLong(colTotalColumns.get(i)) : 0)
										+ Long.parseLong(colList.get(i).getColumnValue()))
										+ "";
								colTotalColumns.set(i, val);
							}
						} else {
							if (i >= colTotalColumns.size()) {
								colTotalColumns.add("-");
							}
						}
					}
				}
				// Index 0 is a label column, so its "-" is replaced by the row caption.
				colTotalColumns.set(0, "Total");

				Row colTotalRow = new Row();
				for (String curColTotal : colTotalColumns) {
					Column col = new Column();
					col.setColumnValue(curColTotal);
					colTotalRow.addColumn(col);
				}
				dto.addRow(colTotalRow);

			}
			logger.debug("getViews|======Final DTO=====" + dto);
			logger.info("getViews|Input[ReportMode=" + reportMode + ",StartDate=" + sDate + ",EndDate=" + eDate + ",App="
					+ selApp + ",AppType=" + selAppType + "]|Result:Response=Success");
		}
		
		return dto;
	}
	
	public static void dynamicQueryForSname(String selApp ,String proc,String selAppType) throws UnableToGetConnectionException, ReportingException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Connection con = null;

		try {
			con = ConnectionManager.getConnectionFromDS();
			// The table names and the SPA clause are substituted as text, while the app id and
			// rcid are bound as parameters.
			String query = new String("SELECT distinct y.app_id, y.service_id, x.sid, x.menuname, x.sdispname,x.eventname  FROM :fromTable x JOIN :jointable y on x.servicename = y.service_id  where y.app_id=:apparg :spaSpecific order by y.app_id");
            // The property key is the procedure name itself.
            String summaryTable = ConfigUtility.getProperty(proc);
            logger.info("Summary table for dynamicQueryForSname: "+summaryTable);
            query = query.replace(":jointable", ConfigUtility.getProperty("reportsdbSchemaName")+"."+summaryTable).replace(":fromTable", ConfigUtility.getProperty("reportsdbSchemaName")+".snametable ");
              
			query = query.replace(":apparg", "?");
			// Tables whose name contains "spa" get an rcid filter, bound as parameter 2 to the
			// lower-cased app type.
			boolean spaSpecific = summaryTable.indexOf("spa")>=0;
			if(spaSpecific){
				query = query.replace(":spaSpecific", "and y.rcid= ?");
			}
			else
				query = query.replace(":spaSpecific", "");

			pStmt = con.prepareStatement(query);
			pStmt.setString(1, selApp);
			if(spaSpecific){
				pStmt.setString(2, selAppType.toLowerCase());
			}

			logger.info("Query dynamicQueryForSname:"+ query);

			rs = pStmt.executeQuery();
			//this list object is used for filtering the report rows by associated services
            listOfObject.set(resultSetToArrayList(rs));


		} catch (SQLException e) {
			logger.error("getStartDt|SQLException Msg:" + DBErrorCodes.getErrorMesage(13003), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13003)
					+ " To Fetch App Start Date:" + e.getMessage());
		} finally {
			ConnectionManager.doCleanup(pStmt, " of Get App Start Date");
			ConnectionManager.doCleanup(rs, " of Get App Start Date");
			ConnectionManager.doCleanup(con, " of Get App Start Date");
		}

		
	}

	/**
	 * Requires dynamicQueryForSname to have run first. The match is linear and case-insensitive
	 * against the sdispname of every loaded row.
	 */
	public static boolean isAssociateServiceId(String srvId){
		
		for (HashMap<String,Object> hashMap : listOfObject.get()) {
           
          Object object =  hashMap.get("sdispname");
           if(object != null && srvId.equalsIgnoreCase(object.toString()))
           {
        	   return true;
           }
          
		}
		return false;
		
	}
	
	public static List<HashMap<String, Object>> resultSetToArrayList(ResultSet rs) throws SQLException{
		ResultSetMetaData md = rs.getMetaData();
		int columns = md.getColumnCount();
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		while (rs.next()){
			HashMap<String,Object> row = new HashMap<String, Object>(columns);
			for(int i=1; i<=columns; ++i){           
				// Keys are lower-cased so that lookups such as "sdispname" do not depend on the
				// driver's case.
				row.put(md.getColumnName(i).toLowerCase(),rs.getObject(i));
			}
			list.add(row);
		}

		return list;
	}
	/**
	 * To Obtain the start date of Data Collection for the App in the current DB.
	 * 
	 * @param ds - The DS through which to obtain the connection
	 * @return StartDate - The first date when data has been collected in the DB. Empty if no start date is obtained from the DB
	 * @throws ReportingException 
	 * @throws UnableToGetConnectionException 
	 */
	public static String getStartDt(String ds) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		
		String returnDt = "";
		ResultSet rs = null;
		Connection con = null;
		try {
			con = ConnectionManager.getConnectionFromDS();
			pStmt = con.prepareStatement("select startDate from "+ConfigUtility.getProperty("adminSchemaName") +".application where DBname=?");

			pStmt.setString(1, ds);
			rs = pStmt.executeQuery();
			if (null != rs) 
			{
				// If several rows match, the last one wins. The result stays "" when none match.
				while(rs.next()) {
					returnDt = rs.getString(1);
				}
			}
			logger.info("getStartDt|Input[DataBaseName=" + ds + "]|Output=" + returnDt + "|Result=Success");
		} catch(SQLException e) {
			logger.info("getStartDt|Input[DataBaseName=" + ds + "]|Output=" + "|Result=Failure-SQLException,Code=" + 13003);
			logger.error("getStartDt|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch App Start Date:"+e.getMessage());
		} finally {
			ConnectionManager.doCleanup(pStmt, " of Get App Start Date");
			ConnectionManager.doCleanup(rs, " of Get App Start Date");
			ConnectionManager.doCleanup(con, " of Get App Start Date");
		}
		return returnDt;
	}
}
