/*
 * Builds and runs a JDBC stored-procedure call. init stores the connection and input in the shared
 * fields and prepares the call, turning ${InParams} and ${OutParams} into runs of '?' markers.
 * build then binds parameters, with out parameters at the first indices and in parameters after
 * them, executes the call and returns the result set read from parameter 1. init must run before
 * build, and closeStaement closes the prepared call.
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

public class OracleCallStatementBuilder implements CallStatementBuilder {
	/**
	 * The connection, input and prepared call are set by init and read by every later step, so one
	 * instance serves one call.
	 */
	Connection con=null;
	BuilderInput input=null;
	CallableStatement call=null;
	private static final Logger logger = Logger.getLogger(OracleCallStatementBuilder.class);
	public ResultSet build() throws ReportingException{
		
			setParamValues();
			return execute();
	}
	
	@SuppressWarnings("unchecked")
	private void setParamValues()throws ReportingException{
		if(input!=null){
			try{
				int index=1;
				LinkedHashMap<String, Object> outParams=input.getOutParams();
				if(outParams!=null && outParams.size()>0){											
					Set<Map.Entry<String, Object>> entrySet= outParams.entrySet();
					for (Map.Entry<String, Object> entry : entrySet) {
						Object value= entry.getValue();
						// Only out entries whose value is Integer -10 are registered, but the
						// index advances for every entry, so in parameters always start after all
						// out positions. For example, out {a:-10, b:5} with two in params
						// registers index 1, skips 2 and binds ins at 3 and 4.
						if(value instanceof Integer && ((Integer)value).intValue()==-10){
							call.registerOutParameter(index, -10);
						}
						index++;
					}
				} else{
					// With no out map, the single '?' that prepareCallStatement put in place of
					// ${OutParams} is registered at index 1, and in parameters start at 2.
					logger.debug("Registring Out Parameter at Index="+index);
					call.registerOutParameter(1, -10);
					index++;
				}
				
				LinkedHashMap<String, Object> inParams=input.getInParams();
				if(inParams!=null && inParams.size()>0){
					Set<Map.Entry<String, Object>> entrySet= inParams.entrySet();
					for (Map.Entry<String, Object> entry : entrySet) {
						Object value= entry.getValue();
						// Values of other types, or null, are left unbound, yet their index is
						// still consumed.
						if(value instanceof String){
							call.setString(index, value.toString());
						}else if(value instanceof Integer){
							call.setInt(index, ((Integer)value).intValue());
						}else if (value instanceof Double){
							call.setDouble(index, ((Double)value).doubleValue());
						}
						logger.debug("Registred In Parameter at Index="+index);
						index++;
					}
				}
				
			}catch(SQLException e){
				logger.error("execute|SQLException Message:"+DBErrorCodes.getErrorMesage(13016),e);
				throw new ReportingException(DBErrorCodes.getErrorMesage(13016)+":"+e.getMessage());
			}
			catch(Exception e){
				logger.error("execute|Exception Message:"+DBErrorCodes.getErrorMesage(13016),e);
				throw new ReportingException(DBErrorCodes.getErrorMesage(13016)+":"+e.getMessage());
			}
		}
		
	}
	
	private ResultSet execute() throws ReportingException{
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		boolean isException=false;
		try{
			// The session date format is set on the same connection before the call, so date
			// conversions inside the procedure see yyyy-mm-dd.
			pStmt=con.prepareStatement("Alter session set nls_date_format='yyyy-mm-dd'");
			pStmt.execute();
			call.execute();
			// The result is always read from parameter 1, which is the first out parameter or the
			// default one; a value that is not a ResultSet fails the cast and becomes a 13017
			// ReportingException.
			rs=(ResultSet)call.getObject(1);
		} catch(SQLException e){
			logger.error("execute|SQLException Message:"+DBErrorCodes.getErrorMesage(13017),e);
			isException=true;
			throw new ReportingException(DBErrorCodes.getErrorMesage(13017)+":"+e.getMessage());
		} catch(Exception e){
			logger.error("execute|Exception Message:"+DBErrorCodes.getErrorMesage(13017),e);
			isException=true;
			throw new ReportingException(DBErrorCodes.getErrorMesage(13017)+":"+e.getMessage());
		}
		finally{
			// The session statement is always closed; on success the result set stays open for the
			// caller.
			DBConnectionUtil.doCleanup(pStmt, " of execution of Report Call Statement");
			if(isException && rs!=null){
				DBConnectionUtil.doCleanup(rs, " of execution of Report Call Statement");
			}
		}
		return rs;
	}

	@SuppressWarnings("unchecked")
	public void init(Connection con,BuilderInput builderInput)throws ReportingException{
		// A null connection or input is rejected with an empty message and nothing is prepared.
		if(con!=null && builderInput!=null){
			this.con=con;
			this.input=builderInput;
			prepareCallStatement();
		}else{
			throw new ReportingException("");
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void prepareCallStatement() throws ReportingException{
		String callStr=input.getCallStatement();
		logger.debug("formProcedureCallString|Formatting Procedure Call String====="+callStr);
		LinkedHashMap<String, Object> inParams=input.getInParams();
		logger.debug("InputParam Map ="+inParams);
		if(inParams!=null && inParams.size()>0){
			callStr=setTemplateParams(callStr,"${InParams}",inParams.size());
		}
		logger.debug("formProcedureCallString|After Formatting Input Params====="+callStr);
		LinkedHashMap<String, Object> outParams=input.getOutParams();
		logger.debug("OutputParam Map ="+outParams);
		if(outParams!=null && outParams.size()>0){
			callStr=setTemplateParams(callStr,"${OutParams}",outParams.size());
		} else{
			//if no output param is sent, a single output parameter (type -10, the cursor) is used
			callStr=callStr.replace("${OutParams}","?");
		}
		logger.info("formProcedureCallString|Fomatted Procedure Call String====="+callStr);
		try {
			call=con.prepareCall(callStr);
		} catch (SQLException e) {
			logger.error("execute|SQLException Message:"+DBErrorCodes.getErrorMesage(13016),e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13016)+":"+e.getMessage());
		}
	}
	
	/**
	 * Produces one '?' per parameter joined by commas and replaces every occurrence of the
	 * template name. For example, 3 gives "?,?,?", and 0 gives an empty string.
	 */
	private String setTemplateParams(String callStr,String templateName,int numParams){
		String paramTemplateStr="";
		for(int i=0;i<numParams;i++){
			paramTemplateStr=paramTemplateStr+"?,";
		}
				
		if (paramTemplateStr.length()>0){
			paramTemplateStr=paramTemplateStr.substring(0, paramTemplateStr.length()-1);
		} 		
		callStr=callStr.replace(templateName, paramTemplateStr);
		return callStr;
	}

	/**
	 * Only the call statement is closed; the connection passed to init is left open.
	 */
	public void closeStaement() throws SQLException, ReportingException {
		logger.info("Closing CallStatement");
		if(call!=null){
			call.close();
		}
	}
}
