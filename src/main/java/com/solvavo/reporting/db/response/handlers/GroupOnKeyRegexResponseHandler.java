/*
 * Fills a grid of device rows against period columns. Header columns come first, built from
 * calendars parsed from the date strings, so the start calendar is advanced only by the fetch
 * loop. That loop sets datearg, runs builder.build() and routes each fetched row by its key value.
 * Device names come from the comma-separated deviceList property and exclusions from the
 * excludeList property. While routing, the input's start date is moved to each period for
 * populateColumnData and is restored at the end; rows are then zero-padded to the header width.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.DBFetchModes;
import com.solvavo.reporting.dbcall.builders.CallStatementBuilder;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.DBConnectionUtil;
import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Rows are fixed up front: one per fixed row header, plus "Other" when enabled. Each fetched row
 * is counted into every device row whose name appears in its key value, or else into "Other".
 */
public class GroupOnKeyRegexResponseHandler implements DBResponseHandler {
	/**
	 * Maps each fixed row header, and "Other", to its row position; it is filled at the start of
	 * each call and kept for the life of the instance.
	 */
	HashMap<String, Integer> rowIndexMap = new HashMap<String, Integer>();

	private static final Logger logger = Logger
			.getLogger(GroupOnKeyRegexResponseHandler.class);

	private static final boolean isDebug = logger.isDebugEnabled();
	/**
	 * Period part of the current date string, set for each fetched row and passed to
	 * populateColumnData; it keeps its last value between rows and between calls.
	 */
	private String countValueDate = "";

