/*
 * Static helpers that turn the current ResultSet row into Column objects on a Row, and that label
 * the period header columns. Counts for several data columns share one Column as a comma-joined
 * string; for example, counts 3 and 5 become "3,5". The indexed overload later adds new counts to
 * such a string token by token.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class DBResponseHandlerUtil {
	/**
	 * Appends one new column named after the first count column; for example, countColumns [a, b]
	 * reading 3 and 5 give a column a="3,5". getInt yields 0 for SQL NULL.
	 */
	public static void getCountColumnData(ArrayList<String> countColumns,
			ResultSet rs, Row row) throws SQLException {

		if (countColumns != null && countColumns.size() > 0) {
			Column column = new Column();
			String columnValue = "";
			for (String countColumn : countColumns) {
				column.setColumnName(countColumn);
				String count = rs.getInt(countColumn) + "";
				columnValue +=  (count == null?"0" : count) + ",";
			}
			column.setColumnName(countColumns.get(0));
			column.setColumnValue(columnValue.length() > 0 ?
					columnValue.substring(0, columnValue.length()-1) : "0");
			row.addColumn(column);
		}

	}

	public static void getCountColumnData(ArrayList<String> countColumns, ResultSet rs,
			Row row, int index) throws SQLException {
		if (countColumns != null && countColumns.size() > 0) {
			Column existing = row.getColumnList().get(index);
			if(existing != null) {
				String existingValuesStr = existing.getColumnValue();
				String[] existingValueTokens = existingValuesStr.split(",");
				// Adds only when the stored value has one token per count column, and otherwise
				// leaves the column as it was. For example, "3,5" plus new counts 2 and 1 becomes
				// "5,6". A token that is not all digits, such as a negative count, is kept as it
				// was.
				if (existingValueTokens.length == countColumns.size()) { //log is in proper format avoid other
					int valueIndex = 0;
					for (String countColumn : countColumns) {
						String newValue = rs.getInt(countColumn) + "";
						String existingValue = existingValueTokens[valueIndex];
						if (StringUtils.isNumeric(existingValue) && StringUtils.isNumeric(newValue)) {
							long finalColumnValue = Long.parseLong(existingValue) + Long.parseLong(newValue);
							existingValueTokens[valueIndex] = finalColumnValue +"";
						}
						valueIndex++;
					}
					StringBuilder finalColumnValue = new StringBuilder();
					for (String value : existingValueTokens) {
						finalColumnValue.append(value).append(",");
					}
					if (finalColumnValue.length() > 0) {
						existing.setColumnValue(finalColumnValue.substring(0, finalColumnValue.length()-1));	
					}
				}
				
			}
			else {
				// When the slot at index holds null, builds the column as the three-argument
				// overload does, but reads with getString so that NULL becomes "0". It then puts
				// the column in that slot, which get(index) has already shown to exist.
				Column column = new Column();
				String columnValue = "";
				for (String countColumn : countColumns) {
					column.setColumnName(countColumn);
					String count = rs.getString(countColumn);
					columnValue +=  (count == null?"0" : count) + ",";
				}
				column.setColumnName(countColumns.get(0));
				column.setColumnValue(columnValue.length() > 0 ?
						columnValue.substring(0, columnValue.length()-1) : "0");
				row.getColumnList().set(index, column);
			}
		}
	}

	public static void getHeaderData(ArrayList<String> headerColumns,
			ResultSet rs, Row row) throws SQLException {
		// Copies each header column in order and stores "-" for SQL NULL, so no header cell is
		// left null.
		for (String columnName : headerColumns) {
			String columnValue = rs.getString(columnName);
			if (columnValue == null) {
				columnValue = "-";
			}

			Column column = new Column();
			column.setColumnName(columnName);
			column.setColumnValue(columnValue);
			row.addColumn(column);
		}
	}

	/**
	 * Yearly gives the month name (Calendar.MONTH is 0-based, hence +1), Monthly gives the day of
	 * month such as "7", and any other mode gives the date string itself. Modes are matched
	 * case-sensitively.
	 */
	public static String getFormattedHeader(String reportMode,
			String startDateStr, Calendar startDateCalendar) {

		String headerCol = "";

		if (reportMode.equals("Yearly")) {
			headerCol = Utility.getMonthName(startDateCalendar
					.get(Calendar.MONTH) + 1);
		} else if (reportMode.equals("Monthly")) {
			headerCol = String.valueOf(startDateCalendar
					.get(Calendar.DAY_OF_MONTH));
		} else {
			headerCol = startDateStr;
		}
		return headerCol;
	}

}
