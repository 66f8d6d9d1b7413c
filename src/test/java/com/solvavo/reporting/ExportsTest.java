/*
 * Checks each Excel export and the on-page table against the sample data. Every test first posts
 * the report form through choose, which stores the choice in alice's session. The test then
 * downloads an export servlet and reads the returned workbook with POI HSSF. All tests share the
 * one alice session, so each download reflects the most recent choose call. In the workbooks, row
 * 1 holds the date range, row 2 the header and row 3 onward the data.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The five workbook exports and the on-page table, on the sample data, as a signed-in user gets them. */
public class ExportsTest {
	/**
	 * Prefix for page paths, from WebApp.start.
	 */
	static String base;
	/**
	 * One signed-in session shared by every test; its stored report choice changes with each
	 * choose call.
	 */
	static Browser alice;

	@BeforeAll
	static void start() throws Exception {
		WebApp.loadDatabase();
		base = WebApp.start("home");
		alice = new Browser(base);
		alice.signIn("alice", "alice123");
	}

	/** Chooses a report on report.jsp: 5-7 March 2026, March 2026 or 2026; returns the page. */
	private static String choose(String appType, String reportName, String mode, String filter) throws Exception {
		// The same dates go into every form, and the mode picks which fields count: Daily uses
		// frmDt and toDt, Monthly uses March 2026 and Yearly uses 2026. The run field makes the
		// page produce the report.
		return alice.post("report.jsp", "apps=SampleApp&reportType=Usage&appType=" + appType + "&reportName=" + reportName
				+ "&reportMode=" + mode + "&frmDt=2026-03-05&toDt=2026-03-07&reportMonth=Mar&reportMonthlyYear=2026"
				+ "&reportYearlyYear=2026&filter=" + filter + "&run=1").body();
	}

	/** Downloads a workbook, checks its file name and returns its sheets. */
	private static HSSFWorkbook download(String path, String fileName) throws Exception {
		// The Content-disposition header must match exactly; a missing header gives an empty
		// string, so the assertion fails instead of the Optional throwing.
		HttpResponse<byte[]> response = alice.download(path);
		assertEquals("attachment;filename=" + fileName, response.headers().firstValue("Content-disposition").orElse(""));
		return new HSSFWorkbook(new ByteArrayInputStream(response.body()));
	}

	/** A sheet row's cells as text, numbers without decimals, joined with spaces. */
	private static String row(HSSFSheet sheet, int index) {
		// Cells are read through the row's iterator, which skips cells never created, so gaps
		// vanish. A blank text cell still adds an extra space, which is why some checks collapse
		// runs of spaces. Numbers are cast to long, so 15.0 prints as 15. A missing row gives an
		// empty string, which the tests use to show that the data ends.
		StringBuilder text = new StringBuilder();
		Row row = sheet.getRow(index);
		for (Cell cell : row == null ? new java.util.ArrayList<Cell>() : row)
			text.append(cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? String.valueOf((long) cell.getNumericCellValue()) : cell.toString()).append(' ');
		return text.toString().trim();
	}

