/*
 * Declares the three steps a report database call goes through, in order: init prepares a
 * statement from a connection and input, build binds values and runs it, and closeStaement
 * releases the statement.
 */
package com.solvavo.reporting.dbcall.builders;

import com.solvavo.reporting.common.BuilderInput;
import com.solvavo.reporting.exceptions.ReportingException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface CallStatementBuilder {

	public void init(Connection con, BuilderInput builderInput) throws ReportingException;
	public ResultSet build() throws SQLException, ReportingException;
	public void closeStaement() throws SQLException, ReportingException;
	
}
