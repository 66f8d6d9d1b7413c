/*
 * Both handleResponse methods have empty bodies, so calling either leaves the ResultDto as it was,
 * and rowIndexMap is never filled. DBResponseHandlerFactory does not return this type.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilder;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class RawDataResponseHandler implements DBResponseHandler {

	HashMap<String, Integer> rowIndexMap = new HashMap<String, Integer>();

	public void handleResponse(ResultSet rs, ResultDto result,
			NavigationData input, String date) throws SQLException {

	}

	@Override
	public void handleResponse(ResultSet rs, CallStatementBuilder builder,
			NavigationData input, ResultDto result) throws SQLException,
			ReportingException {
		
	}

}