	@Test
	public void viewsAndVisitsKeepTheLinkedServices() throws Exception {
		// In the Thick daily Views sheet the Total row adds each day down the rows: 10 plus 5 is
		// 15, 3 plus 0 is 3 and 2 plus 8 is 10, and the overall total is 28.
		choose("Thick", "ViewsVisits", "Daily", "ALL");
		HSSFSheet views = download("ExportReport2xl?key=hits", "SampleApp_Thick_2026-03-05_2026-03-07_Views_Daily.xls").getSheet("Views");
		assertEquals("2026-03-05 To 2026-03-07", row(views, 1));
		assertEquals("menuname sdispname eventname 2026-03-05 2026-03-06 2026-03-07 Total", row(views, 2));
		assertEquals("Home Accounts click 10 3 2 15", row(views, 3));
		assertEquals("Home Payments click 5 0 8 13", row(views, 4));
		assertEquals("Total - - 15 3 10 28", row(views, 5));
		// Without a key the export gives the same Views sheet as key=hits.
		assertEquals("Total - - 15 3 10 28", row(download("ExportReport2xl", "SampleApp_Thick_2026-03-05_2026-03-07_Views_Daily.xls").getSheet("Views"), 5));

		choose("Thin", "ViewsVisits", "Monthly", "ALL");
		HSSFSheet visits = download("ExportReport2xl?key=visitors", "SampleApp_Thin_Mar_2026_Visits_Monthly.xls").getSheet("Visits");
		// A monthly report has one column per day of March. Seven days are written out and the
		// regex repeats the zero 24 more times, making 31. The Login row totals 8 plus 1, which is
		// 9.
		assertTrue(row(visits, 3).matches("Home Login load 0 0 0 0 8 0 1( 0){24} 9"), row(visits, 3));
		// The Dashboard row has an empty event name, which leaves two spaces after Dashboard.
		assertTrue(row(visits, 4).matches("Home Dashboard  0 0 0 0 6 2 0( 0){24} 8"), row(visits, 4));
		assertTrue(row(visits, 5).matches("Total - - 0 0 0 0 14 2 1( 0){24} 17"), row(visits, 5));
	}

	@Test
	public void consolidatedHasViewsAndVisitsSheets() throws Exception {
		// The yearly header has one column per month. The March views total of 28 matches the
		// daily total above, and adding April's 6 gives 34.
		choose("Thick", "ViewsVisits", "Yearly", "ALL");
		HSSFWorkbook workbook = download("ExportConsolidated2xl", "SampleApp_Thick_2026_Consolidated_Yearly.xls");
		assertEquals("menuname sdispname eventname Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec Total", row(workbook.getSheet("Views"), 2));
		assertEquals("Total - - 0 0 28 6 0 0 0 0 0 0 0 0 34", row(workbook.getSheet("Views"), 5));
		assertEquals("Home Accounts click 0 0 7 3 0 0 0 0 0 0 0 0 10", row(workbook.getSheet("Visits"), 3));
		assertEquals("Total - - 0 0 14 3 0 0 0 0 0 0 0 0 17", row(workbook.getSheet("Visits"), 5));
	}

	@Test
	public void deviceCountsPerPlatformOfDeviceList() throws Exception {
		// The device sheet has one row per platform plus Other, and columns for 5, 6 and 7 March.
		// The Total row sums the columns: 7 plus 4 is 11 on the 5th, and 17 overall.
		choose("Thin", "Device", "Daily", "ALL");
		HSSFSheet daily = download("DeviceViews2xl", "SampleApp_Thin_2026-03-05_2026-03-07_Device_Daily.xls").getSheet("Device Views");
		assertEquals("2026-03-05 To 2026-03-07", row(daily, 1));
		assertEquals("iPhone 7 0 0 7", row(daily, 3));
		assertEquals("Android 4 2 0 6", row(daily, 4));
		assertEquals("BlackBerry 0 0 1 1", row(daily, 5));
		assertEquals("Other 0 0 3 3", row(daily, 6));
		assertEquals("Total 11 2 4 17", row(daily, 7));

		choose("Thick", "Device", "Yearly", "ALL");
		HSSFSheet yearly = download("DeviceViews2xl", "SampleApp_Thick_2026_Device_Yearly.xls").getSheet("Device Views");
		assertEquals("iPhone 0 0 7 5 0 0 0 0 0 0 0 0 12", row(yearly, 3));
		assertEquals("Other 0 0 3 0 0 0 0 0 0 0 0 0 3", row(yearly, 6));
		assertEquals("Total 0 0 17 11 0 0 0 0 0 0 0 0 28", row(yearly, 7));
	}

