/*
 * Names three response handling modes: key-column grouping, with or without a regex, and a raw
 * fetch.
 */
package com.solvavo.reporting.common;

public enum ResponseHandlerTypes {
	
	GROUP_ON_KEY_COLUMN,
	GROUP_ON_KEY_COLUMN_WITH_REGEX,
	FETCH_RAW_DATA;
	
	String type;
	
	public String getType() {
		return type;
	}


}
