/*
 * Maps numeric database error codes to fixed message strings, filled once in a static initializer
 * when the class loads. Each message begins with its own code, and callers append the underlying
 * exception text after a colon.
 */
package com.solvavo.reporting.errorcodes;

import java.util.HashMap;

public class DBErrorCodes {
private static HashMap<Integer,String> errorCodeTable;
	
	static{
		errorCodeTable=new HashMap<Integer, String>();
		errorCodeTable.put(13000, "KR 13000 - SQLException while Fetching DB Connection");
		errorCodeTable.put(13001, "KR 13001 - SQLException while Cleaning");
		errorCodeTable.put(13002, "KR 13002 - SQLException while Accessing REPORT_USER Table");
		errorCodeTable.put(13003, "KR 13003 - SQLException while Accessing APPLICATION Table");
		errorCodeTable.put(13004, "KR 13004 - SQLException while Accessing APPLICATIONTYPE Table");
		errorCodeTable.put(13005, "KR 13005 - SQLException while Accessing APPTYPE_STOREDPROC Table");
		errorCodeTable.put(13006, "KR 13006 - SQLException while Fetching Apps of a User");
		errorCodeTable.put(13007, "KR 13007 - SQLException while Fetching Application Type");
		errorCodeTable.put(13008, "KR 13008 - SQLException while Fetching Report Names from App and App Type");
		errorCodeTable.put(13009, "KR 13009 - SQLException while Getting All Users List");
		errorCodeTable.put(13010, "KR 13010 - SQLException while Fetching Session Summary");
		errorCodeTable.put(13011, "KR 13011 - SQLException while Fetching Page Summary");
		errorCodeTable.put(13012, "KR 13012 - SQLException while Fetching Device Summary");
		errorCodeTable.put(13013, "KR 13013 - SQLException while Creating New User");
		errorCodeTable.put(13014, "KR 13014 - SQLException while Removing User");
		errorCodeTable.put(13015, "KR 13015 - Stored Procedure Doesnt Exist");
		// 13016 covers preparing and binding failures in the call builder, and 13017 covers
		// execution failures.
		errorCodeTable.put(13016, "KR 13016 - Exception while preparing Procedure Call");
		errorCodeTable.put(13017, "KR 13017 - Exception while Fetching Report");
	}
	
	/**
	 * Returns null for an unknown code, which then appears as "null" in any message built from it.
	 */
	public static String getErrorMesage(int code){
		return errorCodeTable.get(code);
	}
}
