/*
 * Builds an Excel (HSSF .xls) attachment of detailed download data for the report settings held in
 * the user's session. doGet reads the session's NavigationData and filter, fetches a
 * DetailedDownloadDTO from DownloadDAO, and tries to open a filter-specific template under
 * ConfigUtility.REPORTS_HOME/templates. When the template opens, useTemplate fills in its period
 * caption and data rows. When the file is not found, createNewSheet builds the title, caption and
 * header rows itself on a fresh "Downloads" sheet. Both paths write data from sheet row 3 down
 * through addColumn, which alternates row styles by row parity, and doPost simply delegates to
 * doGet.
 */
package com.solvavo.reporting.servlet;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dao.ApplicationDAO;
import com.solvavo.reporting.dao.DownloadDAO;
import com.solvavo.reporting.dto.DetailedDownloadDTO;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.StyleUtil;
import com.solvavo.reporting.utility.Utility;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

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
 * First pickup a template and if template is not available Create a new XLS file.
 * Update XLS file as per data in DB and Download to the user
 * 
 */
public class DownloadDetailed2xl extends HttpServlet implements Servlet {

    private static final Logger logger = Logger.getLogger(DownloadDetailed2xl.class);

    /**
     * Default Constructor
     */
    public DownloadDetailed2xl() {
        super();
    }

    /**
     * Main HTTP Processing method
     * 
     * Retrieves the current session form the current HTTP request to validate current session.
     * Get the default data from session to process the request
     * 
     *  Works on a clone of the session input, picks the template matching the filter
     *  and writes the generated workbook to the server output stream.
     */
    @SuppressWarnings("deprecation")
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();

        if (session == null) {
            logger.error("DownloadDetailed2xl|Session Expired... Redirecting to Logout Page!");
            response.sendRedirect("logout.jsp");
            return;
        }

        NavigationData rawInput =
            (NavigationData) session.getAttribute("formInput");

        // if session input is missing redirect to logout page
        if (rawInput == null) {
            logger.info("DownloadDetailed2xl|Invalid Session|Redirecting to login page");
            response.sendRedirect("logout.jsp?errorMsg=4");
            return;
        }

        NavigationData input = null;
        try {
            // All later reads use the clone, not the session attribute itself; a
            // CloneNotSupportedException ends the request with a redirect to logout instead of
            // producing a file.
            input = (NavigationData) rawInput.clone();
        } catch (CloneNotSupportedException e1) {
            logger.error("DownloadDetailed2xl|Could not Create a Clone for Input Object... Redirecting to Logout Page!");
            response.sendRedirect("logout.jsp");
            return;
        }
        final String selApp = input.getApplication(), selAppType = input.getApplicationType();
        final String frmDt = input.getStartDate(), toDt = input.getEndDate();

        final String reportMode = input.getReportMode();

        final String uName = input.getUserName();
        // The generated name is used only for logging and for the Content-disposition header.
        final String fileName = Utility.generateReportFileName(request, input, "DownloadDetailed");
        /*
         * Filter: ALL, success or failure
         */
        String filter = (String) session.getAttribute("filter");
        final ServletOutputStream servOut = response.getOutputStream();
        try {
            HSSFWorkbook wb = null;
            HSSFSheet sh1 = null;
            boolean templateFound = false;
            // The data is fetched before any template is opened, using the filter read from the
            // session rather than the request; a DAO exception skips straight to the outer catch
            // and yields a 500 if nothing has been sent yet.
            DetailedDownloadDTO dto = DownloadDAO.getDownloadDetailed(input, filter);

            POIFSFileSystem fileSystem = null;
            InputStream inputStream = null;

            String templateName = "";
            // Null, blank or "ALL" (trimmed, any case) choose the general template, while
            // "success" and "failure" are compared without trimming. Any other value leaves
            // templateName empty, so the path names the templates directory itself;
            // FileInputStream rejects a directory with FileNotFoundException, and the code falls
            // back to a new sheet.
            if (filter == null || filter.trim().length() == 0 || filter.trim().equalsIgnoreCase("ALL")) {
                templateName = "Download_Detailed_Template.xls";
            } else if (filter.equalsIgnoreCase("success")) {
                templateName = "Download_Detailed_Template_Success.xls";
            } else if (filter.equalsIgnoreCase("failure")) {
                templateName = "Download_Detailed_Template_Failure.xls";
            }
            String templatePath =
                ConfigUtility.REPORTS_HOME + "/" + "templates" + "/" + (templateName);
            try {
                inputStream = new FileInputStream(templatePath);
                // The flag is set as soon as the file opens, before POI parses it, so a parse
                // IOException is not treated as a missing template; it propagates to the outer
                // catch instead.
                templateFound = true;
                fileSystem = new POIFSFileSystem(inputStream);
                wb = new HSSFWorkbook(fileSystem);
                sh1 = wb.getSheetAt(0);
                logger.info("DownloadDetailed2xl|User=" + uName + "|Using Template:" + templatePath);
            } catch (FileNotFoundException e) {
                logger.info("DownloadDetailed2xl|User=" + uName + "|Template " + templatePath +
                    " not found...Generating new XLS");
            } finally {
                // The whole template has been read into the in-memory workbook by this point, so
                // the file stream can be closed before the sheet is filled.
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            if (templateFound == false) {
                wb = new HSSFWorkbook();
                sh1 = wb.createSheet("Downloads");

            }

            if (templateFound) {
                useTemplate(dto, wb, sh1, selApp, selAppType, reportMode, request, frmDt, toDt);
            } else {
                createNewSheet(dto, wb, sh1, selApp, selAppType, reportMode, request, frmDt, toDt);
            }

            logger.info("DownloadDetailed2xl|User=" + uName + "|Successfullly Generated " + fileName);
            // The header has to be set before wb.write puts bytes on the stream, because headers
            // cannot change once the response is committed.
            response.setHeader("Content-disposition", "attachment;filename=" + fileName);
            wb.write(servOut);
        } catch (Exception e) {
            logger.error("DownloadDetailed2xl|User=" + uName + "|FATAL:Exception closing Servlet Output Stream:", e);
            // Once wb.write has begun the response may already be committed, so sendError is
            // attempted only when it is not.
            if (!response.isCommitted())
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        } finally {
            if (servOut != null) {
                try {
                    // The output stream is closed on every path, including after sendError; a
                    // failure at this point is only logged.
                    servOut.close();

                } catch (IOException ioe) {
                    logger.error("DownloadDetailed2xl|User=" + uName + "|FATAL:IOException closing Servlet Output Stream:" +
                        ioe.getMessage());
                }

            }
        }

    }

