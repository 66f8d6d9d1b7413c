/*
 * Builds download reports for one application from that application's own database schema. There
 * are two reports: a summary grid of success and failure counts per platform and per period, and a
 * detailed row-by-row listing. Both report methods resolve the schema name, move the requested
 * start forward to the application's start date read by getStartDt, and then step from that start
 * to the end date, making one database call per step. The summary path calls a stored procedure
 * chosen by application type, report name and mode, and accumulates "success,failure" string pairs
 * through calculateSum before calculateGrandSum folds them into single numbers. The detailed path
 * runs a plain query per day and turns each record into a Row of Column cells; SQL and
 * date-parsing failures surface as ReportingException, and statements, result sets and connections
 * are passed to doCleanup in finally blocks.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.ReportConstants;
import com.solvavo.reporting.dto.DetailedDownloadDTO;
import com.solvavo.reporting.dto.SummaryDownloadDTO;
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
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * All members are static and get their connections, database type and cleanup through
 * getConnectionFromDS, getDbType and doCleanup from ConnectionManager.
 */
public class DownloadDAO extends ConnectionManager {
	private static final Logger logger = Logger.getLogger(DownloadDAO.class);
	
	/**
	 * Returns a SummaryDownloadDTO whose data maps each platform to cells keyed by period, each
	 * cell a "success,failure" pair, plus a "zzz" totals row and "Total" and "Grand Total"
	 * columns. The period key is the formatted date in Daily mode, the logday value in Monthly
	 * mode and the logmonth value in Yearly mode. It throws ReportingException when no stored
	 * procedure is registered, on SQL errors (code 13011) and on an unparseable app start date.
	 */
	public static SummaryDownloadDTO getDownloadSummary(Date sDate, Date eDate,String selApp,String selAppType,String reportMode,String reportName,int numDays) throws UnableToGetConnectionException, ReportingException{
		// The same year-month-day pattern parses the stored app start date and formats every
		// period start sent to the procedure.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement pStmt = null;
	    String ds = "";
		CallableStatement callStmt=null;
		Connection con=null;
		ResultSet rs=null;
		SummaryDownloadDTO summaryDto=null;
		Map<String,String> rowSum=new HashMap<String,String>(); //Row total per platform as "success,failure"
		Map<String,String> columnSum=new HashMap<String,String>(); //Column total per date column as "success,failure"
		// Filled only at the end by calculateGrandSum, with one combined success-plus-failure
		// number per row key.
		Map<String,String> grandTotal = new HashMap<String,String>();
		try{
			con=getConnectionFromDS();
			String previous="";String current = "";
			// The schema name prefixes the procedure name and is also the key for the start-date
			// lookup.
			ds=ApplicationDAO.getDBNameForApp(selApp);
			// The procedure depends on all three of type, report name and mode, so a missing
			// mapping fails the call before any procedure runs.
			String proc=AppTypeStoredProcDAO.getStoredProc(selAppType,reportName,reportMode);
			if(proc==null){
				logger.error("getDownloadSummary|Stored Procedure does not exist for ["+selAppType+","+reportName+reportMode+"]");	
				throw new ReportingException(DBErrorCodes.getErrorMesage(13015)+" for["+selAppType+","+reportName+reportMode+"]");
			}
			Calendar dateStr=Calendar.getInstance();
			dateStr.setTime(sDate);
			Calendar dateEnd=Calendar.getInstance();
			dateEnd.setTime(eDate);
			Calendar dbStartDt = Calendar.getInstance();
			// The requested start is moved forward to the app's own start date. If that lookup
			// finds no row it returns "", and the parse fails as a ReportingException.
			dbStartDt.setTime(formatter.parse(getStartDt(ds)));
			// Moving the start replaces the Calendar object itself, so the loop walks from the app
			// start; sDate is reassigned only for the log lines below.
			if(dbStartDt.compareTo(dateStr)>0){
				dateStr=dbStartDt;
				sDate=dbStartDt.getTime();
			}
			String startDate=formatter.format(dateStr.getTime());
			
			summaryDto=new SummaryDownloadDTO();

			ArrayList<String> columnHeader=new ArrayList<String>();
			columnHeader.add("Platform");
			
			// The template carries ${procedureName} and ${InParams} placeholders, which become
			// schema.procedure and two bind markers, for example "appdb" and "sp_x" give
			// "appdb.sp_x".
			String procedureCallString = ConfigUtility.getDbSpecificProcedureCallSyntax();
		    if(procedureCallString==null || "".equals(procedureCallString)){
		    	procedureCallString = ReportConstants.DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX;
		    }
		    procedureCallString = procedureCallString.replace("${procedureName}", ds+"."+proc);
			procedureCallString = procedureCallString.replace("${InParams}", "?,?");
			logger.debug("Procedure String======="+procedureCallString);
			callStmt=con.prepareCall(procedureCallString);
			long startTime=0,endTime=0;
			String dbType = getDbType();
			// Inputs are bound again for every period inside the loop, but the Oracle cursor OUT
			// registration on index 1 happens only here, so it must stay before the first execute.
			if("Oracle".equalsIgnoreCase(dbType)){
		    	callStmt.registerOutParameter(1, -10); //Oracle cursor type
		    	callStmt.setString(2, startDate);//datearg
				callStmt.setString(3, selApp); //apparg
		    }else if("DB2".equalsIgnoreCase(dbType)){
		    	callStmt.setString(2, startDate);//datearg
				callStmt.setString(3, selApp); //apparg
		    } else if("MySql".equalsIgnoreCase(dbType)){
		    	callStmt.setString("datearg",startDate);
				callStmt.setString("apparg",selApp);
		    }else{
		    	callStmt.setString(2, startDate);//datearg
				callStmt.setString(3, selApp); //apparg
		    }
			
			startTime=System.currentTimeMillis();
			// The end date is inclusive, and each pass runs the procedure once for the period that
			// starts at dateStr.
			while(dateStr.compareTo(dateEnd)<=0){
				logger.debug("Processing date="+startDate);
				if("Oracle".equalsIgnoreCase(dbType)){
					try{
						// The session date format is set before every execution so date strings
						// are read as yyyy-mm-dd; the statement is then closed and nulled so the
						// finally block does not act on it again.
						pStmt=con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
						pStmt.execute();
						callStmt.setString(2, startDate);
						callStmt.setString(3, selApp);
						callStmt.execute();
						// Oracle returns the rows as a cursor through OUT parameter 1 rather than
						// as a plain result set.
						rs = (ResultSet)callStmt.getObject(1);
						doCleanup(pStmt," of getDownloadSummary");
						pStmt=null;
					}catch(SQLException sqle){
						logger.error("getDownloadSummary|SQLException while trying to format Date for Oracle SQL Query",sqle);
						throw sqle;
					}
				}else{
				    // Every other database type binds by parameter name here and reads the
				    // procedure's first result set.
				    callStmt.setString("datearg", startDate);
					callStmt.setString("apparg", selApp);
					callStmt.execute();
					rs = callStmt.getResultSet();
				}
			    if(rs!=null){
					String columnindex=startDate;
					// Resetting previous for each call lets the first row of every period open a
					// new header.
					previous = "";
					current = "";
					while(rs.next()){
						columnindex=startDate;
						if("Monthly".equalsIgnoreCase(reportMode)){
							columnindex=rs.getString("logday");
						}else if("Yearly".equalsIgnoreCase(reportMode)){
							columnindex=rs.getString("logmonth");
						}
						current=columnindex;
						// A header is added each time the key differs from the previous row of the
						// same call, so keys A,A,B add headers A and B, while A,B,A would add A, B
						// and A again.
						if(previous!=null && current !=null && !previous.equalsIgnoreCase(current))
						{
							logger.debug("previous=="+previous+"|current==="+current);
							previous=current;
							if(reportMode.equals("Yearly")){
								columnHeader.add(columnindex);
							}else if(reportMode.equals("Monthly")){
								columnHeader.add(columnindex);
							}else{
								columnHeader.add(startDate);
							}
						}
						// Null counts become "0" so that the later Long parsing in the sums does
						// not fail.
						String successCount=(rs.getString("successcount")==null)?"0":rs.getString("successcount");
						String failureCount=(rs.getString("failurecount")==null)?"0":rs.getString("failurecount");
						String platform=rs.getString("platform");
						// Rows with a null platform get no cell but still add to the column sum,
						// and to the row sum under a null key.
						if(platform!=null){
							logger.debug("Inserting Data......Platform="+platform+"|column="+columnindex+"|summary="+successCount+"(S),"+failureCount+"(F)");
							summaryDto.addColumnData(platform,columnindex, successCount+","+failureCount);
						}
						// Both sums use the same pair format; a column holding "4,1" plus counts 2
						// and 3 becomes "6,4".
						calculateSum(columnSum,columnindex,successCount,failureCount); //column sum
						calculateSum(rowSum,platform,successCount,failureCount); //row sum
					}
					doCleanup(rs," of getDownloadSummary");
			    }
			    // Only Yearly, Monthly and Daily move dateStr forward, by one year, one month or
			    // one day; Calendar itself rolls a month step past December into the next year.
			    if("Yearly".equalsIgnoreCase(reportMode)){
					dateStr.add(Calendar.YEAR, 1);
				}else if("Monthly".equalsIgnoreCase(reportMode)){
					if(dateStr.get(Calendar.MONTH)==Calendar.DECEMBER){ // December, followed by January of the next year
						dateStr.add(Calendar.MONTH, 1);
					}else{
						dateStr.add(Calendar.MONTH, 1);
					}
				}else if("Daily".equalsIgnoreCase(reportMode)){
					dateStr.add(Calendar.DATE, 1);
				}
				// The reformatted start feeds the next call and serves as the Daily header and
				// key.
				startDate=formatter.format(dateStr.getTime());
			}
			endTime=System.currentTimeMillis();
			logger.debug("============DB Execution time==="+(endTime-startTime));
			logger.debug("ColumnSum here==="+columnSum);
			logger.debug("Row Sum here==="+rowSum);
			// These two trailing headers line up with the columns that addColumn attaches after
			// the loop.
			columnHeader.add("Total");
			columnHeader.add("Grand Total");
			summaryDto.setColumnHeader(columnHeader);
			Set<String> keySet=rowSum.keySet();
			String finalSum="",platformSum="";
			String[]platformSumTokens=null,finalSumTokens=null;
			long successSum=0;
			long failureSum=0;
			startTime=System.currentTimeMillis();
			// Adds every row total into one pair: row sums "5,1" and "3,2" give "8,3". The first
			// non-null entry is copied as it is and later ones are parsed and added; with no data
			// rows finalSum stays empty.
			for(String platform:keySet){
				platformSum=rowSum.get(platform);
				if(platformSum!=null){
					platformSumTokens=platformSum.split(",");
					if(finalSum.length()>0){
						finalSumTokens=finalSum.split(",");
						successSum=0;
						failureSum=0;
						successSum=Long.parseLong(finalSumTokens[0])+Long.parseLong(platformSumTokens[0]);
						failureSum=Long.parseLong(finalSumTokens[1])+Long.parseLong(platformSumTokens[1]);
						finalSum=successSum+","+failureSum;
					}else{
						finalSum=platformSumTokens[0]+","+platformSumTokens[1]; 
					}
				}
			}
			endTime=System.currentTimeMillis();
			logger.debug("==============='Total' Calculation time==="+(endTime-startTime));
			// The same overall pair goes into the totals row as its "Total" cell and into the row
			// sums under "zzz", so the corner of the totals row and the totals column agree.
			columnSum.put("Total",finalSum);
			rowSum.put("zzz",finalSum);
			logger.debug("=================ColSum final=========="+columnSum);
			summaryDto.addRow("zzz",columnSum);
			
			// It runs after "zzz" was added, so the Grand Total column also gets a corner value;
			// "8,3" becomes "11".
			calculateGrandSum(rowSum,grandTotal);
			summaryDto.addColumn("Total",rowSum);
			summaryDto.addColumn("Grand Total", grandTotal);
			Map<String,Map<String,String>> data = summaryDto.getData();
			Set<String> s = data.keySet();
			logger.debug("*******Download Summary Complete Data*******");
			for(String s1:s){
				logger.debug(s1+"="+data.get(s1));
			}
			logger.info("getDownloadSummary|Input[ReportName="+reportName+",ReportMode="+reportMode+",StartDate="+sDate+",EndDate="+eDate+",App="+selApp+",AppType="+ selAppType+"]|Result:Response=Success");
		}catch(SQLException e){
			logger.info("getDownloadSummary|Input[ReportName="+reportName+",ReportMode="+reportMode+",StartDate="+sDate+",EndDate="+eDate+",App="+selApp+",AppType="+ selAppType+
					"]|Result:Response=Failure-SQLException,Code="+13011);
			logger.error("getDownloadSummary|Exception Message:"+DBErrorCodes.getErrorMesage(13011),e);
			// The wrapped message joins the text for code 13011 with the driver's own message.
			throw new ReportingException(DBErrorCodes.getErrorMesage(13011)+":"+e.getMessage());
		} catch (ParseException e) {
			logger.error("getDownloadSummary|Parse Exception while parsing Date(s):"+e.getMessage());
			throw new ReportingException("Exception while parsing Dates");
		}finally{
			// The result set is also closed inside the loop after each period; this block covers
			// an exception raised partway through.
			doCleanup(callStmt," of getDownloadSummary");
			doCleanup(pStmt," of getDownloadSummary");
			doCleanup(con," of getDownloadSummary");
			doCleanup(rs," of getDownloadSummary");
		}
		
		return summaryDto;
	}

