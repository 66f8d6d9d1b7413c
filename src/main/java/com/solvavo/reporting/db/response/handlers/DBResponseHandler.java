/*
 * Single-method contract for filling a ResultDto from database output using NavigationData
 * settings; the grouping handlers ignore the passed ResultSet and run builder.build() per period.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilder;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DBResponseHandler {
	public void handleResponse(ResultSet rs, CallStatementBuilder builder,
			final NavigationData input, ResultDto result)
			throws SQLException, ReportingException;

}
