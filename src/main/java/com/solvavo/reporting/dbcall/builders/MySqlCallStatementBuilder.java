/*
 * Runs a report stored-procedure call for MySQL through a JDBC CallableStatement. init checks its
 * arguments, keeps the connection and input, turns the ${InParams} and ${OutParams} placeholders
 * into '?' markers and prepares the call. build binds the map values and executes it, handing back
 * the first ResultSet. The call remains open in a field until closeStaement. The connection is
 * never closed by this class.
 */
package com.solvavo.reporting.dbcall.builders;

import com.solvavo.reporting.common.BuilderInput;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.utility.DBConnectionUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MySqlCallStatementBuilder implements CallStatementBuilder {

	/**
	 * Shared by init, build and closeStaement; calling build before init leaves input null, so
	 * binding is skipped and the null call fails in execute with code 13017.
	 */
	Connection con = null;
	BuilderInput input = null;
	CallableStatement call = null;	
	private static final Logger logger = Logger.getLogger(MySqlCallStatementBuilder.class);

	/**
	 * Values are bound first and the call run second; failures surface as ReportingException with
	 * code 13016 for binding and 13017 for execution.
	 */
	@Override
	public ResultSet build() throws ReportingException {
		setParamValues();
		return execute();
	}

	private void setParamValues() throws ReportingException {
		if (input != null) {
			try {
				// The counter is shared by both loops and grows for each out entry although those
				// bind by name, so in values begin at outParams.size() + 1; for 1 out and 2 in
				// entries the in values go to markers 2 and 3.
				int index = 1;
				LinkedHashMap<String, Object> outParams = input.getOutParams();
				if (outParams != null && outParams.size() > 0) {
					Set<Map.Entry<String, Object>> entrySet = outParams.entrySet();
					for (Map.Entry<String, Object> entry:entrySet) {
						String key = entry.getKey();
						Object value = entry.getValue();
						if (value instanceof String) {
							// Out entries use their map key as the parameter name instead of a
							// position.
							call.setString(key, value.toString());
						} else if (value instanceof Integer) {
							call.setInt(key, ((Integer)value).intValue());
						} else if (value instanceof Double) {
							call.setDouble(key, ((Double)value).doubleValue());
						}
						index++;
					}
				}
				LinkedHashMap<String, Object> inParams = input.getInParams();
				logger.debug("InputParam Map here===" + inParams);
				if (inParams != null && inParams.size() > 0) {
					Set<Map.Entry<String, Object>> entrySet = inParams.entrySet();
					for(Map.Entry<String, Object> entry:entrySet) {
						String key = entry.getKey();
						Object value = entry.getValue();
						logger.debug("Key==" + key + "|Value==" + value + "|index==" + index);
						// Only String, Integer and Double are bound; null or any other type binds
						// nothing but still consumes a position.
						if (value instanceof String) {
							call.setString(index, value.toString());
						} else if (value instanceof Integer) {
							call.setInt(index, ((Integer)value).intValue());
						} else if (value instanceof Double) {
							call.setDouble(index, ((Double)value).doubleValue());
						}
						index++;
					}
				}
			} catch (SQLException e) {
				// Binding errors of any kind are logged and rethrown as ReportingException with
				// error 13016 and the original message.
				logger.error("execute|SQLException Message:" + DBErrorCodes.getErrorMesage(13016), e);
				throw new ReportingException(DBErrorCodes.getErrorMesage(13016) + ":" + e.getMessage());
			} catch (Exception e) {
				logger.error("execute|Exception Message:" + DBErrorCodes.getErrorMesage(13016), e);
				throw new ReportingException(DBErrorCodes.getErrorMesage(13016) + ":" + e.getMessage());
			}

		}
	}

	/**
	 * Executes the call and returns its current result, which JDBC gives as null when the first
	 * result is an update count or absent; the open ResultSet is tied to call.
	 */
	private ResultSet execute() throws ReportingException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean isException = false;
		try {
			call.execute();			
			rs = call.getResultSet();
		} catch (SQLException e) {
			logger.error("execute|SQLException Message:" + DBErrorCodes.getErrorMesage(13017), e);
			isException = true;
			throw new ReportingException(DBErrorCodes.getErrorMesage(13017) + ":" + e.getMessage());
		} catch (Exception e) {
			logger.error("execute|Exception Message:" + DBErrorCodes.getErrorMesage(13017), e);
			isException = true;
			throw new ReportingException(DBErrorCodes.getErrorMesage(13017) + ":" + e.getMessage());
		} finally {
			DBConnectionUtil.doCleanup(pStmt, " of execution of Report Call Statement");
			if (isException) {
				if (rs != null) {
					DBConnectionUtil.doCleanup(rs, " of execution of Report Call Statement");
				}
			}
		}
		return rs;
	}

	@Override
	public void init(Connection con, BuilderInput builderInput) throws ReportingException {
		// A null connection or input is rejected with an empty-message ReportingException before
		// the fields change.
		if (con == null || builderInput == null) {
			throw new ReportingException("");
		}
		this.con = con;
		this.input = builderInput;
		prepareCallStatement();
	}

	/**
	 * For example '{call RPT(${InParams}, ${OutParams})}' with 3 in and 2 out entries becomes
	 * '{call RPT(?,?,?, ?,?)}'; a null or empty map leaves its placeholder in the text.
	 */
	private void prepareCallStatement() throws ReportingException {
		String callStr = input.getCallStatement();
		logger.debug("formProcedureCallString|Formatting Procedure Call String=====" + callStr);
		LinkedHashMap<String, Object> inParams = input.getInParams();
		logger.info("InputParam Map =" + inParams);
		if (inParams != null && inParams.size() > 0) {
			callStr = setTemplateParams(callStr,"${InParams}", inParams.size());
		}
		logger.debug("formProcedureCallString|After Formatting Input Params=====" + callStr);
		LinkedHashMap<String, Object> outParams = input.getOutParams();
		logger.debug("OutputParam Map =" + outParams);
		if (outParams != null && outParams.size() > 0) {
			callStr = setTemplateParams(callStr,"${OutParams}", outParams.size());
		}
		logger.info("formProcedureCallString|Fomatted Procedure Call String=====" + callStr);
		try {
			call = this.con.prepareCall(callStr);	
		} catch (SQLException e) {
			logger.error("execute|SQLException Message:" + DBErrorCodes.getErrorMesage(13016), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13016) + ":" + e.getMessage());			
		}
	}

	// Replaces the template placeholder with a comma-separated list of '?' markers
	private String setTemplateParams(String callStr, String templateName, int numParams) {
		// Adds '?,' per parameter, then drops the last comma, so 2 yields '?,?'; every occurrence
		// of the placeholder is replaced.
		String paramTemplateStr = "";
		for (int i =0; i < numParams; i++) {
			paramTemplateStr = paramTemplateStr + "?,";
		}
		if (paramTemplateStr.length() >0) {
			paramTemplateStr = paramTemplateStr.substring(0,paramTemplateStr.length()-1);
		}
		callStr = callStr.replace(templateName, paramTemplateStr);
		return callStr;
	}
	
	/**
	 * Closing the call also closes its ResultSet, so results must be read before this; it does
	 * nothing if no call was prepared.
	 */
	public void closeStaement() throws SQLException, ReportingException {
		if (call != null) {
			call.close();
		}		
	}

}
