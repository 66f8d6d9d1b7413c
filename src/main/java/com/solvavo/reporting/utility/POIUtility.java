/*
 * Writes a result table into an HSSF sheet in one of two ways: useTemplate fills a sheet whose
 * first rows already exist, while createNewSheet builds the title, period and column-header rows
 * itself. Both get a fresh style map for the given workbook from StyleUtil and write the report
 * period into row 1 according to the report mode. Both then copy ResultDto rows into sheet rows
 * from 3 onward, turning all-digit values into numeric cells and null into 0, and alternating the
 * two row styles. Copying stops after the first row whose first column is Total, or when the rows
 * run out.
 */
package com.solvavo.reporting.utility;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dao.ApplicationDAO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.servlet.ExportConsolidated2xl;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.ss.usermodel.CreationHelper;

/**
 * A Utility class for POI related functionality.
 *
 */
public class POIUtility {
	
	/**
	 * Messages are logged under the ExportConsolidated2xl category, not under this class.
	 */
	private static final Logger logger = Logger.getLogger(ExportConsolidated2xl.class);
	/**
	 * Read once when the class loads, so a later change of the logger level does not switch debug
	 * output on or off here.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	/**
	 * A method to use the template for report generation.
	 * @param dto
	 * @param wb
	 * @param sheet
	 * @param input
	 * @param request
	 * @param FIXED_COLUMNS
	 * @param TOTAL_COLUMNS
	 */
	public static void useTemplate(ResultDto dto, HSSFWorkbook wb, HSSFSheet sheet, NavigationData input, HttpServletRequest request, int FIXED_COLUMNS, int TOTAL_COLUMNS){
		String frmDt = input.getStartDate();
		String toDt = input.getEndDate();
		String reportMode = input.getReportMode();
		
		HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);
		CreationHelper createHelper = wb.getCreationHelper();
		
		int rowLen = dto.getRows().size();
		int colLen = dto.getColumnHeader().size();
		
		if(isDebug) logger.debug("useTemplate|Rows="+rowLen+",cols="+colLen);
		
		HSSFRow header2 = null;
		// The template must already hold row 1 with a cell at index 0; the period text replaces
		// that cell's value and keeps its template style.
		header2 = sheet.getRow(1);
		
		HSSFCell headerCell2 = null;
		headerCell2 = header2.getCell(0);
		