	@Override
	public void handleResponse(final ResultSet inputRs,
			CallStatementBuilder builder, final NavigationData input,
			ResultDto result) throws SQLException, ReportingException {
		ResultSet rs = inputRs;

		LinkedHashMap<String, Object> inParamsMap = input.getInParamsMap();
		String startDateStr = input.getStartDate();

		Calendar startDateCalendar = input.getStartDateCalendar();
		Calendar endDateCalendar = input.getEndDateCalendar();

		String reportMode = input.getReportMode();

		DBFetchModes fetchMode = input.getFetchMode();

		ArrayList<String> fixedRowHeaders = input.getFixedRowHeaders();

		boolean isUseOther = input.isUseOther();

		String regexStr = input.getIncludeRegex();
		String excludeRegexStr = input.getExcludeRegex();

		// An empty pattern is compiled when no exclude regex is set, so the exclude
		// Pattern.compile never receives null.
		if (excludeRegexStr == null)
			excludeRegexStr = "";

		// Each fixed row starts with a single label column whose name and value are the header
		// text.
		for (String fixedRowHeader : fixedRowHeaders) {
			Row row = new Row();
			Column c = new Column();
			c.setColumnName(fixedRowHeader);
			c.setColumnValue(fixedRowHeader);
			row.addColumn(c);
			result.addRow(row);
			rowIndexMap.put(fixedRowHeader, result.getRows().size() - 1);
		}

		if (isUseOther) {
			Row row = new Row();
			Column c = new Column();
			c.setColumnName("Other");
			c.setColumnValue("Other");
			row.addColumn(c);
			result.addRow(row);
			rowIndexMap.put("Other", result.getRows().size() - 1);
		}

		logger.debug("Result Before DB Fetch====" + result);
		logger.debug("Regex here==" + regexStr);
		Pattern p = Pattern.compile(regexStr);

		Pattern excludePattern = Pattern.compile(excludeRegexStr);
		Calendar tempStartCalendar = Calendar.getInstance();
		Calendar tempEndCalendar = Calendar.getInstance();
		// Separate calendars count the headers, so the start calendar used by the fetch loop below
		// is not moved; an unparsable date ends the report as a ReportingException.
		try {
			tempStartCalendar.setTime(Utility.formatter.parse(startDateStr));
			tempEndCalendar.setTime(Utility.formatter.parse(input.getEndDate()));
		} catch (ParseException e) {
			logger.error("Parse Exception while parsing Dates");
			throw new ReportingException("Exception in parsing Dates");
		}
		String tempStartDateStr = input.getStartDate();
		final String requestedStartDate = input.getStartDate();
		while (tempStartCalendar.compareTo(tempEndCalendar) <= 0) {

			String headerCol = DBResponseHandlerUtil.getFormattedHeader(
					reportMode, tempStartDateStr, tempStartCalendar);

			result.addColumn2Header(headerCol);
			// Yearly steps one month and other modes one day, which matches the fetch loop's
			// stepping for Yearly, Monthly and Daily, giving one header per fetch period.
			if ("Yearly".equalsIgnoreCase(reportMode)) {
				if (logger.isDebugEnabled())
					logger.debug("====Month==="
							+ tempStartCalendar.get(Calendar.MONTH));
				if (tempStartCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) { // December, followed by January of the next year
					tempStartCalendar.add(Calendar.MONTH, 1);
				} else {
					tempStartCalendar.add(Calendar.MONTH, 1);
				}
			} else {
				tempStartCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			tempStartDateStr = Utility.formatter.format(tempStartCalendar.getTime());

		}

		ArrayList<String> excludeList = input.getExcludeList();
		// populateColumnData unboxes rowIndexMap.get, so a matched deviceList entry that is not a
		// fixed row header throws NullPointerException.
		String str = ConfigUtility.getProperty("deviceList");
		String[] plats = str.split(",");

		String excludeValue = ConfigUtility.getProperty("excludeList");
		String[] exclude = excludeValue.split(",");

		while (startDateCalendar.compareTo(endDateCalendar) <= 0) {

			inParamsMap.put("datearg", startDateStr);

			try {
				rs = builder.build();

				if (rs != null) {

					ArrayList<String> dataColumns = input.getDataColumns();
					String keyColumn = input.getKeyColumn();

					boolean foundAtleastOne = false;

					while (rs.next()) {
						String columnToFetch = "";
						// For a date string A-B-C, Monthly keeps C (the text after the last '-')
						// and Yearly keeps B (the text between the first and last '-'); Daily
						// leaves countValueDate as it was.
						if ("Monthly".equalsIgnoreCase(reportMode)) {
							countValueDate = startDateStr.substring(
									startDateStr.lastIndexOf("-") + 1,
									startDateStr.length());
							columnToFetch = "logday";
						} else if ("Yearly".equalsIgnoreCase(
								reportMode)) {
							countValueDate = startDateStr.substring(
									startDateStr.indexOf("-") + 1,
									startDateStr.lastIndexOf("-"));
							columnToFetch = "logmonth";
						}
						foundAtleastOne = true;

						String keyColumnValue = rs.getString(keyColumn);
						Matcher matcherKey = p.matcher(keyColumnValue);
						Matcher excludeMatcher = excludePattern
								.matcher(keyColumnValue);

						// populateColumnData reads the input's start date to find the column, so
						// the start date is set to the current period before routing.
						input.setStartDate(startDateStr);

						// a key value may match several configured devices
						boolean includeList = false;
						for (int i = 0; i < plats.length; i++) {

							// A device matches if the key value contains its name as written,
							// camel-cased or lower-cased; for example, "set top box" also matches
							// "SetTopBox". Each matching device row receives the counts.
							if (keyColumnValue.indexOf(plats[i]) != -1
									|| keyColumnValue.indexOf(camelCase(plats[i])) != -1
									|| keyColumnValue.indexOf(plats[i]
											.toLowerCase()) != -1) {
								String rowIndexIdentifier = plats[i];
								populateColumnData(rs, input,
										rowIndexIdentifier, dataColumns,
										result, countValueDate);
								includeList = true;

							}

						}

						// A key value that matched no device goes to Other, unless it contains an
						// excludeList entry: then it is not counted at all.
						if (isUseOther && !includeList) {
							boolean exculeList = false;
							for (int k = 0; k < exclude.length; k++) {

								if (keyColumnValue.indexOf(exclude[k]) != -1) {
									exculeList = true;
								}

							}
							if (!exculeList)
								populateColumnData(rs, input, "Other", dataColumns,
										result, countValueDate);
						}

						if (!foundAtleastOne) {
							for (Row row : result.getRows()) {
								Column c = new Column();
								c.setColumnValue("0");
								row.addColumn(c);
							}
						}
					}
				}
			}

			catch (SQLException e) {
				logger.error("SQL Exception fetching Report:", e);
				throw new ReportingException("Exception fetching Report:" + e);
			} finally {
				DBConnectionUtil.doCleanup(rs);
			}

			if ("Yearly".equalsIgnoreCase(reportMode)) {
				if (logger.isDebugEnabled())
					logger.debug("====Month==="
							+ startDateCalendar.get(Calendar.MONTH));
				// Yearly advances one month under FETCH_ALL or FETCH_ONE_BY_ONE, while Monthly and
				// Daily advance one day.
				if (fetchMode.equals(DBFetchModes.FETCH_ALL))
					startDateCalendar.add(Calendar.MONTH, 1);
				else if (fetchMode.equals(DBFetchModes.FETCH_ONE_BY_ONE)) {
					if (startDateCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) { // December, followed by January of the next year
						startDateCalendar.add(Calendar.MONTH, 1);
					} else {
						startDateCalendar.add(Calendar.MONTH, 1);
					}
				}
			} else if ("Monthly".equalsIgnoreCase(reportMode)) {
				if (fetchMode.equals(DBFetchModes.FETCH_ALL))
					startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
				else
					startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
			} else if ("Daily".equalsIgnoreCase(reportMode)) {
				startDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			startDateStr = Utility.formatter.format(startDateCalendar.getTime());
		}

		// populateColumnData needed the start date moved along; the sheet's period needs it back.
		input.setStartDate(requestedStartDate);
		logger.debug("Result=====" + result);

		// pad every row with zeros up to the number of header columns
		for (Row row : result.getRows()) {

			// For example, a row with 1 column under 4 headers gets 3 "0" columns; rows that are
			// already long enough are left as they are.
			int resultSize = row.getColumnList().size();
			int desireSize = result.getColumnHeader().size();

			if (resultSize < desireSize) {
				for (int i = resultSize; i < desireSize; i++) {
					Column c = new Column();
					c.setColumnValue("0");

					row.addColumn(c);
				}
			}
		}

		logger.info("Final Result=====" + result);
	}

	/**
	 * Returns the first non-null group among groups 1 to fixedRowHeaders.size(). If all are null
	 * it returns null, and with no headers it returns "". The matcher must already have matched,
	 * or group() throws IllegalStateException.
	 */
	private String getRowIndexIdentifier(ArrayList<String> fixedRowHeaders,
			Matcher matcher) {
		String rowIndexIdentifier = "";
		for (int i = 1; i <= fixedRowHeaders.size(); i++) {
			rowIndexIdentifier = matcher.group(i);
			if (rowIndexIdentifier != null) {
				break;
			}
		}
		return rowIndexIdentifier;
	}

	private void populateColumnData(ResultSet rs, NavigationData input,
			String rowIndexIdentifier, ArrayList<String> dataColumns,
			ResultDto result, String colValue) throws SQLException {
		// Unboxing throws NullPointerException when rowIndexIdentifier has no entry in
		// rowIndexMap.
		int rowIndex = rowIndexMap.get(rowIndexIdentifier);

		String reportMode = input.getReportMode();
		Row row = result.getRow(rowIndex);
		int columnIndex = -1;
		// Daily finds the start date string among the headers. Monthly uses the parsed start
		// date's day of month, so day 7 gives index 7 while the label stays at index 0. Other
		// modes look up a month name, built from the start date under FETCH_ONE_BY_ONE or from
		// colValue under FETCH_ALL.
		if (reportMode.equals("Daily")) {
			columnIndex = result.getColumnHeader().indexOf(input.getStartDate());
		} else if (reportMode.equals("Monthly")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			try {
				Date startDate = sdf.parse(input.getStartDate());
				columnIndex = startDate.getDate();
			} catch (Exception e) {
				logger.error("Excepion while processing date", e);
			}
		} else {
			String columnToFetch = "";
			if ("Monthly".equalsIgnoreCase(reportMode)) {
				columnToFetch = "logday";
			} else if ("Yearly".equalsIgnoreCase(reportMode)) {
				columnToFetch = "logmonth";
			}
			DBFetchModes fetchMode = input.getFetchMode();
			if (fetchMode.equals(DBFetchModes.FETCH_ONE_BY_ONE))
				columnIndex = result.getColumnHeader().indexOf(
						DBResponseHandlerUtil.getFormattedHeader(reportMode,
								input.getStartDate(), input.getStartDateCalendar()));
			else if (fetchMode.equals(DBFetchModes.FETCH_ALL)) {
				if ("Yearly".equalsIgnoreCase(reportMode))
					columnIndex = result.getColumnHeader().indexOf(
							Utility.getMonthName(Integer.valueOf(colValue)));
				else if ("Monthly".equalsIgnoreCase(reportMode))
					columnIndex = result.getColumnHeader().indexOf(colValue);
			}
		}

		// An index inside the row adds the counts into that column. Otherwise zeros fill the gap
		// and the counts are appended; for example, a 2-column row with index 5 gets zeros at 2, 3
		// and 4 and the counts at 5.
		if (columnIndex < row.getColumnList().size())
			DBResponseHandlerUtil.getCountColumnData(dataColumns, rs, row,
					columnIndex);
		else if (columnIndex >= row.getColumnList().size()) {
			for (int i = row.getColumnList().size(); i < columnIndex; i++) {
				Column col = new Column();
				col.setColumnValue("0");
				row.addColumn(col);
			}
			DBResponseHandlerUtil.getCountColumnData(dataColumns, rs, row);
		}

	}

	/**
	 * Capitalises the first letter of each whitespace-separated token and joins the tokens with no
	 * spaces, so "set top box" gives "SetTopBox".
	 */
	public static String camelCase(String toCamel) {
		String camelCased = "";
		String[] tokens = toCamel.split("\\s");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			camelCased += token.substring(0, 1).toUpperCase()
					+ token.substring(1, token.length());
		}
		return camelCased;
	}
}
