/*
 * Streams an Excel workbook with two sheets, one of hit counts and one of visitor counts, built
 * from two queries over the navigation settings held in the session. doGet clones the session's
 * form input, reads optional column counts from the request and derives the download name. It then
 * either fills a template workbook found under the reports home or builds a bare workbook. Both
 * queries share the clone's parameter maps, header columns and key column; only the data column
 * differs between them. POST requests take the same path.
 */
package com.solvavo.reporting.servlet;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.common.ResponseHandlerTypes;
import com.solvavo.reporting.dao.ReportDAO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.POIUtility;
import com.solvavo.reporting.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExportConsolidated2xl extends HttpServlet implements Servlet {
    static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ExportConsolidated2xl.class);
    
    private static final boolean isDebug = logger.isDebugEnabled();
    
    public ExportConsolidated2xl() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

		String fileName = "";
		NavigationData input = null;
		HttpSession session = request.getSession();
		try
		{
		    // A missing form input means the session holds no report settings, so the user is sent
		    // to logout instead of getting an empty export.
		    NavigationData runtimeInput = (NavigationData) session.getAttribute("formInput");
		    
		    if (runtimeInput != null) {
		        // The setters called below act on this clone, not on the object stored in the
		        // session.
		        input = (NavigationData) runtimeInput.clone();
		    } else {
		        logger.error("consolidatedReport|Invalid Session|Redirecting to login page");
		        //If this is a new session, logout the user here
		        response.sendRedirect("logout.jsp?errorMsg=4");
		        return;
		    }
		}catch(CloneNotSupportedException e)
		{
			logger.error("consolidatedReport|Could not Create a Clone for Input Object... Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}
		input.setReportName("ViewsVisits");
		
		String fixed = request.getParameter("fixed");
		String total = request.getParameter("total");
		int fixedCols = 0;
		int totalCols = 0;
		
		// Null, empty, signed or non-digit values leave the count at 0, so it is never negative.
		if(StringUtils.isNotEmpty(fixed) && StringUtils.isNumeric(fixed))
			fixedCols = Integer.parseInt(fixed);
		
		if(StringUtils.isNotEmpty(total) && StringUtils.isNumeric(total))
			totalCols = Integer.parseInt(total);

		String report = "Consolidated";
		// A null or blank name stops the export before the output stream is obtained, so the
		// redirect below can still be sent.
		fileName = Utility.generateReportFileName(request,input, report);
		if(fileName == null || fileName.trim().equals(""))
		{
			logger.error("consolidatedReport|Report File Name is null/blank.Cannot proceed furthur");
			response.sendRedirect("logout.jsp");
		}
		else
		{
			String reportMode = input.getReportMode();
			String uName = input.getUserName();
			
			ServletOutputStream servOut = response.getOutputStream();
			try
			{       
			    HSSFWorkbook wb = null;
			    HSSFSheet sh1 = null;
			    HSSFSheet sh2 = null;
			    boolean templateFound = false;
			    POIFSFileSystem fileSystem = null;
			    InputStream inputStream = null;

			    // For a report mode M the template path is
			    // REPORTS_HOME/templates/Consolidated_Report_Template_M.xls.
			    String templateName = "Consolidated_Report_Template_" + reportMode + ".xls";
	            String templatePath = ConfigUtility.REPORTS_HOME + "/"+ "templates" +"/" + templateName;
	            //Look for Template
	            try {
	                inputStream = new FileInputStream(templatePath);
	                // The flag is set as soon as the file opens. Only FileNotFoundException falls
	                // back to a new workbook; a template that cannot be parsed or has fewer than
	                // two sheets raises an exception that ends in the outer catch.
	                templateFound = true;
	                fileSystem = new POIFSFileSystem(inputStream);
	                wb = new HSSFWorkbook(fileSystem);
	                sh1 = wb.getSheetAt(0);
	                sh2 = wb.getSheetAt(1);
	                logger.info("ExportViewsVisits2xl|User=" + uName +"|Using Template:" + templatePath);
	            } catch (FileNotFoundException e) {
	                logger.info("ExportViewsVisits2xl|User=" + uName +"|Template " + templatePath + " not found...Generating new XLS");
	            } finally {
	                // The template stream is closed whether or not reading the workbook succeeded.
	                if (inputStream != null)
	                    inputStream.close();
	            }
	            
	            // Create
	            if (!templateFound) {
	                // Without a template, two fresh sheets are created; either way sh1 receives
	                // the views result and sh2 the visits result.
	                wb = new HSSFWorkbook();
	                sh1 = wb.createSheet("Views");
	                sh2 = wb.createSheet("Visits");
	            }
	            
            	LinkedHashMap<String, Object> inParamsMap = new LinkedHashMap<String, Object>();
            	LinkedHashMap<String, Object> outParamsMap = new LinkedHashMap<String, Object>();
            	// Both queries read these two inputs, since the maps are set once on the clone and
            	// reused by the second query.
            	inParamsMap.put("datearg", input.getStartDate());
            	inParamsMap.put("application", input.getApplication());
            	input.setInParamsMap(inParamsMap);
            	input.setOutParamsMap(outParamsMap);

            	ArrayList<String> headerColumns = new ArrayList<String>();
            	ArrayList<String> resultColumns = new ArrayList<String>();
            	String keyColumn = "sid";

            	headerColumns.add("menuname");
            	// Thin applications are keyed by page index and labelled by page name; any other
            	// type, including null, is keyed by sid and labelled by display name.
            	if("Thin".equalsIgnoreCase(input.getApplicationType()))
            	{
            		headerColumns.add("pagename");
            		keyColumn = "pageindex";
            	}
            	else
            	{
            		headerColumns.add("sdispname");
            		keyColumn = "sid";
            	}
            		
            	headerColumns.add("eventname");

            	resultColumns.add("hits");
            	logger.info("ExportViewsVisits2xl|User=" + uName +"|Generating Views Report for " + input.getApplicationType() + "------------------");
            	input.setHeaderColumns(headerColumns);
            	input.setDataColumns(resultColumns);
            	input.setKeyColumn(keyColumn);
            	// Rows are grouped on the key column, and calculateTotal is applied to the result
            	// before it is written.
            	ResultDto viewsResult = ReportDAO.getResult(input, ResponseHandlerTypes.GROUP_ON_KEY_COLUMN);
            	ReportDAO.calculateTotal(viewsResult);
            	
            	// A new list replaces the data column, while the same header list and key column
            	// are passed again, so the second query differs only by asking for visitors
            	// instead of hits.
            	resultColumns = new ArrayList<String>();
            	resultColumns.add("visitors");
            	logger.info("ExportViewsVisits2xl|User=" + uName +"|Generating Visits Report for " + input.getApplicationType() + "------------------");
            	input.setHeaderColumns(headerColumns);
            	input.setDataColumns(resultColumns);
            	input.setKeyColumn(keyColumn);
            	ResultDto vistsReport = ReportDAO.getResult(input, ResponseHandlerTypes.GROUP_ON_KEY_COLUMN);
            	ReportDAO.calculateTotal(vistsReport);

            	// fixedCols and totalCols reach only the template path; a new sheet is laid out
            	// without them.
            	if (templateFound) {
                    POIUtility.useTemplate(viewsResult, wb, sh1, input, request, fixedCols, totalCols);
                    POIUtility.useTemplate(vistsReport, wb, sh2, input, request, fixedCols, totalCols);
                } else {
                	POIUtility.createNewSheet(viewsResult, wb, sh1, input, request);
                	POIUtility.createNewSheet(vistsReport, wb, sh2, input, request);
                }
            	
                logger.info("ExportViewsVisits2xl|User=" + uName +"|Successfullly Generated " + fileName);
                // The header is set before the workbook is written, because writing can commit the
                // response and later headers would then be ignored.
                response.setHeader("Content-disposition","attachment;filename=" + fileName);
                wb.write(servOut);
			}
			catch(Exception e)
			{
				logger.error("ExportViewsVisits2xl|User="+ uName +"|FATAL:Exception closing Servlet Output Stream:",e);
				// If part of the file has already been sent the status can no longer change, so
				// only the log records the failure.
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			finally
			{
				if(servOut != null)
				{
					try
					{
						// This close runs on success and failure alike; a close error is logged
						// rather than thrown to the container.
						servOut.close();
					}
					catch(IOException e)
					{
						logger.error("ExportViewsVisits2xl|User="+ uName +"|FATAL:IOException closing Servlet Output Stream:" + e.getMessage());
					}
				}
			}
		}
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }

}
