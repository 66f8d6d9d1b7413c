package com.solvavo.reporting.common;

/**
 * This is enum for db fetch modes
 */
public enum DBFetchModes {
	
	/**
	 * The way DB rows are fetched, held in NavigationData.fetchMode.
	 */
	FETCH_ALL,
	FETCH_ONE_BY_ONE;
	
	String type;
	
	public String getType() {
		return type;
	}	

}