	/**
	 * Writes into destMap, under each key of inputMap, the sum of the two halves of its
	 * "success,failure" value, for example "8,3" becomes "11". A null or empty value becomes "",
	 * and non-numeric halves throw NumberFormatException.
	 */
	public static void calculateGrandSum(Map<String, String> inputMap,
			Map<String, String> destMap) {
		Set<String> keySet = inputMap.keySet();
		for(String row : keySet){
			String sum = inputMap.get(row);
			String grandSum = "";
			if(sum!=null && !"".equals(sum)){
				long success = Long.parseLong(sum.split(",")[0]);
				long failure = Long.parseLong(sum.split(",")[1]);
				grandSum = (success+failure)+"";
			}
			destMap.put(row,grandSum);
		}
		logger.debug("============GrandTotal==========="+destMap);
	}
	
	/**
	 * Adds one count pair into the "success,failure" pair stored under columnindex. The first pair
	 * for a key is stored unparsed, such as "2,3"; after that, "4,1" plus 2 and 3 becomes "6,4".
	 * If either count is null, or the stored value does not split into exactly two parts, the map
	 * is left unchanged. Non-numeric counts throw NumberFormatException.
	 */
	public static void calculateSum(Map<String, String> columnSum,String columnindex,String successCount,String failureCount){
		String prevSum=columnSum.get(columnindex);
		String prevSuccessSum="";String prevFailureSum="";
		Long successSum=0L,failureSum=0L;
		String sum="";
		String[] sums=null;
		if(prevSum==null){
			if(successCount!=null && failureCount !=null){
				sum=successCount+","+failureCount;
			}
			
		}else{
			sums=prevSum.split(",");
			if(sums.length==2){
				prevSuccessSum=sums[0];
				prevFailureSum=sums[1];
				if(successCount!=null && failureCount !=null){
					successSum=Long.parseLong(prevSuccessSum)+Long.parseLong(successCount);
					failureSum=Long.parseLong(prevFailureSum)+Long.parseLong(failureCount);
					sum=successSum+","+failureSum;
				}
			}
		}
		// An empty sum means no new pair was built, so any earlier value is kept.
		if(sum.length()>0){
			columnSum.put(columnindex, sum);
		}
		logger.debug("DownloadDAO|calculateSum"+"|column="+columnindex+"|success="+successCount+"|Failure="+failureCount);
	}
	