		// Any other report mode leaves the template's text in this cell.
		if("Monthly".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue( createHelper.createRichTextString(input.getMonth()+" "+input.getYear()));
		}else if("Yearly".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(input.getYear()));
		}else if("Daily".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(""+frmDt+" To "+toDt));
		}
		// hide the template columns that receive no data
		int hiddenColumnCount = TOTAL_COLUMNS - colLen;
		// Example: with TOTAL_COLUMNS 8 and 5 data columns, columns 4, 5 and 6 get width 0, and
		// column 7 stays visible for the last value written below.
		if(hiddenColumnCount>0){
			for(int j=0;j<hiddenColumnCount;j++){
				sheet.setColumnWidth(colLen-1+j, 0);
			}
		}
		// Only headers between the fixed columns and the last data column are rewritten, into the
		// same template row 1, so the fixed leading headers and the last one keep the template's
		// text; that row must already hold a cell at each of these indexes.
		for(int j=FIXED_COLUMNS;j<colLen-1;j++){
			HSSFCell cell = header2.getCell(j);
			List<String> headers = dto.getColumnHeader();
			if(j<headers.size()){
				if(StringUtils.isNumeric(headers.get(j))){
					// In Monthly mode an all-digit header goes through Utility.formatColumnHeader
					// as an int; in other modes the digits are stored as they are.
					if("Monthly".equalsIgnoreCase(reportMode)){
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(createHelper.createRichTextString(Utility.formatColumnHeader(Integer.parseInt(headers.get(j)))));
					}else{
						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue(headers.get(j));
					}
				}else{
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(createHelper.createRichTextString(headers.get(j)));
				}
			}
		}
		String toDisp = "";
		int i=0;
		
		// k is the sheet row and i the result row; they advance together from row 3, below the
		// title, period and header rows, and the short cast limits k to 32767.
		for(int k=3;i<rowLen;++k){
			HSSFRow row = sheet.createRow((short)k);
			for(int j=0;j<colLen;j++){
				String colVal = dto.getRow(i).getColumn(j).getColumnValue();
				// A missing value is shown as 0 and so becomes a numeric cell.
				toDisp = (colVal == null) ? "0" : colVal ;
				HSSFCell cell = null;
				// Example: with colLen 5 and TOTAL_COLUMNS 8, empty cells are created at 4, 5 and
				// 6 and the value goes to 7; only the cell at 7 receives the row style below.
				if(j==colLen-1){
					// the last value goes into the template's last column; the gap is filled with empty cells
					for(int index=j;index<TOTAL_COLUMNS-1;index++){
						cell = row.createCell(index);
						cell.setCellValue(createHelper                                
			                    .createRichTextString(""));
					}
					cell = row.createCell(TOTAL_COLUMNS-1);
				}else{
					cell = row.createCell(j);
				}
				
				// isNumeric accepts only digits, so signs and decimals become text; it is also
				// true for an empty string, hence the emptiness test. A digit string beyond the
				// int range makes parseInt throw NumberFormatException.
				if(StringUtils.isNotEmpty(toDisp) && StringUtils.isNumeric(toDisp)){
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					//Set the cell value based on the actual number retrieved
					int value = Integer.parseInt(toDisp);
					
					cell.setCellValue(value);
				}else{
					cell.setCellValue(createHelper                                
		                    .createRichTextString(toDisp));
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				}
				// Sheet row 3 gets style4row2 and row 4 gets style4row1, alternating from there.
				if(k%2==0){
					cell.setCellStyle(styles.get("style4row1"));	
				}else{
					cell.setCellStyle(styles.get("style4row2"));
				}
			}
			// The Total row is written before the loop stops, so result rows after it are not
			// copied; if no row is Total, the loop ends when i reaches rowLen.
			if("Total".equalsIgnoreCase(dto.getRow(i).getColumn(0).getColumnValue())){
				break;
			}else{
				i++;
			}
		}
	}
	
	/**
	 * A method to create the sheet
	 * @param dto
	 * @param wb
	 * @param sheet
	 * @param input
	 * @param request
	 */
	public static void createNewSheet(ResultDto dto, HSSFWorkbook wb, HSSFSheet sheet, NavigationData input, HttpServletRequest request){
		// The selected application and application type decide the names shown in the title row.
		String selApp = input.getApplication(), selAppType=input.getApplicationType();
		String frmDt = input.getStartDate();
		String toDt = input.getEndDate();
		String reportMode = input.getReportMode();
		
		HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);
		CreationHelper createHelper = wb.getCreationHelper();
		int rowLen = dto.getRows().size();
		int colLen = dto.getColumnHeader().size();
		if(isDebug) logger.debug("createNewSheet|Rows="+rowLen+",cols="+colLen);
		
		HSSFRow headerRow=null;
		
		headerRow = sheet.createRow((short)0);
		// The title spans columns 0 to colLen-1, the same width as the column-header row below.
		sheet.addMergedRegion(new Region(0, (short)0, 0, (short)(colLen-1)));
		headerRow.setHeightInPoints(50f);
		HSSFCell headerCell=null;
		headerCell = headerRow.createCell(0);
		
		String pt = "";
		try {
			// A comma in the application type means several types were chosen, and these are shown
			// as Thick. If either lookup throws, pt stays empty and the title begins with a space.
			pt = ApplicationDAO.getAppDispNm(selApp) + " - " + (selAppType.contains(",")?"Thick":ApplicationDAO.getAppTypeDispNm(selAppType));
		} catch (UnableToGetConnectionException e) {
			logger.error("createNewSheet|UnableToGetConnectionException:", e);
		} catch (ReportingException e) {
			logger.error("createNewSheet|ReportingException:", e);
		}
		headerCell.setCellValue(createHelper.createRichTextString(pt+" Mobile Application - Visits Summary Report"));
		
		headerCell.setCellStyle(styles.get("style4header1"));
		
		HSSFRow header2 = null;
		header2 = sheet.createRow((short)1);
		
		sheet.addMergedRegion(new Region(1, (short)0, 1, (short)(colLen-1)));
		header2.setHeightInPoints(30f);
		
		HSSFCell headerCell2 = null;
		headerCell2 = header2.createCell(0);
		
		// Any other mode leaves the styled period cell blank.
		if("Monthly".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue( createHelper.createRichTextString(input.getMonth()+" "+input.getYear()));
		}else if("Yearly".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(input.getYear()));
		}else if("Daily".equalsIgnoreCase(reportMode)){
			headerCell2.setCellValue(createHelper.createRichTextString(""+frmDt+" To "+toDt));
		}
		
		headerCell2.setCellStyle(styles.get("style4header2"));
		
		HSSFRow header3 = null;
		header3 = sheet.createRow((short)2);
		header3.setHeightInPoints(20f);
		
		
		for(int i=0;i<dto.getColumnHeader().size();i++){
			HSSFCell cell = header3.createCell(i);
			String header = dto.getColumnHeader().get(i);
			cell.setCellStyle(styles.get("style4title1"));
			cell.setCellValue(createHelper.createRichTextString(header));
		}
		
		String toDisp = "";
		int i=0;
		// Same row copy as in useTemplate, except that each value lands in its own column j, since
		// there are no template columns to fill.
		for(int k=3;i<rowLen;++k){
			HSSFRow row = sheet.createRow((short)k);
			for(int j=0;j<colLen;j++){
				String colVal = dto.getRow(i).getColumn(j).getColumnValue();
				toDisp = (colVal == null) ? "0" : colVal ;		
				HSSFCell cell = row.createCell(j);
				
				if(StringUtils.isNotEmpty(toDisp) && StringUtils.isNumeric(toDisp)){
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					//Set the cell value based on the actual number retrieved
					int value = Integer.parseInt(toDisp); 
					
					cell.setCellValue(value);
				}else {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(createHelper.createRichTextString(toDisp));
				}
				if(k%2==0){
					cell.setCellStyle(styles.get("style4row1"));	
				}else{
					cell.setCellStyle(styles.get("style4row2"));
				}
			}
			if("Total".equalsIgnoreCase(dto.getRow(i).getColumn(0).getColumnValue())){
				break;
			}else{
				i++;
			}
		}
	}
	
}
