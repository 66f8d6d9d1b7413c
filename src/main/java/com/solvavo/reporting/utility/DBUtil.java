/*
 * Runs single-row lookups against the application table in the admin schema, and builds the inputs
 * and call text for report stored procedures. Each query method borrows a connection and prepares
 * a statement whose table name is prefixed with the adminSchemaName property. It reads the result,
 * then closes the statement, the result set and the connection in finally. SQL errors become
 * ReportingException. formProcedureCallString combines a stored procedure name from
 * AppTypeStoredProcDAO with the database-specific call syntax kept by ConfigUtility.
 */
package com.solvavo.reporting.utility;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dao.AppTypeStoredProcDAO;
import com.solvavo.reporting.dao.ConnectionManager;
import com.solvavo.reporting.dto.ApplicationDTO;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class DBUtil {
	/**
	 * Log output goes to the ConnectionManager logger category, not to one named after this class.
	 */
	private static final Logger logger = Logger.getLogger(ConnectionManager.class);
	
	
	/**
	 *  Fetching the start date for the database name
	 * @param ds database name of the application
	 * @return Start date
	 */
	 public static String getStartDt(String ds) throws UnableToGetConnectionException, ReportingException {

	        PreparedStatement pStmt = null;
	        String returnDt = "";
	        ResultSet rs = null;
	        Connection con = null;

	        try {
	        // Connections here come from ConnectionManager, while getApplicationDetails uses
	        // DBConnectionUtil.
	        con = ConnectionManager.getConnectionFromDS();
	            pStmt = con.prepareStatement("select startDate from " + ConfigUtility.getProperty("adminSchemaName") +
	                    ".application where DBname=?");
	            pStmt.setString(1, ds);
	            rs = pStmt.executeQuery();

	            if (rs != null) {
	                // Each row overwrites returnDt, so with several matching rows the last one
	                // wins. With no rows, the method returns the initial value.
	                while (rs.next()) {
	                    returnDt = rs.getString(1);
	                }
	            }
                logger.info("getStartDt|Input[DataBaseName=" + ds + 
                "]|Output=" + returnDt + 
                "|Result=Success");
	        } catch (SQLException e) {
	        	logger.info("getStartDt|Input[DataBaseName=" + ds + 
                "]|Output=" + 
                "|Result=Failure-SQLException,Code="+13003);
            logger.error("getStartDt|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),e); 

                
	            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch App Start Date:"+e.getMessage());
	        } finally {
	            ConnectionManager.doCleanup(pStmt, " of Get App Start Date");
	            ConnectionManager.doCleanup(rs, " of Get App Start Date");
	            ConnectionManager.doCleanup(con, " of Get App Start Date");


	        }
	        return returnDt;
	    }
	 
	 
	 /**
	  * Only startDt becomes a stored-procedure input, under the key datearg. endDt is kept on the
	  * NavigationData alone, and the out-parameter map starts empty. LinkedHashMap keeps keys in
	  * insertion order when iterated.
	  */
	 public static NavigationData constructDBInput(String selApp,
             String selAppType, String reportMode, String reportName,
             String startDt, String endDt) {

      
      NavigationData input = new NavigationData();
      input.setApplication(selApp);
      input.setApplicationType(selAppType);
      input.setReportMode(reportMode);
      input.setReportName(reportName);
      input.setStartDate(startDt);
      input.setEndDate(endDt);
      LinkedHashMap<String, Object> inParamsMap = new LinkedHashMap<String, Object>();
      LinkedHashMap<String, Object> outParamsMap = new LinkedHashMap<String, Object>();
     
      inParamsMap.put("datearg", startDt);

      input.setInParamsMap(inParamsMap);
      input.setOutParamsMap(outParamsMap);
      return input;
}
	 
	 
	 /**
		 * 
		 * @param application
		 * @return
		 * @throws UnableToGetConnectionException
		 * @throws ReportingException 
		 */
		public static ApplicationDTO  getApplicationDetails(String application)  throws UnableToGetConnectionException, ReportingException{
			
			ApplicationDTO appDto = null;
			PreparedStatement pStmt = null;
			ResultSet rs = null;
			// Obtained before the try, so a connection failure propagates as
			// UnableToGetConnectionException without entering the finally block.
			Connection con = DBConnectionUtil.getConnectionFromDS();
			try {
				pStmt = con.prepareStatement("SELECT appid,dbname,startdate FROM " + ConfigUtility.getProperty("adminSchemaName") +".application where appdispval=?");
				logger.info("Fetching Reporting Schema Name for Application="+application);
				pStmt.setString(1, application);
				rs = pStmt.executeQuery();
				// Only the first matching row is used. When no row matches, the method returns
				// null rather than an empty DTO.
				if (rs.next()) {
					String id = rs.getString(1);
					String schemaName = rs.getString(2);
					String startDate = rs.getString(3);
					appDto = new ApplicationDTO();
					appDto.setId(id);
					appDto.setName(application);
					appDto.setSchemaName(schemaName);
					appDto.setStartDate(startDate);
					logger.info("getSchemaNameAndStartDate|Input[AppName="+application+"]|Output[Schema="+schemaName+",StartDate="+startDate+"]|Result=Success");
					
				} 
			} catch (SQLException e) {
				logger.error("getSchemaNameAndStartDate|Input[AppName="+application+"]|Result=Failure-SQLException,Code="+13002); 
	            logger.error("getSchemaNameAndStartDate|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),e); 
	            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch Reporting Schema and Start Date:"+e.getMessage());
				
			} finally {
				DBConnectionUtil.doCleanup(pStmt, " of Get Reporting Schema and Start Date for App");
				DBConnectionUtil.doCleanup(rs, " of Get Reporting Schema and Start Date for App");
				DBConnectionUtil.doCleanup(con, " of Get Reporting Schema and Start Date for App");

			}
			return appDto;
			
		}
		
		/**
		 * 
		 * @param appType
		 * @param reportName
		 * @param reportMode
		 * @return DBProcedureCall Syntax
		 * @throws UnableToGetConnectionException
		 * @throws ReportingException
		 */
		
		public static String formProcedureCallString(String appType,String reportName,String reportMode,String schemaName) throws UnableToGetConnectionException,ReportingException
		{
			// The DAO lookup runs before the syntax check, so a missing syntax is reported only
			// after this call succeeds.
			String proc = AppTypeStoredProcDAO.getStoredProc(appType, reportName, reportMode);
			String procedureCallString = ConfigUtility.getDbSpecificProcedureCallSyntax();
			String dbType = DBConnectionUtil.getDbType();
			if(procedureCallString==null)
				throw new ReportingException(DBErrorCodes.getErrorMesage(13015)+" for["+appType+","+reportName+reportMode+"]");
			// Every ${procedureName} placeholder becomes schema.procedure. For example, with
			// schemaName rpt, proc daily and a syntax of {call ${procedureName}(?)}, the result is
			// {call rpt.daily(?)}.
			procedureCallString = procedureCallString.replace("${procedureName}", schemaName+"."+proc);
			// For SQLServer, the configured syntax must still be non-null but is then ignored, and
			// just schema.procedure is returned, e.g. rpt.daily.
			if(dbType.equalsIgnoreCase("SQLServer"))
				return schemaName+"."+proc;
			return procedureCallString;
			
		}
		
}