	/**
	 * Returns a DetailedDownloadDTO with a "Date" header followed by the chosen columns, and one
	 * Row per matching downloadsummary record for each day from the clamped start to the end date.
	 * A filter of "Success" keeps result=1, "Failure" keeps result=0, and anything else, including
	 * null, keeps all results. Unparseable input dates or app start date, and SQL errors (code
	 * 13011), raise ReportingException.
	 */
	public static DetailedDownloadDTO getDownloadDetailed(NavigationData input,String filter) throws UnableToGetConnectionException, ReportingException{
		
		String selApp=input.getApplication();
		String selAppType=input.getApplicationType();
		String reportMode=input.getReportMode();
		String startDateStr=input.getStartDate();
		String endDateStr=input.getEndDate();
		
		Date sDate = null;
		Date eDate = null;
		try {
			// Input dates are parsed before any connection is opened, so a bad date costs no
			// database work.
			sDate = Utility.formatter.parse(startDateStr);
			eDate = Utility.formatter.parse(endDateStr);
		} catch (ParseException e1) {
			logger.error("Parse Exception while parsing Dates",e1);
			throw new ReportingException("Exception while parsing Dates");
		}

		PreparedStatement pStmt=null,pStmt1=null;
		String ds = "";
		// These names are both the header labels and the result set columns read for each row, and
		// their order sets the cell order.
		List<String> inputColumns=new ArrayList<String>();
		inputColumns.add("platform");
		inputColumns.add("user_agent");
		Connection con=null;

		ResultSet rs=null;
		DetailedDownloadDTO detailedDto=null;
		try{
			con=getConnectionFromDS();
			String previous="";String current = "";
			ds=ApplicationDAO.getDBNameForApp(selApp);
			
			if(filter!=null){
				if(filter.equalsIgnoreCase("Success")){
					// The schema name is spliced into the table name; the four markers are day,
					// month, year and app id, in that order.
					pStmt1=con.prepareStatement("select platform,user_agent,redirecturl,logday,logmonth from "+ds+".downloadsummary where logday=? and logmonth=? and logyear=? and result=1 and app_id=?");
					inputColumns.add("redirecturl");
				}else if(filter.equalsIgnoreCase("Failure")){
					pStmt1=con.prepareStatement("select platform,user_agent,redirecturl,reason,logday,logmonth from "+ds+".downloadsummary where logday=? and logmonth=? and logyear=? and result=0 and app_id=?");
					inputColumns.add("reason");
				}else{
					pStmt1=con.prepareStatement("select platform,user_agent,redirecturl,result,reason,logday,logmonth from "+ds+".downloadsummary where logday=? and logmonth=? and logyear=? and app_id=?");
					inputColumns.add("result");
					inputColumns.add("reason");	
				}
			}else{
				pStmt1=con.prepareStatement("select platform,user_agent,redirecturl,result,reason,logday,logmonth from "+ds+".downloadsummary where logday=? and logmonth=? and logyear=? and app_id=?");
				inputColumns.add("result");
				inputColumns.add("reason");		
			}
			
			Calendar dateStr=Calendar.getInstance();
			dateStr.setTime(sDate);
			Calendar dateEnd=Calendar.getInstance();
			dateEnd.setTime(eDate);
			// Yearly reads day by day up to the end of the last month.
			if("Yearly".equalsIgnoreCase(reportMode)){
				dateEnd.set(Calendar.DATE, dateEnd.getActualMaximum(Calendar.DATE));
			}
			Calendar dbStartDt = Calendar.getInstance();
			// The start is moved forward to the app start date in the same way as in the summary
			// report.
			dbStartDt.setTime(Utility.formatter.parse(getStartDt(ds)));
			if(dbStartDt.compareTo(dateStr)>0){
				dateStr=dbStartDt;
				sDate=dbStartDt.getTime();
			}
			String startDate=Utility.formatter.format(dateStr.getTime());
			detailedDto=new DetailedDownloadDTO();
			// "Date" heads the label cell that opens every row.
			detailedDto.addColumn2Header("Date");
			for(String inputColumn:inputColumns){
				detailedDto.addColumn2Header(inputColumn);
			}
			Column col=null;Row row=null;
			while(dateStr.compareTo(dateEnd)<=0){
				logger.debug("Processing date="+startDate);
				// Unlike the summary report, a failure to set the Oracle date format is only
				// logged and the day is still queried.
				if("Oracle".equalsIgnoreCase(dbType)){
					try{
						pStmt=con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
						pStmt.execute();
						doCleanup(pStmt," of getDownloadDetailed");
						pStmt=null;
					}catch(SQLException sqle){
						logger.error("getDownloadDetailed|SQLException while trying to format Date for Oracle SQL Query");
					}
				}
				
				// Calendar months count from zero, so March, held as 2, is sent as 3.
				pStmt1.setInt(1,dateStr.get(Calendar.DATE));
				pStmt1.setInt(2,dateStr.get(Calendar.MONTH)+1);
				pStmt1.setInt(3,dateStr.get(Calendar.YEAR));

				pStmt1.setString(4,selApp);
				rs=pStmt1.executeQuery();
				if(rs!=null){
					// Because previous is reset for each day, the first row of every day carries a
					// label, even in Yearly mode where consecutive days share a month.
					previous = "";current = "";
					while(rs.next()){
						row=new Row();
						current=startDate;
						if("Monthly".equalsIgnoreCase(reportMode)){
							current=rs.getString("logday");
						}else if("Yearly".equalsIgnoreCase(reportMode)){
							current=rs.getString("logmonth");
						}
						col=new Column();
						col.setColumnName("");
						// Only the first row of a run with the same key gets a label, and later
						// rows get an empty cell. Monthly labels join the formatted logday with
						// the current month's name, Yearly labels name the logmonth, and a null or
						// non-numeric key throws NumberFormatException.
						if(!previous.equalsIgnoreCase(current)){
							logger.debug("previous=="+previous+"|current==="+current);
							previous=current;
							if(reportMode.equals("Yearly")){
								col.setColumnValue(Utility.getMonthName(Integer.parseInt(current)));
							}else if(reportMode.equals("Monthly")){
								col.setColumnValue(Utility.formatColumnHeader(Integer.parseInt(current))+" "+ Utility.getMonthName(dateStr.get(Calendar.MONTH)+1));
							}else{
								col.setColumnValue(startDate);
							}
						}else{
							col.setColumnValue("");
						}
						row.addColumn(col);
					
						// Each selected column becomes one cell, and null values become empty text
						// so every row has the same number of cells.
						for(String column:inputColumns){
							col=new Column();
							col.setColumnName("");
							String colValue=rs.getString(column);
							col.setColumnValue(colValue==null?"":colValue);
							row.addColumn(col);
						}
						detailedDto.addRow(row);
					}
				}
				if("Yearly".equalsIgnoreCase(reportMode)){
					dateStr.add(Calendar.DATE, 1);
				}else if("Monthly".equalsIgnoreCase(reportMode)){
					// Monthly and Yearly modes also step one day, because each query matches a single
					// logday/logmonth/logyear.
					dateStr.add(Calendar.DATE, 1);
				}else if("Daily".equalsIgnoreCase(reportMode)){
					dateStr.add(Calendar.DATE, 1);
				}
				// The new date string is the Daily label and key for the next day's rows.
				startDate=Utility.formatter.format(dateStr.getTime());
			}
			logger.info("getDownloadDetailed|Input[ReportMode="+reportMode+",StartDate="+sDate+",EndDate="+eDate+",App="+selApp+",AppType="+ selAppType+"]|Result:Response=Success");
		}catch(SQLException e){
			logger.info("getDownloadDetailed|Input[ReportMode="+reportMode+",StartDate="+sDate+",EndDate="+eDate+",App="+selApp+",AppType="+ selAppType+
					"]|Result:Response=Failure-SQLException,Code="+13011);
			logger.error("getDownloadDetailed|Exception Message:"+DBErrorCodes.getErrorMesage(13011),e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13011)+":"+e.getMessage());
		} catch (ParseException e) {
			// A bad app start date fails the call as a ReportingException.
			logger.error("getDownloadDetailed|Parse Exception while parsing Date(s):"+e.getMessage());
			throw new ReportingException("Exception while parsing Dates");
		}finally{
			// The per-day result sets are not closed inside the loop; only the last one reaches
			// this cleanup.
			doCleanup(pStmt," of getDownloadDetailed");
			doCleanup(pStmt1," of getDownloadDetailed");
			doCleanup(con," of getDownloadDetailed");
			doCleanup(rs," of getDownloadDetailed");
		}
		return detailedDto;
	}
	
	/**
	 * Reads the startDate text for schema ds from the application table in the schema named by the
	 * adminSchemaName property. It opens and closes its own connection, so a caller that already
	 * holds one uses a second while this runs. SQL errors become a ReportingException with code
	 * 13003.
	 */
	public static String getStartDt(String ds) throws UnableToGetConnectionException, ReportingException{
		PreparedStatement pStmt=null;
		String returnDt="";
		ResultSet rs=null;
		Connection con=null;
		try{
			con=getConnectionFromDS();
			pStmt=con.prepareStatement("select startDate from "+ConfigUtility.getProperty("adminSchemaName")+".application where DBname=?");
			pStmt.setString(1,ds);
			rs=pStmt.executeQuery();
			if(rs!=null){
				// Each row overwrites the previous value, so with several matching rows the last
				// one read is returned.
				while(rs.next()){
					returnDt=rs.getString(1);
				}
			}
			logger.info("getStartDt|Input[DataBaseName="+ds+"]|Output="+returnDt+"|Result=Success");
		}catch(SQLException e){
			logger.info("getStartDt|Input[DataBaseName="+ds+"]|Output=|Result=Failure-SQLException,Code="+13003);
			logger.error("getStartDt|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch App Start Date:"+e.getMessage());
		}finally{
			doCleanup(pStmt," of Get App Start Date");
			doCleanup(rs," of Get App Start Date");
			doCleanup(con," of Get App Start Date");
		}
		return returnDt;
	}
	

}