    /**
     * Method called when a template file is available
     * @param dto
     * @param wb
     * @param sh1
     * @param selApp
     * @param selAppType
     * @param reportMode
     * @param request
     * @param frmDt
     * @param toDt
     */
    private static void useTemplate(final DetailedDownloadDTO dto, final HSSFWorkbook wb, final HSSFSheet sh1,
        String selApp, String selAppType, String reportMode, final HttpServletRequest request, final String frmDt,
        final String toDt) {
        HttpSession session = request.getSession();
        HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);
        CreationHelper createHelper = wb.getCreationHelper();
        HSSFRow header2 = null;
        // The template must already contain row 1 with a cell 0, which receives the report period;
        // rows 0 and 2 keep the template's own title and column headers.
        header2 = sh1.getRow(1);
        HSSFCell headerCell2 = null;
        headerCell2 = header2.getCell(0);
        ArrayList<String> columnHeaderList = dto.getColumnHeader();
        logger.debug("useTemplate|ColumnHeaders============" + columnHeaderList);
        // Monthly shows "<reportMonth> <reportYear>" from the session, Yearly shows only the year,
        // and Daily shows "<frmDt> To <toDt>"; any other mode leaves the template's text
        // unchanged.
        if ("Monthly".equalsIgnoreCase(reportMode)) {

            headerCell2.setCellValue(createHelper.createRichTextString((String) session.getAttribute("reportMonth") +
                " " + (String) session.getAttribute("reportYear")));
        } else if ("Yearly".equalsIgnoreCase(reportMode)) {
            headerCell2.setCellValue(createHelper.createRichTextString((String) session.getAttribute("reportYear")));
        } else if ("Daily".equalsIgnoreCase(reportMode)) {
            headerCell2.setCellValue(createHelper.createRichTextString("" + frmDt + " To " + toDt));
        }
        String uName = (String) session.getAttribute("userName");

