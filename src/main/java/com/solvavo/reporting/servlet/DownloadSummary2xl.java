/*
 * Builds a download summary spreadsheet from the report settings kept in the session and streams
 * it back as an attachment. doGet copies the session's NavigationData and fills it with query
 * settings. It then fetches a SummaryDownloadDTO from DownloadDAO and tries to open a per-mode
 * .xls template under the reports home. useTemplate fills that template when it exists; otherwise
 * createNewSheet draws titles, headings and rows on a blank sheet. Both place each column header
 * after the first as a Success/Failure cell pair at columns i*2-1 and i*2, and alternate row
 * styles by row index.
 */
package com.solvavo.reporting.servlet;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.DBFetchModes;
import com.solvavo.reporting.dao.ApplicationDAO;
import com.solvavo.reporting.dao.DownloadDAO;
import com.solvavo.reporting.dto.SummaryDownloadDTO;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.StyleUtil;
import com.solvavo.reporting.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CreationHelper;

/**
 * This servlet is used to generate the Downloads Summary excel report.
 *
 */

public class DownloadSummary2xl extends HttpServlet implements Servlet {
	
	private static final Logger logger = Logger.getLogger(DownloadSummary2xl.class);	
	/**
	 * Read once when the class loads, so the debug check in useTemplate keeps that level even if
	 * the logger's level changes later.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	
	/**
	 * Redirects to logout when the session's formInput is missing or cannot be cloned. After that,
	 * any failure while fetching or building the workbook is logged and answered with a 500 if the
	 * response is not yet committed.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		NavigationData input = null;
		HttpSession session = request.getSession();
		if (session == null) {
			logger.error("DownloadSummary2xl|Invalid Session.. Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}
		try {
			NavigationData rawInput = (NavigationData) session.getAttribute("formInput");
			if (rawInput == null) {
				logger.info("DownloadSummary2xl|Invalid Session|Redirecting to login page");
				response.sendRedirect("logout.jsp?errorMsg=4");
				return;
			}
			// Works on a copy, so the report name, parameter maps and fetch mode set below land on
			// the copy and not on the object stored in the session.
			input = (NavigationData) rawInput.clone();
			logger.info("RawInput here======="+rawInput);
		} catch (CloneNotSupportedException e) {
			logger.error("DownloadSummary2xl|Could not Create a Clone for Input Object... Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}		
		input.setReportName("Download");
		String fileName = Utility.generateReportFileName(request,input,input.getReportName());
		String reportMode = input.getReportMode();

		String uName = input.getUserName();			
		// The stream is taken before generation and closed in finally, so on any failure the
		// response ends without a workbook, with an error status if nothing was sent yet.
		ServletOutputStream servOut = response.getOutputStream();
		try {		
		    HSSFWorkbook wb = null;
			HSSFSheet sheet = null;
			boolean templateFound = false;
			String keyColumn = "";
			// Insertion-ordered maps; the only input parameter is datearg, the report's start
			// date, and the output map starts empty.
			LinkedHashMap<String, Object> inParamsMap = new LinkedHashMap<String, Object>();
			LinkedHashMap<String, Object> outParamsMap = new LinkedHashMap<String, Object>();
			inParamsMap.put("datearg",input.getStartDate());
			input.setInParamsMap(inParamsMap);
			input.setOutParamsMap(outParamsMap);
			
			// The query is keyed by useragent, with successcount and failurecount as the data
			// columns for each key.
			ArrayList<String> headerColumns = new ArrayList<String>();
			HashMap<String,String> headerColumnNameMap = new HashMap<String, String>();
			headerColumnNameMap.put("useragent","Platform");
			headerColumns.add("useragent");
			keyColumn = "useragent";
			ArrayList<String> resultColumns = new ArrayList<String>();
			resultColumns.add("successcount");
			resultColumns.add("failurecount");
			
			input.setHeaderColumns(headerColumns);
			input.setDataColumns(resultColumns);
			input.setKeyColumn(keyColumn);
			
			// Monthly and Yearly fetch all rows at once and Daily fetches one by one; any other
			// mode leaves the fetch mode as the clone carried it.
			if("Monthly".equalsIgnoreCase(reportMode) || "Yearly".equalsIgnoreCase(reportMode)){
				input.setFetchMode(DBFetchModes.FETCH_ALL);
			}else if("Daily".equalsIgnoreCase(reportMode)){
				input.setFetchMode(DBFetchModes.FETCH_ONE_BY_ONE);
			}
			logger.debug("DownloadSummary2xl|Modified Input===="+input);
			// Both dates are parsed with Utility.formatter; a parse failure or a DAO error goes to
			// the catch below and yields an error status.
			SummaryDownloadDTO dto = DownloadDAO.getDownloadSummary(Utility.formatter.parse(input.getStartDate()),
					Utility.formatter.parse(input.getEndDate()), input.getApplication(), input.getApplicationType(),
					reportMode, "Download", 0);
			POIFSFileSystem fileSystem = null;	
			InputStream inputStream = null;

			// For mode Monthly this resolves to
			// REPORTS_HOME/templates/Download_Summary_Template_Monthly.xls.
			String templateName = "Download_Summary_Template_"+reportMode+".xls";
			String templatePath = new StringBuilder().append(ConfigUtility.REPORTS_HOME).append("/")
			.append("templates").append("/").append(templateName).toString();

			try {				
				inputStream = new FileInputStream(templatePath);
				// Set as soon as the file opens, so only a missing file falls back to a blank
				// sheet; a file that opens but fails to parse as a workbook throws to the outer
				// catch instead.
				templateFound = true;

				fileSystem = new POIFSFileSystem(inputStream);
				wb = new HSSFWorkbook(fileSystem);
				sheet = wb.getSheetAt(0);				
				logger.info("DownloadSummary2xl|User=" +uName+ "|Using Template:" + templatePath);
			} catch (FileNotFoundException e) {
				logger.info("DownloadSummary2xl|User=" +uName+ "|Template " + templatePath + " not found...Generating new XLS");
				
			} finally {
				// POIFSFileSystem reads the whole stream when it is built, so closing the file
				// here leaves the workbook usable.
				if (inputStream != null)
					inputStream.close();
			}

			// Without a template, a blank workbook with one sheet named Downloads is drawn from
			// scratch by createNewSheet.
			if (!templateFound) {
				wb = new HSSFWorkbook();
		        sheet = wb.createSheet("Downloads");
			}

			if (templateFound) {
				useTemplate(dto, wb, sheet, input);
			} else {
				createNewSheet(dto, wb, sheet, input);
			}			
			logger.info("DownloadSummary2xl|User="+uName+"|Successfullly Generated " + fileName);
			
			// The header has to be set before the workbook is written, because the first bytes
			// written can commit the response.
			response.setHeader("Content-disposition","attachment;filename="+ fileName);
			wb.write(servOut);
		} catch (Exception e) {
			logger.error("DownloadSummary2xl|User="+ uName+ "|FATAL:Exception closing Servlet Output Stream:", e);
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (servOut != null) {
				try {
					servOut.close();
				} catch (IOException ioe) {
					logger.error("DownloadSummary2xl|User="+ uName+ "FATAL:IOException closing Servlet Output Stream:", ioe);
				}
			}
		}
	}	
	
	/**
	 * Fills a template laid out over 66 columns: column 0 for the platform, success/failure pairs
	 * from column 1, the Total pair at 63 and 64, and the Grand Total at 65. The last two column
	 * headers are treated as Total and Grand Total. Row 1 and the data rows from 3 down are read
	 * with getRow, not created, so the template must already contain them.
	 */
	public static void useTemplate(SummaryDownloadDTO dto,HSSFWorkbook wb, HSSFSheet sheet,NavigationData input) {
		HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);	
		final int TOTAL_COLUMNS = 66;

