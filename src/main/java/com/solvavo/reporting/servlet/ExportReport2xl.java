/*
 * Streams an Excel workbook holding one sheet of either hit or visitor counts, chosen by the key
 * request parameter, for the navigation settings held in the session. doGet clones the session's
 * form input, reads optional column counts and maps the key to a report name, data column and
 * template name. It then runs one grouped query with totals and either fills the matching template
 * or builds a bare single sheet. Unlike the consolidated export, the query runs before the
 * template is looked up. POST requests take the same path.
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

public class ExportReport2xl extends HttpServlet implements Servlet {
    static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ExportReport2xl.class);
    
    private static final boolean isDebug = logger.isDebugEnabled();
 

    public ExportReport2xl() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

		String fileName = "";
		NavigationData input = null;
		HttpSession session = request.getSession();

		try
		{
		    // Without form input in the session there are no settings to export, so the user is
		    // sent to logout.
		    NavigationData runtimeInput = (NavigationData) session.getAttribute("formInput");
		    
		    if (runtimeInput != null) {
		        // The setters below act on this clone rather than on the object kept in the
		        // session.
		        input = (NavigationData) runtimeInput.clone();
		    } else {
		        logger.error("PlatformReport.jsp|Invalid Session|Redirecting to login page");
		        //If this is a new session, logout the user here
		        response.sendRedirect("logout.jsp?errorMsg=4");
		        return;
		    }
		}
		catch(CloneNotSupportedException e)
		{
			logger.error("ExportReport2xl|Could not Create a Clone for Input Object... Redirecting to Logout Page!");
			response.sendRedirect("logout.jsp");
			return;
		}
		
		input.setReportName("ViewsVisits");
		
		String key = request.getParameter("key");
		String fixed = request.getParameter("fixed");
		String total = request.getParameter("total");
		int fixedCols = 0;
		int totalCols = 0;
		
		// Null, empty, signed or non-digit values leave the count at 0.
		if(StringUtils.isNotEmpty(fixed) && StringUtils.isNumeric(fixed))
			fixedCols = Integer.parseInt(fixed);
		if(StringUtils.isNotEmpty(total) && StringUtils.isNumeric(total))
			totalCols = Integer.parseInt(total);

		String report = "Views";
		String dataColumn = "hits";
		// The key is compared ignoring case; any value other than visitors, null included, gives
		// the Views report on hits. For example, key=Visitors yields report Visits and data column
		// visitors.
		if("hits".equalsIgnoreCase(key))
			report = "Views";
		else if("visitors".equalsIgnoreCase(key))
		{
			report = "Visits";
			dataColumn = "visitors";
		}
		
		// A null or blank name ends the request with a redirect before the output stream is
		// obtained.
		fileName = Utility.generateReportFileName(request, input, report);
		if(fileName == null || fileName.trim().equals(""))
		{
			logger.error("Report File Name is null/blank.Cannot proceed furthur");
			response.sendRedirect("logout.jsp");
		}
		else
		{
			ServletOutputStream servOut = response.getOutputStream();
			try
			{       
			    HSSFWorkbook wb = null;
			    HSSFSheet sh1 = null;
			    boolean templateFound = false;
			    ResultDto dto = null;
				
			    	LinkedHashMap<String, Object> inParamsMap = new LinkedHashMap<String, Object>();
				    LinkedHashMap<String, Object> outParamsMap = new LinkedHashMap<String, Object>();

				    inParamsMap.put("datearg", input.getStartDate());
				    inParamsMap.put("application", input.getApplication());
				    input.setInParamsMap(inParamsMap);
				    input.setOutParamsMap(outParamsMap);

				    ArrayList<String> headerColumns = new ArrayList<String>();
				    ArrayList<String> resultColumns = new ArrayList<String>();
				    String keyColumn = "";

				    headerColumns.add("menuname");
				    // Thin applications are keyed by page index and labelled by page name; every
				    // other type, including null, is keyed by sid and labelled by display name.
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
				    resultColumns.add(dataColumn);
				    input.setHeaderColumns(headerColumns);
				    input.setDataColumns(resultColumns);
				    input.setKeyColumn(keyColumn);
				    // If this query or the totals fail, no template is opened and the outer catch
				    // answers with an error status, since nothing has been written yet.
				    dto = ReportDAO.getResult(input, ResponseHandlerTypes.GROUP_ON_KEY_COLUMN);
				    ReportDAO.calculateTotal(dto);

				    POIFSFileSystem fileSystem = null;
				    InputStream inputStream = null;
				    String reportMode = input.getReportMode();
		            String templateName = "Views_Summary_Template_" + reportMode + ".xls";
		            // With key=visitors and report mode M the path becomes
		            // REPORTS_HOME/templates/Visits_Summary_Template_M.xls; every other key uses
		            // the Views_Summary_Template name.
		            if("hits".equalsIgnoreCase(key))
		                templateName = "Views_Summary_Template_" + reportMode + ".xls";
		            else if("visitors".equalsIgnoreCase(key))
		                templateName = "Visits_Summary_Template_" + reportMode + ".xls";
		            
		            String templatePath = ConfigUtility.REPORTS_HOME + "/"+ "templates" +"/" + templateName;
				    //Look for Template
				    try {
				        inputStream = new FileInputStream(templatePath);
				        // The flag is set once the file opens; only a missing file leads to a new
				        // workbook, and any failure parsing the template reaches the outer catch.
				        templateFound = true;
				        fileSystem = new POIFSFileSystem(inputStream);
				        wb = new HSSFWorkbook(fileSystem);
				        sh1 = wb.getSheetAt(0);
				        logger.info("ExportViews2xl|User=" + input.getUserName() +"|Using Template:" + templatePath);
				    } catch (FileNotFoundException e) {
				        logger.info("ExportViews2xl|User=" + input.getUserName() +"|Template " + templatePath + " not found...Generating new XLS");
				    } finally {
				        if (inputStream != null)
				            inputStream.close();
				    }

				    // Create
				    if (!templateFound) {
				        wb = new HSSFWorkbook();
				        // The sheet name follows the same key rule as the report name, so a
				        // missing or unknown key gives a Views sheet.
				        if(!"visitors".equalsIgnoreCase(key))
				        	sh1 = wb.createSheet("Views");
				        else
				        	sh1 = wb.createSheet("Visits");
				    }
				    
				    if (templateFound) {
	                    // Column counts from the request apply only when a template is filled.
	                    POIUtility.useTemplate(dto, wb, sh1, input, request, fixedCols, totalCols);
	                } else {
	                	POIUtility.createNewSheet(dto, wb, sh1, input, request);
	                }
				    
                logger.info("ExportViews2xl|User=" + input.getUserName() +"|Successfullly Generated " + fileName);
                // Set before writing, since writing the workbook can commit the response.
                response.setHeader("Content-disposition","attachment;filename=" + fileName);
                wb.write(servOut);
			}
			catch(Exception e)
			{
				// A failure before the workbook is sent answers with an error status; once bytes are
				// sent, the stream is still closed below, so the client may receive a partial file.
				logger.error("ExportViews2xl|User="+ input.getUserName() +"|FATAL:Exception closing Servlet Output Stream:",e);
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			finally
			{
				if(servOut != null)
				{
					try
					{
						// Closed on both success and failure; a close error is only logged.
						servOut.close();
					}
					catch(IOException e)
					{
						logger.error("ExportViews2xl|User="+ input.getUserName() +"|FATAL:IOException closing Servlet Output Stream:" + e.getMessage());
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
