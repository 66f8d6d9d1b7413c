package com.solvavo.reporting.common;

/**
 * This is enum for db type
 */
public enum DBTypes {
	
	/*
	 * Supported DB Types
	 */
	ORACLE("Oracle"),
	DB2("DB2"),
	MYSQL("MySql"),
	SQLSERVER("SQLServer");
	
	String type;
	
	/**
	 * The label can differ from the constant name; for example, MYSQL gives "MySql".
	 */
	DBTypes(String type){
		this.type=type;
	}
	
	public String getType() {
		return type;
	}

}
