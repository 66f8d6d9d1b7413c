/*
 * Serves a spreadsheet download of hit counts per platform for one report mode. doGet clones the
 * NavigationData kept in the session under "formInput", fills the clone with query parameters,
 * header and data columns, include and exclude regexes and a fetch mode, then has ReportDAO group
 * the rows on the user agent and add totals. If a template for the mode exists under REPORTS_HOME,
 * POIUtility fills it; otherwise POIUtility builds a new sheet, and the workbook is streamed as an
 * attachment. The two public sheet methods lay out an Object[][] whose row 0 holds column headers,
 * stopping after a row whose first cell is "Total".
 */
package com.solvavo.reporting.servlet;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.DBFetchModes;
import com.solvavo.reporting.common.ResponseHandlerTypes;
import com.solvavo.reporting.dao.ApplicationDAO;
import com.solvavo.reporting.dao.ReportDAO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.POIUtility;
import com.solvavo.reporting.utility.StyleUtil;
import com.solvavo.reporting.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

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

public class DeviceViews2xl extends HttpServlet implements Servlet {

	private static final Logger logger = Logger.getLogger(DeviceViews2xl.class);
	/**
	 * FIXED_COLUMNS is how many leading columns are written as text; every later column is parsed
	 * as an integer. TOTAL_COLUMNS is the template's width, so the last data column always lands
	 * at index 32.
	 */
	private static final int FIXED_COLUMNS = 1;
	private static final int TOTAL_COLUMNS = 33;
	/**
	 * Read once when the class loads, so a later change of the logger level does not affect the
	 * debug guards below.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		String fileName = "";
		NavigationData input = null;

		HttpSession session = request.getSession();
		if(session == null){
			logger.error("DeviceVeiws2xl|Invalid Session.. Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}
		NavigationData rawInput;
		try{
			rawInput = (NavigationData) session.getAttribute("formInput");
			if(rawInput == null){
				logger.info("DeviceVeiws2xl|Invalid Session|Redirecting to login page");
				response.sendRedirect("logout.jsp?errorMsg=4");
				return;
			}
			// The setters that follow act on this clone rather than on the object held in the
			// session.
			input = (NavigationData) rawInput.clone();
			logger.info("RawInput here======="+rawInput);
		}catch(CloneNotSupportedException e){
			logger.error("DeviceVeiws2xl|Could not Create a Clone for Input Object... Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}

		input.setReportName("Device");
		
		String reportMode = input.getReportMode(); // Daily/Monthly/Yearly
		String uName = input.getUserName();
		fileName  = Utility.generateReportFileName(request,input,input.getReportName());
		// This check runs before the output stream is taken, so a redirect is still possible here.
		if(fileName == null || fileName.trim().equals("")){
			logger.error("DeviceVeiws2xl|Report File Name is null/blank..Cannot proceed furthur");
			response.sendRedirect("logout.jsp");
			return;
		}
		
		String fixed = request.getParameter("fixed");
		String total = request.getParameter("total");
		int fixedCols = 0;int totalCols =0;
		// Only digits-only values are parsed. Absent, empty, signed or decimal values leave 0.
		// These counts are used only on the template path.
		if(StringUtils.isNotEmpty(fixed) && StringUtils.isNumeric(fixed))
			fixedCols = Integer.parseInt(fixed);
		if(StringUtils.isNotEmpty(total) && StringUtils.isNumeric(total))
			totalCols = Integer.parseInt(total);
		
		ServletOutputStream servOut = response.getOutputStream();
		try{
			HSSFWorkbook wb = null;HSSFSheet sh1 = null;
			
			boolean templateFound = false;
			POIFSFileSystem fileSystem = null;InputStream inputStream = null;
			// For example, reportMode "Monthly" gives
			// REPORTS_HOME/templates/Device_Summary_Template_Monthly.xls.
			String templatePath = ConfigUtility.REPORTS_HOME+"/"+"templates"+"/"+"Device_Summary_Template_"+reportMode+".xls";
			try{
			inputStream  = new FileInputStream(templatePath);
			// Only a FileNotFoundException falls back to a new sheet; any other error while
			// reading the template reaches the outer catch and ends the request with an error
			// status.
			templateFound = true;
			fileSystem = new POIFSFileSystem(inputStream);
			wb = new HSSFWorkbook(fileSystem);
			sh1 = wb.getSheetAt(0);
			logger.info("DeviceViews2xl|User="+uName+"|Using Template:"+templatePath);
			}catch(FileNotFoundException e){
				logger.info("DeviceViews2xl|User="+uName+"|Template "+templatePath+" not found...Generating new XLS");
			}finally{
				// POIFSFileSystem has read the whole stream by this point, so the file can be
				// closed whether or not parsing succeeded.
				if(inputStream != null)
					inputStream.close();
			}
			//end of template code

			ResultDto dto = null;String keyColumn = "";
			
			// LinkedHashMap keeps insertion order, so iteration yields datearg before application.
			LinkedHashMap<String,Object> inParamsMap = new LinkedHashMap<String,Object>();
			LinkedHashMap<String,Object> outParamsMap = new LinkedHashMap<String,Object>();
			
			inParamsMap.put("datearg", input.getStartDate());
			inParamsMap.put("application", input.getApplication());

			input.setInParamsMap(inParamsMap);
			input.setOutParamsMap(outParamsMap);

			ArrayList<String> headerColumns = new ArrayList<String>();
			HashMap<String,String> headerColumnNameMap = new HashMap<String,String>();
			headerColumnNameMap.put("useragent", "Platform");
			headerColumns.add("useragent");
			// The rows are grouped on useragent, the only header column, and hits is the only data
			// column.
			keyColumn = "useragent";
			
			ArrayList<String> resultColumns = new ArrayList<String>();
			resultColumns.add("hits");
			input.setHeaderColumns(headerColumns);
			input.setDataColumns(resultColumns);
			input.setKeyColumn(keyColumn);

			// A mode other than these three leaves whatever fetch mode the clone already carried.
			if("Monthly".equalsIgnoreCase(reportMode) || "Yearly".equalsIgnoreCase(reportMode) )
				input.setFetchMode(DBFetchModes.FETCH_ALL);
			else if("Daily".equalsIgnoreCase(reportMode) )
				input.setFetchMode(DBFetchModes.FETCH_ONE_BY_ONE);

			ArrayList<String> fixedRowHeaders = new ArrayList<String>();
			// Utility.getList receives the empty list and the config key "deviceList"; its
			// returned string becomes the include regex and the list becomes the fixed row
			// headers.
			String regex = Utility.getList(fixedRowHeaders, "deviceList");
			input.setIncludeRegex(regex);
			input.setFixedRowHeaders(fixedRowHeaders);
			
			ArrayList<String> excludeList = new ArrayList<String>();
			regex = Utility.getList(excludeList, "excludeList");
			input.setExcludeRegex(regex);
			input.setExcludeList(excludeList);
			input.setUseOther(true);
			logger.debug("DeviceReport|Modified Input===="+input);
				
			dto = ReportDAO.getResult(input, ResponseHandlerTypes.GROUP_ON_KEY_COLUMN_WITH_REGEX);
			// calculateTotal runs after the fetch so that the totals it adds to dto are part of
			// what the sheet writers lay out.
			ReportDAO.calculateTotal(dto);
			logger.debug("DeviceReport|Dto===="+dto);
			if(!templateFound){
				 wb = new HSSFWorkbook();
				 sh1 = wb.createSheet("Device Views");
			}
			
			if(templateFound)
				POIUtility.useTemplate(dto, wb, sh1, input,request,fixedCols,totalCols);
			else
				POIUtility.createNewSheet(dto, wb, sh1, input,request);
			logger.info("DeviceViews2xl|User="+uName+"|Successfullly Generated "+fileName);
			// Headers must be set before the first body byte, so this comes before wb.write.
			response.setHeader("Content-disposition", "attachment;filename="+fileName);
			wb.write(servOut);
		}catch(Exception e){
			// A failure before the workbook is sent answers with an error status; once bytes are
			// sent, the client may receive a partial file.
			logger.error("DeviceViews2xl|User="+uName+"|FATAL:Exception closing Servlet Output Stream:"+e.getMessage());
			// sendError on a committed response throws IllegalStateException, hence the check.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			try{
				if(servOut != null)
				servOut.close();
			}catch(IOException ioe){
				logger.error("DeviceViews2xl|User="+uName+"FATAL:IOException closing Servlet Output Stream:"+ioe.getMessage());
			}
		}
		
	}
	/**
	 * Fills an existing template: row 1 must already exist with cells 0 to colLen-2, and pgname
	 * must have at least one row. Row 0 of pgname supplies headers; data rows from index 1 go to
	 * sheet rows starting at 3.
	 */
	public void useTemplate(Object[][] pgname, HSSFWorkbook wb, HSSFSheet sh1,
			String selApp,String selAppType,String reportMode,HttpServletRequest request, HttpServletResponse response, String frmDt, String toDt) {

		HashMap<String,HSSFCellStyle> styles = StyleUtil.createStyles(wb);
		HSSFRow row, header2;
		HSSFCell cell, headerCell2;
		CreationHelper createHelper = wb.getCreationHelper();
		int rowLen = pgname.length;
		int colLen = pgname[0].length;
		if (isDebug) {
			logger.debug("useTemplate|Rows=" + rowLen + ",cols=" + colLen);
		}

		// Report Title
		header2 = null;
		header2 = sh1.getRow(1);
		headerCell2 = null;
		headerCell2 = header2.getCell(0);
		// The title comes from session attributes for Monthly ("reportMonth reportYear") and
		// Yearly, and from frmDt and toDt for Daily; any other mode leaves the template text.
		if("Monthly".equalsIgnoreCase(reportMode))
			headerCell2.setCellValue(createHelper.createRichTextString((String)request.getSession().getAttribute("reportMonth")+ " "+(String)request.getSession().getAttribute("reportYear")));
		else if("Yearly".equalsIgnoreCase(reportMode))
			headerCell2.setCellValue(createHelper.createRichTextString((String)request.getSession().getAttribute("reportYear")));
		else if("Daily".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(""+frmDt+" To "+toDt));
		}

