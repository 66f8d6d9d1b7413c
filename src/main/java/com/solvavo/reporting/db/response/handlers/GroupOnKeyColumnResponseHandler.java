/*
 * Builds a report with one header column per period from the input's start calendar to its end
 * calendar, inclusive. For each period it puts that period's date and application into the input's
 * parameter map and runs builder.build(). Without a key column, each fetched row becomes its own
 * row. With one, rows sharing a key value are merged: the first creates the row, and each later
 * one appends another count column. rowIndexMap links key values to row positions for as long as
 * the handler instance lives.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilder;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.utility.DBConnectionUtil;
import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Row;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class GroupOnKeyColumnResponseHandler implements DBResponseHandler {
	HashMap<String, Integer> rowIndexMap = new HashMap<String, Integer>();

	private static final Logger logger = Logger
			.getLogger(GroupOnKeyColumnResponseHandler.class);

	@Override
	public void handleResponse(final ResultSet inputRs,
			CallStatementBuilder builder, final NavigationData input,
			ResultDto result) throws SQLException, ReportingException {
		// The passed result set is only a starting value; each period's rows come from
		// builder.build().
		ResultSet rs = inputRs;

		LinkedHashMap<String, Object> inParamsMap = input.getInParamsMap();
		String startDateStr = input.getStartDate();

		Calendar startDateCalendar = input.getStartDateCalendar();
		Calendar endDateCalendar = input.getEndDateCalendar();

		while (startDateCalendar.compareTo(endDateCalendar) <= 0) {

			// The map belongs to the input, so each period overwrites datearg before the call.
			inParamsMap.put("datearg", startDateStr);

			inParamsMap.put("application", input.getApplication());

			try {
				rs = builder.build();

				if (rs != null) {

					String headerCol = DBResponseHandlerUtil
							.getFormattedHeader(input.getReportMode(),
									startDateStr, startDateCalendar);
					ArrayList<String> headerColumns = input.getHeaderColumns();
					ArrayList<String> dataColumns = input.getDataColumns();
					String keyColumn = input.getKeyColumn();

					result.addColumn2Header(headerCol);

					int testSid = 1;

					while (rs.next()) {

						if (keyColumn == null) {
							Row row = new Row();
							DBResponseHandlerUtil.getHeaderData(headerColumns,
									rs, row);

							result.addRow(row);
						} else {

							String keyColumnValue = rs.getString(keyColumn);

							testSid++;

							// Keys join the column name and value with "_", so every row with the
							// same key value lands on one row.
							if (rowIndexMap.get(keyColumn + "_"
									+ keyColumnValue) != null) {
								int rowIndex = rowIndexMap.get(keyColumn + "_"
										+ keyColumnValue);
								Row row = result.getRow(rowIndex);

								DBResponseHandlerUtil.getCountColumnData(
										dataColumns, rs, row);

							} else {
								Row row = new Row();
								DBResponseHandlerUtil.getHeaderData(
										headerColumns, rs, row);

								DBResponseHandlerUtil.getCountColumnData(
										dataColumns, rs, row);

								result.addRow(row);

								rowIndexMap.put(
										keyColumn + "_" + keyColumnValue,
										result.getRows().size() - 1);
							}
						}
					}
				}
			}

			catch (SQLException e) {
				// An SQL error ends the whole report as a ReportingException, and the finally
				// block still closes this period's result set.
				logger.error("SQL Exception fetching Report:", e);
				throw new ReportingException("Exception fetching Report:" + e);
			} finally {
				DBConnectionUtil.doCleanup(rs);
			}

			// Yearly steps one month and every other mode steps one day, so each pass covers one
			// header column.
			if ("Yearly".equalsIgnoreCase(input
					.getReportMode())) {
				if (logger.isDebugEnabled())
					logger.debug("====Month==="
							+ startDateCalendar.get(Calendar.MONTH));
				if (startDateCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) { // December, followed by January of the next year
					startDateCalendar.add(Calendar.MONTH, 1);
				} else {
					startDateCalendar.add(Calendar.MONTH, 1);
				}
			} else {
				startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			startDateStr = Utility.formatter.format(startDateCalendar.getTime());
		}
	}
}
