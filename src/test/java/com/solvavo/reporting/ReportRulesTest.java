/*
 * Checks the arithmetic behind the workbooks: the row and column totals of ReportDAO, the paired
 * success and failure sums of DownloadDAO, and the ordinal day headers of Utility.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvavo.reporting.dao.DownloadDAO;
import com.solvavo.reporting.dao.ReportDAO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** The totals and headers that the workbooks rest on. */
public class ReportRulesTest {

	/**
	 * Builds a row of unnamed cells holding only values; Row.toString joins them with a vertical
	 * bar.
	 */
	private static Row row(String... values) {
		Row row = new Row();
		for (String value : values) {
			Column column = new Column();
			column.setColumnValue(value);
			row.addColumn(column);
		}
		return row;
	}

	/**
	 * calculateTotal appends a Total header, a Total cell on each row and a final Total row. By
	 * the expected values, the cells -, 1.5 and -2 add nothing. Row C sums to 0, the first date
	 * column sums to 3 plus 0 plus 0, which is 3, and the grand total is 7 plus 5 plus 0, which is
	 * 12. An empty result gets only the Total header and no row.
	 */
	@Test
	public void calculateTotalAddsRowAndColumnTotals() {
		ResultDto dto = new ResultDto();
		dto.addColumn2Header("name");
		dto.addColumn2Header("2026-03-05");
		dto.addColumn2Header("2026-03-06");
		dto.addRow(row("A", "3", "4"));
		dto.addRow(row("B", "-", "5"));
		dto.addRow(row("C", "1.5", "-2"));
		ReportDAO.calculateTotal(dto);
		assertEquals("[name, 2026-03-05, 2026-03-06, Total]", dto.getColumnHeader().toString());
		assertEquals("A|3|4|7", dto.getRow(0).toString());
		assertEquals("B|-|5|5", dto.getRow(1).toString());
		assertEquals("C|1.5|-2|0", dto.getRow(2).toString());
		assertEquals("Total|3|9|12", dto.getRow(3).toString());

		ResultDto empty = new ResultDto();
		ReportDAO.calculateTotal(empty);
		assertEquals("[Total]", empty.getColumnHeader().toString());
		assertEquals(0, empty.getRows().size());
	}

	@Test
	public void downloadSumsPairSuccessAndFailure() {
		Map<String, String> sums = new HashMap<String, String>();
		DownloadDAO.calculateSum(sums, "5", "3", "1");
		DownloadDAO.calculateSum(sums, "5", "2", "4");
		DownloadDAO.calculateSum(sums, "6", null, "4");
		assertEquals(Map.of("5", "5,5"), sums);
		sums.put("bad", "7");
		DownloadDAO.calculateSum(sums, "bad", "1", "1");
		assertEquals("7", sums.get("bad"));

		// The grand sum adds the two halves of each pair, so 5,5 becomes 10 and 0,2 becomes 2,
		// while an empty value stays empty.
		Map<String, String> grand = new TreeMap<String, String>();
		DownloadDAO.calculateGrandSum(Map.of("Android", "5,5", "iPhone", "", "zzz", "0,2"), grand);
		assertEquals("{Android=10, iPhone=, zzz=2}", grand.toString());
	}

	/**
	 * Ordinal headers use th for 11 to 13 and otherwise follow the last digit, so 21 gives 21st
	 * and 22 gives 22nd.
	 */
	@Test
	public void formatColumnHeaderGivesOrdinals() {
		StringBuilder days = new StringBuilder();
		for (int day : new int[] { 1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31, 33 })
			days.append(Utility.formatColumnHeader(day)).append(' ');
		assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 31st 1st ", days.toString());
	}
}
