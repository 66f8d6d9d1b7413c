/*
 * Maps numeric configuration error codes to fixed message strings. The table is filled once in a
 * static initializer when the class loads, and each message begins with its own code.
 */
package com.solvavo.reporting.errorcodes;

import java.util.HashMap;

public class ConfigErrorCodes {
	private static HashMap<Integer,String> errorCodeTable;
	
	static{
		errorCodeTable=new HashMap<Integer, String>();
		errorCodeTable.put(11000, "KR 11000 - System Property konyreports.home not set");
		errorCodeTable.put(11001, "KR 11001 - konyreport.properties File Not Found");
		errorCodeTable.put(11002, "KR 11002 - IOException While Loading Properties from konyreport.properties");
		errorCodeTable.put(11003, "KR 11003 - Required Properties not present/set in konyreport.properties");
		errorCodeTable.put(11004, "KR 11004 - NamingException while looking up for Data Source");
		errorCodeTable.put(11005, "KR 11005 - SQLException Connecting to DB");
		errorCodeTable.put(11006, "KR 11006 - SQLException while closing");
		errorCodeTable.put(11007, "KR 11007 - Exception in while closing");
		errorCodeTable.put(11008, "KR 11008 - Table(s) Does Not Exist in DB");
	}
	
	/**
	 * Returns null for a code that is not in the table.
	 */
	public static String getErrorMesage(int code){
		return errorCodeTable.get(code);
	}
}