	    CreationHelper createHelper = wb.getCreationHelper();

		int colLen = dto.getColumnHeader().size();
		if(isDebug)logger.debug("useTemplate|cols="+ colLen);
		
		String reportMode = input.getReportMode();
				
		// Setting Date in the Template
		HSSFRow header2 = null;	
		header2 = sheet.getRow(1);	
		
		HSSFCell headerCell2 = null;
		headerCell2 = header2.getCell(0);	
		List<String> columnHeaderList = dto.getColumnHeader();
		logger.debug("DownloadSummary2xl|ColumnHeaders============" + columnHeaderList);
		
		if ("Monthly".equalsIgnoreCase(reportMode)) {	
			headerCell2.setCellValue(createHelper.createRichTextString(""+input.getMonth() + " "+input.getYear()));	
		} else if ("Yearly".equalsIgnoreCase(reportMode)) {
			headerCell2.setCellValue(createHelper.createRichTextString(input.getYear()));	
		}else if("Daily".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(""+ input.getStartDate() + " To " + input.getEndDate()));
		}

		/**
		 * i Setting the header values in the Columns
		 * ii Creating Rows
		 * iii Adding the Data to the Rows
		 * iv Applying the Styles on the Cells
		 */
		// Hiding the unused template columns
		int hiddenColumnCount = TOTAL_COLUMNS - ( colLen * 2 - 1 - 1);
		logger.info("Columns to hide===="+hiddenColumnCount);
		// Date pairs fill cells 1 to (colLen-3)*2, so columns from (colLen-2)*2-1 up to 62 are
		// unused and hidden by zero width. For 30 date headers plus the first column, Total and
		// Grand Total, colLen is 33: the count is 66-64=2 and columns 61 and 62 are hidden. With
		// 31 date headers the count is 0.
		if(hiddenColumnCount > 0){
			for(int j=0;j<hiddenColumnCount;j++){
				sheet.setColumnWidth((colLen - 2) * 2 - 1 + j  , 0);
			}
		}
		
		// Setting the Columns Headers
		for (int i=1;i<colLen;i++) {	
			String cellValue = "";
			String header = columnHeaderList.get(i);
			// Total and Grand Total are skipped, so the template's cells for them stay as they
			// are; every other header goes to row 1 at column i*2-1, the first cell of its pair.
			if ("Total".equalsIgnoreCase(header) || "Grand Total".equalsIgnoreCase(header)) {
				continue;
			}
			if("Monthly".equalsIgnoreCase(reportMode)){
				// Monthly headers must parse as integers or parseInt throws; Yearly turns numeric
				// headers into month names and keeps the rest as text.
				cellValue =  Utility.formatColumnHeader(Integer.parseInt(header));	
			}else if("Yearly".equalsIgnoreCase(reportMode)){
				if(StringUtils.isNumeric(header)){
					cellValue = Utility.getMonthName(Integer.parseInt(header));  
				}else{
					cellValue = header;
				}		
			}else{
				cellValue = header;
			}
			headerCell2 = header2.getCell((i * 2 - 1));
			headerCell2.setCellValue(createHelper.createRichTextString(cellValue));					
		}
		
			
		// Filling the Rows with the data values
		Map<String, Map<String, String>> data = dto.getData();
		Set<String> platforms = data.keySet();
		HSSFRow row;
		String styleForRow;
		// Data rows start at row 3; odd rows take style4row2 and even rows style4row1, so row 3
		// gets style4row2.
		int k = 3;
		for (String platform : platforms) {
			row = sheet.getRow((short) k);		
			Map<String, String> rowData = data.get(platform);
			
			logger.debug("DownloadSummary2xl|ColumnHeader==========" + columnHeaderList);
			logger.debug("DownloadSummary2xl|RowData==========" + rowData);

			if (k % 2 == 1) {
				styleForRow = "style4row2";
			} else {
				styleForRow = "style4row1";
			}

			HSSFCell cell = row.createCell(0);
			// Row order follows the key order of the DTO's data map; the key zzz is written as
			// Total.
			cell.setCellValue(createHelper.createRichTextString( "zzz".equalsIgnoreCase(platform) ? "Total" : platform) );
			cell.setCellStyle(styles.get(styleForRow));	
						
			int i;
			// Headers 1 to colLen-3 are date columns; for header i the success count goes to
			// column i*2-1 and the failure count to i*2.
			for (i = 1; i < colLen-2; i++) {
				String date = columnHeaderList.get(i);

				createCountCells(row, rowData, date, (i*2-1), styles,
						styleForRow);
				
			}
			// Blank cells up to the total columns, then the total and grand total
			
			if (i==colLen-2){ //for total
				
				// Runs when the loop ended at colLen-2, which holds whenever colLen is at least 3.
				// Cells from i*2-1 up to 62 get blank styled text, the Total pair goes to 63 and
				// 64, and the Grand Total to 65. With 30 date headers, i is 31 and columns 61 and
				// 62 are blanked.
				cell =null;
				for(int j=i*2-1;j<TOTAL_COLUMNS - 3;j++){
					cell = row.createCell(j);
					cell.setCellValue(createHelper.createRichTextString(""));
					cell.setCellStyle(styles.get(styleForRow));		
				}
				createCountCells(row, rowData, columnHeaderList.get(i),
						TOTAL_COLUMNS - 3, styles, styleForRow);
				i++;
				// Grand Total is read as a single integer, not a success,failure pair; a missing
				// or empty value becomes 0.
				String summary = rowData.get(columnHeaderList.get(i));
				if (summary != null && ! "".equals(summary)) {
				} else {
					summary = "0"; 
				}
				cell = row.createCell(TOTAL_COLUMNS -1);
				cell.setCellValue(Integer.parseInt(summary));
				cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellStyle(styles.get(styleForRow));
				
			}
			
			
			
			k++;
		}
	}
	 
	
	/**
	 * Draws the whole report on a blank sheet: a merged title in row 0 naming the application and
	 * its type, a merged date range in row 1, column headings in row 2, Success/Failure
	 * subheadings in row 3, and one row per platform from row 4. Counts are written as text cells,
	 * unlike the numeric cells of the template path.
	 */
	private void createNewSheet(SummaryDownloadDTO dto,HSSFWorkbook wb, HSSFSheet sheet, NavigationData input)
	throws UnableToGetConnectionException, ReportingException{		
		CreationHelper createHelper = wb.getCreationHelper();
		HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);		
		HSSFCell cell;
		HSSFRow row;
		String uName = input.getUserName();		
		/**
		 * The Data map will contain the Number of columns
		 * that will be shown in the excel sheet.
		 */
		Map<String, Map<String, String>> data = dto.getData();
		Set<String> platforms = data.keySet();
		// The width comes from the size of the first platform's map plus 2, or stays 1 when there
		// are no platforms. For example, a first map of 5 entries gives colLen 7, so rows 0 and 1
		// merge columns 0 to 13.
		int colLen = 1;
		Iterator<String> it =platforms.iterator();
		
		while(it.hasNext()){
			String platform = it.next();
			colLen = data.get(platform).size()+2;
			break;
		}
		
		// Creating Row for Main Heading
		HSSFRow headerRow = sheet.createRow(0);	
		// Merging the Cells for the Top Header		
		sheet.addMergedRegion(new Region(0, (short) 0,0, (short) ((colLen-1)*2 +1)));		
		
		headerRow.setHeightInPoints(50);
		HSSFCell headerCell = headerRow.createCell(0);
		String pt = ApplicationDAO.getAppDispNm(input.getApplication()) 
		+ " - " 
		+ ApplicationDAO.getAppTypeDispNm(input.getApplicationType());
		headerCell.setCellValue(createHelper.createRichTextString(pt+" Mobile Application - Download Summary Report")); 
		headerCell.setCellStyle(styles.get("style4header1"));

		HSSFRow header2 = sheet.createRow(1);
	
		//extend for the total.
		sheet.addMergedRegion(new Region(1, (short) 0,1, (short) ((colLen-1)*2 +1) ));
		
		header2.setHeightInPoints(30);
		HSSFCell headerCell2 = header2.createCell(0);
		headerCell2.setCellValue(createHelper.createRichTextString( "Download Summary From " + input.getStartDate() + " To " + input.getEndDate()));	
		headerCell2.setCellStyle(styles.get("style4header2"));	
		
		

		List<String> columnHeaderList = dto.getColumnHeader();
		logger.debug("DownloadSummary2xl|User="+ uName+ "|ColumnHeaders============" + columnHeaderList);	
		
		//  Creating Row for Column Headings
		HSSFRow row1 = sheet.createRow( 2 );	
		row1.setHeightInPoints(20);
		
			// Creating the First Column Cell Manually
			cell = row1.createCell(0);
			cell.setCellValue(createHelper.createRichTextString(columnHeaderList.get(0)));		
			cell.setCellStyle(styles.get("style4title1"));		
					
			// Creating Other Cells on the Header Row
			
			for (int i=1;i<columnHeaderList.size();i++) {
				// Merging the cells for the column header
				if(!"Grand Total".equalsIgnoreCase(columnHeaderList.get(i))){			
					// Every header except Grand Total spans two merged cells, i*2-1 and i*2,
					// matching its Success/Failure pair; Grand Total keeps a single cell.
					sheet.addMergedRegion(new Region(2, (short) (i*2 - 1),2, (short) (i*2)));
					
				}
				String cellValue = "";
				// In Monthly mode, headers other than Total and Grand Total must parse as
				// integers; other modes print headers unchanged.
				if("Monthly".equalsIgnoreCase(input.getReportMode())){
					if("Total".equalsIgnoreCase(columnHeaderList.get(i))){
						 cellValue = "Total";
					}else if("Grand Total".equalsIgnoreCase(columnHeaderList.get(i))){
						 cellValue = "Grand Total";
					}
					else{
						cellValue =  Utility.formatColumnHeader(Integer.parseInt(columnHeaderList.get(i)));
					}
					
				}else{
					cellValue = columnHeaderList.get(i);
				}
				cell = row1.createCell((i * 2 - 1));
				cell.setCellValue(createHelper.createRichTextString(cellValue));
				cell.setCellStyle(styles.get("style4title1"));
			
				if(!"Grand Total".equalsIgnoreCase(columnHeaderList.get(i))){	
					cell = row1.createCell(i * 2 );
					cell.setCellValue(createHelper.createRichTextString(""));
					cell.setCellStyle(styles.get("style4title1"));
				}
			}
			
			//	 Row 2 for Success and Failure
			/*
			 * Success 	 	Failures 		Success 2 	Failures 2
			 */
			HSSFRow row2 = sheet.createRow(3);
			row2.setHeightInPoints(20);
			for(int i=1;i<columnHeaderList.size();i++){		
				if(!"Grand Total".equalsIgnoreCase(columnHeaderList.get(i))){
					// Success Cell
					cell = row2.createCell((i*2 - 1));
					cell.setCellValue(createHelper.createRichTextString( "Success"));
					cell.setCellStyle(styles.get("style4title1"));
					
					// Failure Cell		
					cell = row2.createCell( (i*2) );
					cell.setCellValue(createHelper.createRichTextString("Failure"));
					cell.setCellStyle(styles.get("style4title1"));		
				}
				
			}
			
					
			// Creating the Actual Rows and it Cells
			int k=4;
			for (String platform : platforms) {
				row = sheet.createRow( (short) k );
				Map<String, String> rowData = data.get(platform);
				logger.debug("DownloadSummary2xl|User="+ uName+ "|ColumnHeader==========" + columnHeaderList);
				logger.debug("DownloadSummary2xl|User="+ uName+ "|RowData==========" + rowData);
				
				//  First cell holds the platform name
				addColumn( row, createHelper, styles, "zzz".equalsIgnoreCase(platform) ? "Total" : platform , 0, k);
	
				for (int i=1;i<columnHeaderList.size();i++) {
					String date = columnHeaderList.get(i);
					String summary = rowData.get(date);	
				
					String successCount = "";
					String failureCount = "";
					// A value with two comma tokens gives success and failure, so 12,3 gives 12
					// and 3. Otherwise only Grand Total keeps its first token, and missing or
					// empty values leave both cells blank.
					if (summary != null && summary.length()>0) {
						String[] summaryTokens = summary.split(",");
						if(summaryTokens.length == 2 ){
							successCount = summaryTokens[0];
							failureCount = summaryTokens[1];
						}else{
							if(date.equalsIgnoreCase("Grand Total")){
								successCount = summaryTokens[0];
							}
							
						}
					}
					// Grand Total fills one cell and every other header fills a pair.
					if(date.equalsIgnoreCase("Grand Total")){
						addColumn(row, createHelper, styles,successCount, (i*2 - 1), k);
					}else{
						addColumn(row, createHelper, styles,successCount, (i*2 - 1), k);
						addColumn(row, createHelper, styles,failureCount, (i*2 ), k);
					}	
				}
				k++;				
			}
		}
	
	// This methods creates a New Cell and Sets the Value in the Cell
	// Along with its style and color.
	private static void addColumn(HSSFRow row,CreationHelper createHelper,	HashMap<String, HSSFCellStyle> styles, 
			String cellValue,  int columnNumber,int k)			
	{
		
		// Even row indexes get style4row1 and odd ones style4row2, so the first data row, row 4,
		// starts with style4row1.
		if (k % 2 == 0) {
			HSSFCell cell = row.createCell(columnNumber);
			cell.setCellValue(createHelper.createRichTextString(cellValue));
			cell.setCellStyle(styles.get("style4row1"));
		} else {
			HSSFCell cell = row.createCell(columnNumber);
			cell.setCellValue(createHelper.createRichTextString(cellValue));
			cell.setCellStyle(styles.get("style4row2"));
		}
	}

	/**
	 * Writes a success,failure value as two numeric cells at cellIndex and cellIndex+1, so 12,3
	 * gives 12 and 3. A missing key, or a value that does not split into exactly two tokens, gives
	 * 0 and 0. Tokens that are not integers make parseInt throw NumberFormatException.
	 */
	private static void createCountCells(HSSFRow row,
			Map<String, String> rowData, String key, int cellIndex,
			HashMap<String, HSSFCellStyle> styles, String styleForRow) {
		String summary = rowData.get(key);
		String successCount = "0";
		String failureCount = "0";
		if (summary != null) {
			String[] summaryTokens = summary.split(",");
			if (summaryTokens.length == 2) {
				successCount = summaryTokens[0];
				failureCount = summaryTokens[1];
			}
		}
		HSSFCell cell1 = row.createCell(cellIndex);
		int value = Integer.parseInt(successCount);
		
		cell1.setCellValue(value);
		cell1.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		cell1.setCellStyle(styles.get(styleForRow));
		
		cell1 = row.createCell(cellIndex+1);
		value = Integer.parseInt(failureCount);
		cell1.setCellValue(value);
		cell1.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		
		cell1.setCellStyle(styles.get(styleForRow));
	} 
	
	/**
	 * POST requests are handled exactly like GET.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}	
}
