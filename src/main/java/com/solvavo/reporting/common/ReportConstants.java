/*
 * Gathers the shared constants used by the reports: a default procedure call pattern,
 * configuration key names, template file name prefixes, the .xls extension, request parameter
 * names, period and total labels, the yyyy-MM-dd date pattern and an error code. Every field
 * except the call pattern is final.
 */
package com.solvavo.reporting.common;

/**
 * This class defines the constants used in the reports
 */
public class ReportConstants {
	
	//Default db specific stored procedure call statement
	public static String	DEFAULT_DBSPECIFIC_PROCEDURECALL_SYNTAX="{ CALL $procedureCall(?) }";
	
	/**
	 * A fixed forward slash, whatever the platform's own file separator is.
	 */
	public static final String FILE_PATH_SEPARATOR ="/";
	
	/**
	 * These values are camel-case identifiers, not schema names or queries themselves.
	 */
	public static final String ADMIN_SCHEMA_NAME = "adminSchemaName";
	public static final String REPORT_SCHEMA_NAME = "reportsdbSchemaName";
	public static final String DB_CONNECTION_TEST_QUERY = "dbConnectionTestQuery";
	
	public static final String ADMIN_USER_ID = "adminId"; 
	
	//Templates folder name
	public static final String TEMPLATE_FOLDER="templates";
	
	//Report template name prefixes
	public static final String DOWNLOAD_SUMMARY_TEMPLATE_PREFIX="Download_Summary_Template_";
	/**
	 * Unlike the other prefixes, this one has no trailing underscore, so any appended text follows
	 * the word Template directly.
	 */
	public static final String DOWNLOAD_DETAILED_TEMPLATE_PREFIX="Download_Detailed_Template";
	public static final String VIEWS_SUMMARY_TEMPLATE_PREFIX="Views_Summary_Template_";
	public static final String VISITS_SUMMARY_TEMPLATE_PREFIX="Visits_Summary_Template_";
	public static final String CONSOLIDATED_SUMMARY_TEMPLATE_PREFIX="Consolidated_Report_Template_";
	
	//Constant for file extension
	public static final String	REPORT_FILE_EXTENSION=".xls";	
	
	//Request parameter names
	public static final String  DB_TYPE="dbType";	
	public static final String  HITS="hits";
	/**
	 * Holds the string visitors, not visits, so request lookups must use that exact spelling.
	 */
	public static final String  VISITS="visitors";
	public static final String  USER_NAME="userName";
	public static final String  APP_NAME="apps";
	public static final String  APP_TYPE="appType";
	public static final String  REPORT_TYPE="reportType";
	/**
	 * The date range arrives under the shortened names frmDt and toDt.
	 */
	public static final String  FROM_DATE="frmDt";
	public static final String  TO_DATE="toDt";
	public static final String  REPORT_MODE="reportMode";
	public static final String  FIXED_COLUMNS="fixed";
	public static final String  TOTAL_COLUMNS="total";
	public static final String  KEY_COLUMN="key";
	public static final String  DOWNLOAD_FILTER="filter";
	public static final String	REPORT_YEAR="reportYear";
	/**
	 * Three separate year keys are kept: a plain one, one for monthly reports and one for yearly
	 * reports.
	 */
	public static final String	REPORT_MONTHLY_YEAR="reportMonthlyYear";
	public static final String	REPORT_YEARLY_YEAR="reportYearlyYear";
	public static final String	REPORT_MONTH="reportMonth";
	public static final String	REPORT_NAME="reportName";
	public static final String	NUM_DAYS="numDays";
	
	// Report period and total labels
	public static final String	DAILY="Daily";
	public static final String	MONTHLY="Monthly";
	public static final String	YEARLY="Yearly";
	public static final String	TOTAL="Total";
	/**
	 * GRAND_TOTAL contains a space, unlike the single-word TOTAL label.
	 */
	public static final String	GRAND_TOTAL="Grand Total";
	
	//Defaults
	public static final String	DATE_FORMAT="yyyy-MM-dd";
	
	//Error codes
	public static final int ERROR_CODE_ALREADY_EXIST=100 ;
	
}