        ArrayList<Row> rows = dto.getRows();
        HSSFRow row = null;
        // Data starts at row 3, below the template's title, caption and header rows, and each DTO
        // row fills the next sheet row in order.
        int rowIndex = 3;
        for (Row rowData : rows) {
            row = sh1.getRow(rowIndex);
            logger.debug("DownloadDetailed2xl|User=" + uName + "|RowData==========" + rowData);
            // An existing template row is reused, so cells the data does not overwrite keep their
            // template content; rows past the end of the template are created.
            if (row == null) {
                row = sh1.createRow(rowIndex);
            }
            ArrayList<Column> columns = rowData.getColumnList();

            String cellValue = null;
            for (int i = 0; i < columns.size();) {
                cellValue = columns.get(i).getColumnValue();
                if (i == 0 && cellValue != null && !"".equals(cellValue)) {
                    cellValue = columns.get(i).getColumnValue();
                } else {
                    cellValue = columns.get(i).getColumnValue();
                }

                // The sheet row index, not the DTO position, drives the stripe style, so the first
                // data row (index 3) gets style4row2.
                addColumn(row, createHelper, styles, cellValue, i, rowIndex);
                i++;
            }
            rowIndex++;
        }
    }

    /**
     * Method called when new XLS needs to be created
     *
     * @param dto
     * @param wb
     * @param sh1
     * @param selApp
     * @param selAppType
     * @param frmDt
     * @param toDt
     * @param reportMode
     * @param request
     *
     * @throws UnableToGetConnectionException
     * @throws ReportingException
     */
    private static void createNewSheet(final DetailedDownloadDTO dto, final HSSFWorkbook wb, final HSSFSheet sh1,
        String selApp, String selAppType, String reportMode, final HttpServletRequest request, final String frmDt,
        final String toDt) throws UnableToGetConnectionException, ReportingException {
        HttpSession session = request.getSession();
        String uName = (String) session.getAttribute("userName");
        CreationHelper createHelper = wb.getCreationHelper();
        HashMap<String, HSSFCellStyle> styles = StyleUtil.createStyles(wb);
        ArrayList<Row> rows = dto.getRows();

        // column count is taken from the first row only
        int colLen = 1;
        for (Iterator<Row> rowIterator = rows.iterator(); rowIterator.hasNext();) {
            Row row = rowIterator.next();
            // With no rows colLen stays 1; otherwise it is one more than the first row's column
            // count, so 5 data columns give colLen 6.
            colLen = row.getColumnList().size() + 1;
            break;
        }
        //add title to the sheet
        HSSFRow headerRow = sh1.createRow(0);
        // Region takes (first row, first column, last row, last column), so the title merges
        // columns 0 to 2*(colLen-1)+1. With colLen 6 that is columns 0 to 11, and with no rows it
        // is 0 to 1.
        sh1.addMergedRegion(new Region(0, (short) 0, 0, (short) (((colLen - 1) + (colLen - 1)) + 1)));
        headerRow.setHeightInPoints(50);
        HSSFCell headerCell = headerRow.createCell(0);
        // The title combines the display names of the selected application and application type,
        // looked up through ApplicationDAO.
        String pt =
            ApplicationDAO.getAppDispNm(selApp) + " - " + ApplicationDAO.getAppTypeDispNm(selAppType);
        headerCell.setCellValue(createHelper.createRichTextString(pt +
            " Mobile Application - Download Detailed Report"));
        headerCell.setCellStyle(styles.get("style4header1"));
        headerRow = sh1.createRow(1);
        sh1.addMergedRegion(new Region(1, (short) 0, 1, (short) (((colLen - 1) + (colLen - 1)) + 1)));
        headerRow.setHeightInPoints(30);
        headerCell = headerRow.createCell(0);
        // Unlike the template path, this caption always shows the start and end dates, whatever
        // the report mode.
        headerCell.setCellValue(createHelper.createRichTextString("Download Detailed From " + frmDt + " To " + toDt));
        headerCell.setCellStyle(styles.get("style4header2"));

        HSSFCell cell = null;
        ArrayList<String> columnHeaderList = dto.getColumnHeader();
        logger.debug("DownloadDetailed2xl|User=" + uName + "|ColumnHeaders============" + columnHeaderList);
        // Row 2 gets one styled header cell per entry of the DTO's header list, and entry 0 is
        // read before the loop, so the list needs at least one entry.
        HSSFRow row1 = sh1.createRow(2);
        row1.setHeightInPoints(20);
        cell = row1.createCell(0);
        cell.setCellValue(createHelper.createRichTextString(columnHeaderList.get(0)));
        cell.setCellStyle(styles.get("style4title1"));
        for (int i = 0; i < columnHeaderList.size(); i++) {
            String cellValue = columnHeaderList.get(i);
            cell = row1.createCell(i);
            cell.setCellValue(createHelper.createRichTextString(cellValue));
            cell.setCellStyle(styles.get("style4title1"));
        }

        // Data rows start at row 3, directly below the headers, and are always created because the
        // sheet is new.
        int rowIndex = 3;
        HSSFRow row = null;
        for (Row rowData : rows) {
            row = sh1.createRow((short) rowIndex);
            logger.debug("DownloadDetailed2xl|User=" + uName + "|RowData==========" + rowData);
            ArrayList<Column> columns = rowData.getColumnList();

            String cellValue = null;
            for (int i = 0; i < columns.size();) {
                cellValue = columns.get(i).getColumnValue();
                // The first column comes already formatted from DownloadDAO.getDownloadDetailed.
                cellValue = columns.get(i).getColumnValue();


                addColumn(row, createHelper, styles, cellValue, i, rowIndex);
                i++;
            }
            rowIndex++;
        }
    }

    /**
     * Method to add Columns
     *
     * @param row
     * @param createHelper
     * @param styles
     * @param cellValue
     * @param columnNumber
     * @param k
     */
    public static void addColumn(HSSFRow row, CreationHelper createHelper, HashMap<String, HSSFCellStyle> styles,
        String cellValue, int columnNumber, int k) {
        // Writes one text cell, where k is the sheet row index: even rows (4, 6, ...) get
        // style4row1 and odd rows (3, 5, ...) get style4row2, which gives alternating stripes.
        // createCell replaces any cell already at columnNumber, so template cells in that position
        // are overwritten.
        if ((k % 2) == 0) {
            HSSFCell cell = row.createCell(columnNumber);
            cell.setCellValue(createHelper.createRichTextString(cellValue));
            cell.setCellStyle(styles.get("style4row1"));
        } else {
            HSSFCell cell = row.createCell(columnNumber);
            cell.setCellValue(createHelper.createRichTextString(cellValue));
            cell.setCellStyle(styles.get("style4row2"));
        }


    }


    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
}
