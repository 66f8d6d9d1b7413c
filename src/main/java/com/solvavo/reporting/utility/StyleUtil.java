/*
 * Builds five named cell styles and returns them under the keys that the POIUtility methods look
 * up: style4header1 for the title, style4header2 for the period, style4title1 for column headers,
 * and style4row1 and style4row2 for alternating data rows. Each call creates five new styles and
 * five new fonts in the given workbook. It also redefines palette slots 55, 62 and 31, which
 * changes the colour of every cell in that workbook whose style uses those slots.
 */
package com.solvavo.reporting.utility;

import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * A Utility class to handle styling in the xls.
 * 
 *
 */
public class StyleUtil {
	
	/**
	 * A method to create styles.
	 * 
	 * @param wb
	 */
	public static HashMap<String, HSSFCellStyle> createStyles(HSSFWorkbook wb){
        HashMap<String, HSSFCellStyle> styles = new HashMap<String, HSSFCellStyle>();
        // The palette belongs to the workbook, so an index a style points at can be given its RGB
        // before or after the style is set up.
        HSSFPalette palette = wb.getCustomPalette();
        
        HSSFCellStyle styleH1 = wb.createCellStyle();
        
        HSSFFont fontH1 = wb.createFont();
        fontH1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        fontH1.setFontHeightInPoints((short) 12);
        fontH1.setColor(HSSFColor.DARK_BLUE.index);
        styleH1.setFont(fontH1);
        styleH1.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        styleH1.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
        // Fill uses palette slot 55, which is given RGB 196, 196, 255 two lines below.
        styleH1.setFillForegroundColor((short) 55);
        styleH1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        // The (byte) casts of values above 127 keep the same bit pattern, so each channel is
        // stored as its unsigned 0 to 255 value.
        palette.setColorAtIndex((short) 55,(byte)(196),(byte)(196),(byte)(255));
        styles.put("style4header1",styleH1);
        
        HSSFCellStyle styleH2 = wb.createCellStyle();
        
        HSSFFont fontH2 = wb.createFont();
        fontH2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        fontH2.setFontHeightInPoints((short) 12);
        fontH2.setColor(HSSFColor.BLACK.index);
        styleH2.setFont(fontH2);
        styleH2.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        styleH2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        // Fill uses palette slot 62, which is given RGB 255, 219, 183 two lines below.
        styleH2.setFillForegroundColor((short)62);
        styleH2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        palette.setColorAtIndex((short)62,(byte)(255),(byte)(219),(byte)(183));
        styles.put("style4header2",styleH2);
        
        HSSFCellStyle styleT1 = wb.createCellStyle();
        
        HSSFFont fontT1 = wb.createFont();
        fontT1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        styleT1.setFont(fontT1);
        
        // The byte 31 widens to palette index 31, which style4row1 shares, so the header row and
        // the even data rows get the same fill.
        styleT1.setFillForegroundColor((byte)31);
        styleT1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        
        styleT1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        styleT1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        styleT1.setBorderRight(HSSFCellStyle.BORDER_THIN);
        styleT1.setBorderTop(HSSFCellStyle.BORDER_THIN);
        styleT1.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        
        // Slot 31 gets RGB 206, 231, 255 and is used as the fill of both this style and
        // style4row1.
        palette.setColorAtIndex((short)31,(byte)(206),(byte)(231),(byte)(255));
        
        
        styles.put("style4title1",styleT1);
        
        HSSFCellStyle style1 = wb.createCellStyle();
        
        HSSFFont font1 = wb.createFont();
        // Normal weight sets the data rows apart from the bold header fonts.
        font1.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        style1.setFont(font1);
        
        style1.setFillForegroundColor((byte)31);
        style1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        
        style1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style1.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style1.setBorderTop(HSSFCellStyle.BORDER_THIN);
        
        // Sets slot 31 to the same RGB again, so this fill matches style4title1.
        palette.setColorAtIndex((short)31,(byte)(206),(byte)(231),(byte)(255));
        
        styles.put("style4row1",style1);
        
        
        HSSFCellStyle style2 = wb.createCellStyle();
        
        HSSFFont font2 = wb.createFont();
        font2.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        style2.setFont(font2);
        
        // White is not redefined here, so this fill uses the workbook's palette entry as it is.
        style2.setFillForegroundColor(HSSFColor.WHITE.index);
		
        style2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        
        style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
                
        // The odd data rows use this white style, alternating with style4row1 in the POIUtility
        // loops.
        styles.put("style4row2",style2);
        
        
        
        return styles;
	}

}