	@Test
	public void downloadSummaryHasSuccessAndFailurePerPlatform() throws Exception {
		// Each day has a pair of columns for success and failure. Android has 1 and 0 on the 5th,
		// 1 and 0 on the 6th, and 0 and 1 on the 7th. Its Total pair is therefore 2 and 1, and its
		// Grand Total is 3.
		choose("Thick", "Download", "Monthly", "ALL");
		HSSFSheet monthly = download("DownloadSummary2xl", "SampleApp_Thick_Mar_2026_Download_Monthly.xls").getSheet("Downloads");
		assertEquals("Platform 5th 6th 7th Total Grand Total", row(monthly, 2).replaceAll(" +", " "));
		assertEquals("Android 1 0 1 0 0 1 2 1 3", row(monthly, 4));
		// iPhone has no cells on days without downloads, so its row is shorter, and spaces are
		// collapsed before comparing.
		assertEquals("iPhone 1 1 1 1 2", row(monthly, 5).replaceAll(" +", " "));
		assertEquals("Total 2 1 1 0 0 1 3 2 5", row(monthly, 6));

		choose("Thin", "Download", "Yearly", "ALL");
		HSSFSheet yearly = download("DownloadSummary2xl", "SampleApp_Thin_2026_Download_Yearly.xls").getSheet("Downloads");
		assertEquals("Total 3 2 1 1 4 3 7", row(yearly, 6));
	}

	@Test
	public void downloadDetailedFollowsTheFilter() throws Exception {
		// With the ALL filter the detailed sheet lists both results and a reason, and monthly
		// dates read as ordinal day and month. An empty row 8 shows that there are exactly five
		// data rows.
		choose("Thick", "Download", "Monthly", "ALL");
		HSSFSheet all = download("DownloadDetailed2xl", "SampleApp_Thick_Mar_2026_DownloadDetailed_Monthly.xls").getSheet("Downloads");
		assertEquals("Date platform user_agent result reason", row(all, 2));
		assertEquals("5th Mar iPhone iPhone OS 17 1", row(all, 3));
		assertEquals("7th Mar Android Android 12 0 Not found", row(all, 7));
		assertEquals("", row(all, 8));

		// The Success filter swaps the result and reason columns for the redirect URL, and daily
		// dates are printed in ISO form.
		choose("Thick", "Download", "Daily", "Success");
		HSSFSheet success = download("DownloadDetailed2xl", "SampleApp_Thick_2026-03-05_2026-03-07_DownloadDetailed_Daily.xls").getSheet("Downloads");
		assertEquals("Date platform user_agent redirecturl", row(success, 2));
		assertEquals("2026-03-06 Android Android 13 http://localhost/app.apk", row(success, 5));
		assertEquals("", row(success, 6));

		// The Failure filter with a yearly mode labels each row by month name only.
		choose("Thin", "Download", "Yearly", "Failure");
		HSSFSheet failure = download("DownloadDetailed2xl", "SampleApp_Thin_2026_DownloadDetailed_Yearly.xls").getSheet("Downloads");
		assertEquals("Mar iPhone iPhone OS 16 Timeout", row(failure, 3));
		assertEquals("Apr Android Android 14 Timeout", row(failure, 5));
		assertEquals("", row(failure, 6));

		// Jetty closes the connection after this 500, so it goes through a browser of its own
		Browser badDate = new Browser(base);
		// The form-encoded value 5+March arrives as an unparseable From date; the report page
		// takes the form, but the export then answers 500.
		badDate.signIn("alice", "alice123");
		badDate.post("report.jsp", "apps=SampleApp&reportType=Downloads&appType=Thick&reportName=Download&reportMode=Daily"
				+ "&frmDt=5+March&toDt=2026-03-07&filter=ALL&run=1");
		assertEquals(500, badDate.download("DownloadDetailed2xl").statusCode());
	}

	/**
	 * Checks the on-page Views table: the Accounts row is followed by its daily hits and total,
	 * and the table closes on the overall 28. Profile must not appear in this Thick report.
	 */
	@Test
	public void pageShowsTheViewsHits() throws Exception {
		String page = choose("Thick", "ViewsVisits", "Daily", "ALL");
		assertTrue(page.contains("<td style=\"text-align:left;\">Accounts</td><td style=\"text-align:left;\">click</td>"
				+ "<td style=\"text-align:right;\">10</td><td style=\"text-align:right;\">3</td><td style=\"text-align:right;\">2</td>"
				+ "<td style=\"text-align:right;\">15</td>"), page);
		assertTrue(page.contains("<td style=\"text-align:right;\">28</td></tr></table>") && !page.contains("Profile"), page);
	}
}
