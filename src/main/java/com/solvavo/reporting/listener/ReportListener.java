package com.solvavo.reporting.listener;

import com.solvavo.reporting.errorcodes.ConfigErrorCodes;
import com.solvavo.reporting.utility.ConfigUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

/**
 * Application Lifecycle listener implementation class
 * ReportListener
 * 
 * This class checks for availability of All mandatory properties in the application, if not exists - aborts and prints the error
 * 
 * Similarly test the DB Connection for availability 
 * 
 * If there is an error in connecting a datasource through JNDI, then logs an error
 * 
 */
public class ReportListener implements ServletContextListener {

	/**Key for Reports DB JNDI Name*/
	private static final String REPORTS_DB_JNDI_NAME = "konyadminreports.jndi.name";
	/**
	 * When the configured JNDI name equals this value, the lookup uses this constant; otherwise it
	 * uses the configured name.
	 */
	private static final String DEF_DATASOURCE_NAME = "java:comp/env/jdbc/KARDB";
	//Properties that are mandatory in the configuration
	ArrayList<String> propertyList = new ArrayList<String>();
	/**
	 * The order of the adds below is the order in which missing names appear in the startup error
	 * message.
	 */
	public ReportListener() {
        // DB Connection
		propertyList.add(REPORTS_DB_JNDI_NAME);
        // SMTP Server
		propertyList.add("mailHost");
		propertyList.add("mailPort");
		propertyList.add("from");
		propertyList.add("adminId");
		// Menu Header List
		propertyList.add("deviceList");
		propertyList.add("excludeList");
		//DB Type
		propertyList.add("dbType");
    }
    public void contextDestroyed(ServletContextEvent arg0) {
    	
    }
    /**
     * Checks for the All Mandatory Properties
     * If found all properties exists, then checks whether DB is available or not
     * 
     * <ul>
     * 
     * <li>Performs JNDI lookup for the datasource</li>
     * <li>If DataSource Exists, </li>
     * <li>then obtains a Connection from it</li>
     * <li>Executes a Simple DB Query and returns the status</li>
     * <li>In case any of the above fails, then gives out the detailed error</li>
     * <li>Uses the {@link ConfigErrorCodes} for all such errors</li>
     * 
     * </ul>
     * 
     */
    public void contextInitialized(ServletContextEvent scvEvent) {
    	log("Report Listener|Context Initialized");
    	// With a missing mandatory property the DB check is skipped. The listener only logs and
    	// never throws, so the application still starts.
    	if(!allPropertiesExists()){
    		log("ReportLIstener|FATAL|Could Not Initialize Properly...Please add the Above missing Properties");
    		return;
    	} else{
    		log("ReportListener|Validated All Mandatory Properties");
    	}
    	verifyDBConnectionAndTableExistence();
    	log("ReportListener|##########Finished init#########\n\n");
    }
	/**
	 * Verifies DB Connection by running the configured test query
	 * (property "dbConnectionTestQuery").
	 */
	private void verifyDBConnectionAndTableExistence() {
		// Look up the DataSource through JNDI for getting the Connection
		String reportDBJndi = ConfigUtility.getProperty(REPORTS_DB_JNDI_NAME);
		log("ReportListener|Looking up the Reports DataSource "+reportDBJndi);
		InitialContext ctx = null;
		Object obj = null;
		try {
				ctx = new InitialContext();
				if (DEF_DATASOURCE_NAME.equals(reportDBJndi)){
					obj = ctx.lookup(DEF_DATASOURCE_NAME);
				}else{
					obj = ctx.lookup(reportDBJndi);
				}
				
		} catch (NamingException ne) {
				// A failed lookup leaves obj null, so the connection test below is skipped and
				// this log line is the only trace.
				log("ReportListener|ERROR : "+ConfigErrorCodes.getErrorMesage(11004)+":"+ne.getMessage());				
		}
		if( obj != null){
			log("ReportListener|SUCCESSFULLY located the datasource: "+reportDBJndi + " Object " + obj);
			// These are declared outside the try so that finally can release whatever was opened
			// before a failure.
			Connection connection = null; ResultSet rs = null;Statement stmt = null;
			try {
	
						if( obj instanceof DataSource){
							connection = ((DataSource)obj).getConnection();
								
							// Test for DB Connection
							if(connection != null){
								System.out.println(ConfigUtility.getAllProperties());
								String sql =  ConfigUtility.getProperty("dbConnectionTestQuery");
								log("ReportListener|Testing DB Connection : "+sql);			
								stmt = connection.createStatement();
								rs = stmt.executeQuery(sql);
								// Only the first row is checked. An empty result logs nothing, and
								// a failing query lands in the SQLException handler.
								if(rs.next())
									log("ReportListener|Verified DB And Tables Existence Successfully");
							} else
								log("ReportListener|FATAL|Could not get Connection to DB!!|Connection is null");
						} else{
							log("ReportListener|FATAL|JNDI Lookup Resulted in Non DataSource Object!!");
						}
						
			}catch (SQLException sqle) {
				log("ReportListener|ERRROR :"+ConfigErrorCodes.getErrorMesage(11005)+":" + sqle);
			} finally {
				// Release ResultSet, Statement and Connection
									if(rs!=null){
										try{
											rs.close();
											log("ReportListener|Closed RS");
										}catch (SQLException sqle) {
											log("ReportListener|ERROR: " + ConfigErrorCodes.getErrorMesage(11006) + " Result Set:"+ sqle.getMessage());
										}
									}
									if(stmt!=null){
										try{
											stmt.close();
											log("ReportListener|Closed Statment");
										}catch(SQLException sqle){
											log("ReportListener|ERROR: "+ ConfigErrorCodes.getErrorMesage(11006)+" Statment:"+ sqle.getMessage());
										}
									}
									// And Finally connection to the Database
									if( connection!= null){
										try{
											connection.close();
											log("ReportListener|Clsoed DB Connection");
										}catch (SQLException sqle) {
											log("ReportListener|ERROR: "+ ConfigErrorCodes.getErrorMesage(11006)+" Connection:"+ sqle.getMessage());
										}
									}
			}
		}
		
		// The context is closed even when the lookup failed, provided it was created.
		if(ctx != null){
			try{
				ctx.close();
			}catch(NamingException e){
				log("ReportListener|ERROR: Closing Context");
			}
		}
	}
	/**
	 * checks for the availability of all required properties
	 * 
	 * If any of the Mandatory Property is not available then logs the Detailed Error
	 * 
	 * @return boolean depending on whether All properties exists or not
	 */
	private boolean allPropertiesExists(){
		StringBuffer errorMsgBuffer = new StringBuffer("");
		for (String property : propertyList) {
			String propValue = ConfigUtility.getProperty(property);
			// A property counts as missing only when null or empty. The value is not trimmed, so
			// whitespace passes.
			if(propValue == null || propValue.equals(""))
			{
				// The first missing name gets the fatal prefix and code 11003, and every name gets
				// a trailing comma. For example, with mailHost and from missing, the logged line
				// ends in "|mailHost,from" after 186 drops the last comma.
				if ("".equals(errorMsgBuffer.toString().trim())) {
					errorMsgBuffer.append("ReportListener|FATAL ERROR : " + ConfigErrorCodes.getErrorMesage(11003)+"|"+property+",");
				} else {
					errorMsgBuffer.append(property+",");
				}
			}
		}
		if (!errorMsgBuffer.toString().trim().equals("")) {
			log(errorMsgBuffer.substring(0, errorMsgBuffer.length() - 1));
		}
		if ("".equals(errorMsgBuffer.toString().trim())) {
			return true;
		} else
			return false;
	}
	/**
	 * Messages go to standard output, not log4j.
	 */
	public void log(String msg){
    	System.out.println(msg);
    }
}
