/*
 * Runs a report stored procedure for the navigation input and collects its output into a
 * ResultDto, with a helper that appends row and column totals. getResult clamps the requested
 * start date to the application's start date and builds a call string for the detected database
 * type. It passes a statement builder to the response handler chosen by handlerType, then closes
 * the statement and connection in a finally block. For GROUP_ON_KEY_COLUMN on non-THIN procedures,
 * it prepares views for the application first and afterwards keeps only rows whose service id is
 * associated.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.BuilderInput;
import com.solvavo.reporting.common.ResponseHandlerTypes;
import com.solvavo.reporting.db.response.handlers.DBResponseHandler;
import com.solvavo.reporting.db.response.handlers.DBResponseHandlerFactory;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilder;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilderFactory;
import com.solvavo.reporting.dto.ApplicationDTO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.DBConnectionUtil;
import com.solvavo.reporting.utility.DBUtil;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ReportDAO {

	private static final Logger logger = Logger.getLogger(ReportDAO.class);

	/**
	 * All three dates must be in yyyy-MM-dd form. Any parse failure, including one in the
	 * requested dates, surfaces as a ReportingException.
	 */
	public static ResultDto getResult(NavigationData input, ResponseHandlerTypes handlerType)
			throws UnableToGetConnectionException, ReportingException {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String startDateStr = input.getStartDate();
		String endDateStr = input.getEndDate();
		String keyColumn = input.getKeyColumn();
		ArrayList<String> headerColumns = input.getHeaderColumns();
		Date applicationDate = null;
		Date startDate = null;
		Date endDate = null;
		logger.info("Inputs=======:Key=" + keyColumn + ",Columns=" + headerColumns);
		ResultDto result = new ResultDto();

		ApplicationDTO appDto = DBUtil.getApplicationDetails(input.getApplication());
		String procedureCall = DBUtil.formProcedureCallString(input.getApplicationType(), input.getReportName(),
				input.getReportMode(), appDto.getSchemaName());
		logger.info("Procedure Call Template ===" + procedureCall);
		// The raw stored procedure name is fetched separately so the THIN check can be made before
		// the views are prepared.
		String proc = AppTypeStoredProcDAO.getStoredProc(input.getApplicationType(), input.getReportName(), input.getReportMode());
		// Views keep only the services linked to the application (filterRelatedDtos).
		if (handlerType == ResponseHandlerTypes.GROUP_ON_KEY_COLUMN && proc.indexOf("THIN") < 0)
			ViewsDao.dynamicQueryForSname(input.getApplication(), proc, input.getApplicationType());
		String applicationDateStr = appDto.getStartDate();
		try {
			applicationDate = formatter.parse(applicationDateStr);
			startDate = formatter.parse(startDateStr);
			endDate = formatter.parse(endDateStr);
		} catch (ParseException e) {
			logger.error("ParseException while parsing Date: ", e);
			throw new ReportingException("Parse Exception while parsing Application Date");
		}
		// A start before the application's start is moved forward: requested 2020-01-15 with
		// application start 2020-03-01 runs from 2020-03-01. A later requested start is kept.
		if (applicationDate.compareTo(startDate) > 0) {
			startDate = applicationDate;
		}
		startDateStr = formatter.format(startDate.getTime());
                Connection con = ConnectionManager.getConnectionFromDS();
                String dbType = DBConnectionUtil.getDbType();
                CallStatementBuilder builder =  CallStatementBuilderFactory.getBuilder(dbType);
                BuilderInput builderInput = new BuilderInput();
                LinkedHashMap<String, Object> inParamsMap = input.getInParamsMap();
                LinkedHashMap<String, Object> outParamsMap = input.getOutParamsMap();
                // SQL Server calls the procedure as a table function with two placeholders. MySql
                // and DB2 turn the ${params} token into a single placeholder, and other types use
                // the template unchanged. The reassigned procedureCall is what filterRelatedDtos
                // receives later.
                if(dbType.equalsIgnoreCase("SQLServer")){
                    builderInput.setCallStatement("select * from " + procedureCall +" (?,?)");  
                }else if(dbType.equalsIgnoreCase("MySql")){
                    procedureCall = procedureCall.replace("${params}","?");
                    builderInput.setCallStatement(procedureCall);
                }else if(dbType.equalsIgnoreCase("DB2")){
                    procedureCall = procedureCall.replace("${params}","?");
                    builderInput.setCallStatement(procedureCall);
                }else{
                    builderInput.setCallStatement(procedureCall);
                }
                builderInput.setInParams(inParamsMap);
                builderInput.setOutParams(outParamsMap);
                Calendar startDateCalendar = Calendar.getInstance();
                startDateCalendar.setTime(startDate);
                Calendar endDateCalendar = Calendar.getInstance();
                endDateCalendar.setTime(endDate);
                // The clamped dates are written back into input, as both Calendar and string, so
                // the response handler reads the adjusted range.
                input.setStartDateCalendar(startDateCalendar);
                input.setStartDate(startDateStr);
                input.setEndDateCalendar(endDateCalendar);
                input.setEndDate(endDateStr);
                // The builder must hold the connection and call statement before the handler runs.
                builder.init(con,builderInput);
		// Headers are set before the handler fills in rows, so rows follow this column order.
		for (String headerColumn : headerColumns)
			result.addColumn2Header(headerColumn);
		ResultSet rs = null;

		try {
                    DBResponseHandler responseHandler=DBResponseHandlerFactory.getResponseHandler(handlerType);
                    responseHandler.handleResponse(rs , builder , input , result);
		} catch (SQLException e) {
			logger.error("SQL Exception fetching Report:", e);
			throw new ReportingException("Exception fetching Report:" + e);
		} finally {
                    try {
                        // A failure to close the statement is only logged, so the connection
                        // cleanup below still runs.
                        builder.closeStaement();
                    } catch (SQLException e) { 
                        logger.error("Exception in closing Report Callable Statement :",e);
                    }
                    DBConnectionUtil.doCleanup(con,"Result Set");
                }
		logger.debug("Report Result==" + result);
		if (handlerType == ResponseHandlerTypes.GROUP_ON_KEY_COLUMN)
			result = filterRelatedDtos(result, procedureCall);
		return result;

	}

	/**
	 * Appends a Total header, one total cell per row and a final column-total row. A null dto is
	 * ignored, and an empty dto only gains the header. StringUtils.isNumeric rejects signs and
	 * decimals, so those cells are skipped. Example: rows [A,3,4] and [B,5,x] get totals 7 and 5,
	 * and the added row is [Total,8,4,12].
	 */
	public static void calculateTotal(ResultDto dto) {
		List<Row> rows = (dto == null ? null : dto.getRows());
		if (dto != null)
			dto.addColumn2Header("Total");
		if (rows != null && rows.size() > 0) {
			long rowSum = 0;
			List<Column> rowTotalColumns = new ArrayList<Column>();
			for (Row rowIter : rows) {
				List<Column> columns = rowIter.getColumnList();
				Column rowTotalCol = new Column();
				for (Column colIter : columns) {
					if (StringUtils.isNotEmpty(colIter.getColumnValue())
							&& StringUtils.isNumeric(colIter.getColumnValue()))
						rowSum += Long.parseLong(colIter.getColumnValue());
				}
				rowTotalCol.setColumnValue(rowSum + "");
				rowTotalColumns.add(rowTotalCol);
				// Reset so each row's total starts from zero.
				rowSum = 0;
			}
			// Totals were collected in row order, so index i pairs with row i.
			for (int i = 0; i < rowTotalColumns.size(); i++) {
				dto.getRow(i).addColumn(rowTotalColumns.get(i));
			}

			// Calculate Total of Each Column
			List<String> colTotalColumns = new ArrayList<String>();
			for (Row row : dto.getRows()) {
				List<Column> colList = row.getColumnList();
				for (int i = 0; i < colList.size(); i++) {
					if (StringUtils.isNotEmpty(colList.get(i).getColumnValue())
							&& StringUtils.isNumeric(colList.get(i).getColumnValue())) {
						// The first numeric value seen at a new index starts that column's running
						// total.
						if (i >= colTotalColumns.size()) {
							colTotalColumns.add(colList.get(i).getColumnValue());
						} else {
							// a "-" placeholder from an earlier non-numeric cell counts as zero
							String val = ((StringUtils.isNumeric(colTotalColumns.get(i))
									? Long.parseLong(colTotalColumns.get(i)) : 0)
											+ Long.parseLong(colList.get(i).getColumnValue()))
									+ "";
							colTotalColumns.set(i, val);
						}
					} else {
						// A "-" placeholder keeps later indexes aligned when a column's first cell
						// is not numeric.
						if (i >= colTotalColumns.size()) {
							colTotalColumns.add("-");
						}
					}
				}
			}
			// Every row received a total cell above, so index 0 always exists. Its sum is replaced
			// by the label.
			colTotalColumns.set(0, "Total");
			Row colTotalRow = new Row();
			for (String curColTotal : colTotalColumns) {
				Column col = new Column();
				col.setColumnValue(curColTotal);
				colTotalRow.addColumn(col);
			}
			dto.addRow(colTotalRow);
		}

	}
	
	/**
	 * For non-THIN procedure calls, keeps only the rows whose second column
	 * holds an associated service id.
	 *  
	 * @param dto
	 * @return ResultDto
	 */
	public static ResultDto filterRelatedDtos(ResultDto dto, String procedureCall){
		// procedureCall is the call of the report that produced dto.
		if(procedureCall.indexOf("THIN") < 0) {
			// The filtered copy reuses the original header. A row is kept only if its second cell
			// passes isAssociateServiceId, and rows with fewer than two cells are dropped.
			ResultDto dtoTmp = new ResultDto();
			dtoTmp.setColumnHeader(dto.getColumnHeader());
			for (Row rowIter : dto.getRows()) {
				List<Column> columns = rowIter.getColumnList();
				int it = 0;
				for (Column colIter : columns) {
					// Only the second cell is checked; the loop stops right after it.
					if(it == 1){
						if(ViewsDao.isAssociateServiceId(colIter.getColumnValue())){
							dtoTmp.addRow(rowIter);
						}
						break;
					}
					it++;
				}
			}
			// For THIN calls the original dto is returned as is.
			dto = dtoTmp;
		}
		return dto;
	}
}