		// Rows
		String toDisp = "";
		int i = 1;
		int j = 0;
		int k = 3;
		
		// Hide the template columns not covered by the data
		int hiddenColumnCount =TOTAL_COLUMNS-colLen;
		// With colLen 5, j runs 0 to 27 and columns 4 to 31 get width 0, leaving column 32 visible
		// for the last data column.
		if(hiddenColumnCount>0){
			for(j=0;j<hiddenColumnCount;j++){
				sh1.setColumnWidth(colLen-1+j, 0);
			}
		}
		//Adding Header Columns
		for(j=1;j<colLen-1;j++){
			HSSFCell cell1 = header2.getCell(j);
			if("Monthly".equalsIgnoreCase(reportMode)){
				try{
				int monthIndex = Integer.parseInt((String)pgname[0][j]);
				cell1.setCellValue(createHelper.createRichTextString(Utility.formatColumnHeader(monthIndex)));
				}catch(NumberFormatException nfe){
					cell1.setCellValue(createHelper.createRichTextString((String)pgname[0][j]));
				}
			}else
				cell1.setCellValue(createHelper.createRichTextString((String)pgname[0][j]));
		}
		while (i < rowLen) {
			
			row = sh1.createRow((short) k);
			for (j = 0; j < colLen; j++) {
				// A null cell is shown as "0".
				toDisp = pgname[i][j] != null ? pgname[i][j].toString() : "0";
				cell = null;
				// The last data column goes into the template's last column; blank the cells in between
				if(j == colLen-1){
					for(int index = j; index<TOTAL_COLUMNS-1; index++){
						cell = row.createCell(index);
						cell.setCellValue(createHelper.createRichTextString(""));
					}
					cell = row.createCell(TOTAL_COLUMNS-1);
				}else{
					cell = row.createCell(j);
				}
					
				if (j<FIXED_COLUMNS) {
			
					cell.setCellValue(createHelper
							.createRichTextString(toDisp));
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				} else {
					// "-", blank and null values become 0; any other non-integer text makes
					// Integer.parseInt throw NumberFormatException out of the method.
					if (toDisp == null || "-".equals(toDisp)
							|| "".equalsIgnoreCase(toDisp.trim()))
						toDisp = "0";

					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					int value = Integer.parseInt(toDisp);
					cell.setCellValue(value);
				}
				// Styles alternate by sheet row parity, so neighbouring rows differ.
				if (k % 2 == 0) {
					cell.setCellStyle(styles.get("style4row1"));
			
				} else {
					cell.setCellStyle(styles.get("style4row2"));
				}
				
			}
			// The Total row is written and then the loop stops, so rows after it are ignored; the
			// first cell of each written row must be non-null.
			if("Total".equalsIgnoreCase(pgname[i][0].toString()))
				break;
			i++;
			k++;
		}

	}
	/**
	 * Builds a sheet from scratch: row 0 holds the application title merged over colLen columns,
	 * row 1 the report period, row 2 the column headers from pgname[0], and data from row 3.
	 */
	public void createNewSheet(Object[][] pgname, HSSFWorkbook wb, HSSFSheet sh1, String selApp, String selAppType, String reportMode,HttpServletRequest request, HttpServletResponse response, String frmDt, String toDt) {

		HashMap<String,HSSFCellStyle> styles = StyleUtil.createStyles(wb);
		HSSFRow row, header, header2;
		HSSFCell cell, headerCell, headerCell2;
		CreationHelper createHelper = wb.getCreationHelper();
		int rowLen = pgname.length;
		int colLen = pgname[0].length;
		if (isDebug) {
			logger.debug("createNewSheet|Rows=" + rowLen + ",cols=" + colLen);
		}

		// Table Title
		header = sh1.createRow(0);
		sh1.addMergedRegion(new Region(0,(short)0,0,(short)(colLen-1)));
		header.setHeightInPoints(50);
		headerCell = null;

		headerCell = header.createCell(0);
		String pt = "";
		try{
			// A comma in selAppType means several types and is shown as "ALL"; if a lookup fails,
			// the error is logged and the title starts with an empty name.
			pt = ApplicationDAO.getAppDispNm(selApp)+" - "+(selAppType.contains(",") ? "ALL":ApplicationDAO.getAppTypeDispNm(selAppType));
		}catch(UnableToGetConnectionException e){
			logger.error("createNewSheet|UnableToGetConnectionException:",e);
		}catch(ReportingException e){
			logger.error("createNewSheet|ReportingException:",e);
		}
		headerCell.setCellValue(createHelper.createRichTextString(pt + " Mobile Application - Visits Summary Report"));
		headerCell.setCellStyle(styles.get("style4header1"));
		

		// Report Title
		header2 = null;
		header2 = sh1.createRow(1);
		sh1.addMergedRegion(new Region(1,(short)0,1,(short)(colLen-1)));
		header2.setHeightInPoints(30);
		headerCell2 = null;
		headerCell2 = header2.createCell(0);
		if("Monthly".equalsIgnoreCase(reportMode))
			headerCell2.setCellValue(createHelper.createRichTextString((String)request.getSession().getAttribute("reportMonth")+ " "+(String)request.getSession().getAttribute("reportYear")));
		else if("Yearly".equalsIgnoreCase(reportMode))
			headerCell2.setCellValue(createHelper.createRichTextString((String)request.getSession().getAttribute("reportYear")));
		else if("Daily".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(""+frmDt+" To "+toDt));
		}
		headerCell2.setCellStyle(styles.get("style4header2"));

		// Rows
		String toDisp = "";
		
		// Starts at pgname row 0, unlike useTemplate, because that row is written here as the
		// header row at sheet row 2.
		int i = 0;
		int j = 0;
		int k = 2;

		while (i < rowLen) {
			
			row = sh1.createRow((short) k);
			for (j = 0; j < colLen; j++) {
				toDisp = pgname[i][j] != null ? pgname[i][j].toString() : "0";
				// First row holds the column headers
				if (k == 2) {
					row.setHeightInPoints(20);
					cell = row.createCell(j);
					cell.setCellValue(createHelper.createRichTextString(toDisp));
					cell.setCellStyle(styles.get("style4title1"));
				}
				else {
					cell = row.createCell(j);
					if (j<FIXED_COLUMNS) {
				
						cell.setCellValue(createHelper
								.createRichTextString(toDisp));
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					} else {
						if (toDisp == null || "-".equals(toDisp)
								|| "".equalsIgnoreCase(toDisp.trim()))
							toDisp = "0";

						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						int value = Integer.parseInt(toDisp);
						cell.setCellValue(value);
					}
					if (k % 2 == 0) {
						cell.setCellStyle(styles.get("style4row1"));
				
					} else {
						cell.setCellStyle(styles.get("style4row2"));
					}
				}
			}
			// The cast to String needs the first cell to be a String; other types throw
			// ClassCastException.
			if("Total".equalsIgnoreCase((String)pgname[i][0]))
				break;
			i++;
			k++;
		}

	}
	
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// POST requests are answered exactly as GET.
		doGet(request, response);
	}
}
