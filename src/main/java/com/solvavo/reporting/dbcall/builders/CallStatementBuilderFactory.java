/*
 * Picks a new builder by comparing the given database type, ignoring case, against the DBTypes
 * names; SQL Server maps to MySqlServerCallStatementBuilder.
 */
package com.solvavo.reporting.dbcall.builders;

import com.solvavo.reporting.common.DBTypes;

public class CallStatementBuilderFactory {

	public static CallStatementBuilder getBuilder(String dbType) {
		if (DBTypes.ORACLE.toString().equalsIgnoreCase(dbType)) {
			return new OracleCallStatementBuilder();
		} else if (DBTypes.DB2.toString().equalsIgnoreCase(dbType)) {
			return new DB2CallStatementBuilder();
		} else if (DBTypes.MYSQL.toString().equalsIgnoreCase(dbType)) {
			return new MySqlCallStatementBuilder();
		} else if (DBTypes.SQLSERVER.toString().equalsIgnoreCase(dbType)) {
			return new MySqlServerCallStatementBuilder();
		}
		// An unmatched or null type returns null, so callers must check the result before calling
		// init.
		return null;
	}
	
}
