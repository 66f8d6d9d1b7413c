package com.solvavo.reporting.utility;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.dao.ReportDAO;
import com.solvavo.reporting.dto.ResultDto;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.vo.Column;
import com.solvavo.reporting.vo.Row;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers for mail, month lookups, request parsing and report HTML. The month maps are
 * filled once in the static block and only read afterwards.
 */
public class Utility {
	private static final Logger logger = Logger.getLogger(Utility.class);
	private static HashMap<String, Integer> monthDaysMap = new HashMap<String, Integer>();
	private static HashMap<String, Integer> monthIndexMap = new HashMap<String, Integer>();
	private static HashMap<Integer, String> monthNameMap = new HashMap<Integer, String>();
	private static final Properties VIEW_COLUMN_MAPPING_PROPS = new Properties();

	/** Shared by every request, so its parsing and formatting are synchronized. */
	public static final DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd") {
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String source, ParsePosition pos) {
			return super.parse(source, pos);
		}
	};

	/*
	 * @postMail() acts as wrapper for sending mail using javamail API
	 * 
	 * @param email - Recipients emailId
	 * 
	 * @param subject - Subject of the mail
	 * 
	 * @param body - Content of the mail
	 * 
	 * @param from - Sender emailId
	 * 
	 * @param password - Authentication password for sending mail
	 */
	public static void postMail(String email, String subject, String body,
			String from, String password) throws MessagingException {
		// These SMTP settings are written into the JVM-wide system properties, so they stay in
		// place for every later caller in the same process.
		final Properties properties = System.getProperties();
		properties.put("mail.smtp.host", ConfigUtility.getProperty("mailHost"));
		properties.put("mail.smtp.port", ConfigUtility.getProperty("mailPort"));
		properties.put("mail.smtp.starttls.enable", "true");
		properties.put("mail.smtp.auth", "true");
		logger.info("Email Password|Mail host:"
				+ ConfigUtility.getProperty("mailHost") + "|Port:"
				+ ConfigUtility.getProperty("mailPort"));
		// The session authenticates with the sender address and password given here, not with
		// configured credentials.
		MailAuthenticator mailAuth = new MailAuthenticator(from, password);
		Session session = Session.getInstance(properties, mailAuth);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(
					email));
			message.setSubject(subject);
			message.setText(body);
			Transport.send(message);

		} catch (MessagingException mex) {
			logger.error("PostMail|To:" + email + "|MessagingException mex|"
					+ mex.getMessage());
			// The error is logged with the recipient and then rethrown, so callers still decide
			// how a failed send is handled.
			throw mex;
		}
	}

	/*
	 * @MailAuthenticator is helper class which extends Authenticator class and
	 * provides the connection credentials for sending the mail
	 */
	public static class MailAuthenticator extends Authenticator {
		String email = "";
		String password = "";

		MailAuthenticator(String email, String password) {
			this.email = email;
			this.password = password;
		}

		/**
		 * Always hands back the address and password fixed at construction.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(email, password);
		}
	}

	/*
	 * @maskString() masks string to return "####" to the length of the input
	 * string
	 * 
	 * @param str - String to be masked
	 * 
	 * @return String
	 */
	public static String maskString(String str) {
		StringBuffer buffer = new StringBuffer();
		// Null, empty or whitespace-only input gives an empty string. Otherwise each character,
		// spaces included, becomes one '#', so "a b" gives "###".
		if (str != null && str.trim().length() > 0) {
			StringCharacterIterator strChar = new StringCharacterIterator(str);

			for (char c = strChar.first(); c != StringCharacterIterator.DONE; c = strChar
					.next()) {
				buffer.append("#");
			}
		}
		return buffer.toString();
	}

	/*
	 * @getMonthDays() returns the actual days in a particular month
	 * 
	 * @param month - Month for which the days need to be returned
	 * 
	 * @return Integer
	 */
	public static Integer getMonthDays(String month) {
		// Keys are the three-letter names "Jan" to "Dec". Feb is stored as 28; parseRequest adds
		// the leap day itself. Any other key returns null.
		return monthDaysMap.get(month);
	}

	/*
	 * @getMonthIndex() returns the corresponding integer value for the named
	 * month
	 * 
	 * @param month-3 letter prefix for the month name ( i.e 'Jan -> January')
	 * 
	 * @return Integer
	 */
	public static Integer getMonthIndex(String month) {
		return monthIndexMap.get(month);
	}

	/*
	 * @getMonthName() returns name of month based on the index provided
	 * 
	 * @param index - index for which the month name ( 3 letter prefix ) should
	 * be returned
	 * 
	 * @return String
	 */
	public static String getMonthName(int index) {
		return monthNameMap.get(index);
	}

	/*
	 * Initialize the month-days mapping and month-integer mapping for future
	 * use
	 */
	static {
		monthDaysMap.put("Jan", 31);
		monthDaysMap.put("Feb", 28);
		monthDaysMap.put("Mar", 31);
		monthDaysMap.put("Apr", 30);
		monthDaysMap.put("May", 31);
		monthDaysMap.put("Jun", 30);
		monthDaysMap.put("Jul", 31);
		monthDaysMap.put("Aug", 31);
		monthDaysMap.put("Sep", 30);
		monthDaysMap.put("Oct", 31);
		monthDaysMap.put("Nov", 30);
		monthDaysMap.put("Dec", 31);

		monthIndexMap.put("Jan", 1);
		monthIndexMap.put("Feb", 2);
		monthIndexMap.put("Mar", 3);
		monthIndexMap.put("Apr", 4);
		monthIndexMap.put("May", 5);
		monthIndexMap.put("Jun", 6);
		monthIndexMap.put("Jul", 7);
		monthIndexMap.put("Aug", 8);
		monthIndexMap.put("Sep", 9);
		monthIndexMap.put("Oct", 10);
		monthIndexMap.put("Nov", 11);
		monthIndexMap.put("Dec", 12);

		monthNameMap.put(1, "Jan");
		monthNameMap.put(2, "Feb");
		monthNameMap.put(3, "Mar");
		monthNameMap.put(4, "Apr");
		monthNameMap.put(5, "May");
		monthNameMap.put(6, "Jun");
		monthNameMap.put(7, "Jul");
		monthNameMap.put(8, "Aug");
		monthNameMap.put(9, "Sep");
		monthNameMap.put(10, "Oct");
		monthNameMap.put(11, "Nov");
		monthNameMap.put(12, "Dec");

		VIEW_COLUMN_MAPPING_PROPS.put("platform", "PlatForm");
		VIEW_COLUMN_MAPPING_PROPS.put("useragent", "UserAgent");
		VIEW_COLUMN_MAPPING_PROPS.put("success", "Result");
		VIEW_COLUMN_MAPPING_PROPS.put("details", "FailureReason");
		VIEW_COLUMN_MAPPING_PROPS.put("redirecturl", "DownloadUrl");
	}

	/*
	 * @formatColumnHeader() calculates and returns formatted column header as
	 * per the day index
	 * 
	 * @param i - index for which column header has to be formatted
	 */
	public static String formatColumnHeader(int i) {
		// The index wraps modulo 32, so 33 gives "1st" and 32 gives "0th".
		String formattedColumnHeader = "";
		// Among 0 to 31, only 11 has a last digit of 1 and is divisible by 11, so 1, 21 and 31 get
		// "st" while 11 gets "th".
		if (i % 32 % 10 == 1 && i % 32 % 11 != 0) { // handle 1; putting 11 in
													// exception list
			formattedColumnHeader = (i % 32) + "st";
		} else if (i % 32 % 10 == 2 && (i % 32 != 12)) {// handle 2; putting 12
														// in exception list
			formattedColumnHeader = (i % 32) + "nd";
		} else if (i % 32 % 10 == 3 && (i % 32 != 13)) {// handle 3; putting 13
														// in exception list
			formattedColumnHeader = (i % 32) + "rd";
		} else {
			formattedColumnHeader = (i % 32) + "th";
		}
		return formattedColumnHeader;
	}

	/*
	 * @generateReportFileName() returns the default filename for the report
	 * 
	 * @param request - HttpServletRequest
	 * 
	 * @param input - Input paramters submitted for report generation
	 * 
	 * @return String
	 */
	public static String generateReportFileName(HttpServletRequest request,
			NavigationData input, String reportName) {
		String fileName = "";

		String frmDt = input.getStartDate();
		String toDt = input.getEndDate();

		// An unrecognised report mode matches no branch, and the result is an empty file name.
		if ("Yearly".equalsIgnoreCase(input.getReportMode())) {
			String year = input.getYear();
			fileName = input.getApplication() + "_"
					+ input.getApplicationType() + "_" + year + "_"	+ reportName + "_" + "Yearly" + ".xls";
			logger.info("ExportViews2xl|User=" + input.getUserName()
					+ "|ReportMode=Yearly" + "|Year=" + year + "|StartDt="
					+ frmDt + "|EndDate=" + toDt + "|FileName=" + fileName);

		} else if ("Monthly".equalsIgnoreCase(input.getReportMode())) {
			String month = input.getMonth();
			int reportMonthIndex = input.getMonthIndex();
			String year = input.getYear();
			// Example: app "A", type "Thick", month "Mar", year "2023" and report "R" give
			// "A_Thick_Mar_2023_R_Monthly.xls".
			fileName = input.getApplication() + "_"
					+ input.getApplicationType() + "_" + month + "_" + year
					+ "_" + reportName + "_"+ "Monthly" + ".xls";
			logger.info("ExportViews2xl|User=" + input.getUserName()
					+ "|ReportMode=Monthly" + "|Month=" + month
					+ "|MonthIndex=" + reportMonthIndex + "|Year=" + year
					+ "|StartDt=" + frmDt + "|EndDate=" + toDt + "|FileName="
					+ fileName);
		} else if ("Daily".equalsIgnoreCase(input.getReportMode())) {
			fileName = input.getApplication() + "_"
					+ input.getApplicationType() + "_" + frmDt + "_" + toDt
					+ "_"+ reportName + "_" + "Daily"+ ".xls";
			logger.info("ExportViews2xl|User=" + input.getUserName()
					+ "|ReportMode=Daily|StartDt=" + frmDt + "|EndDate="
					+ toDt + "|FileName=" + fileName);
		}
		return fileName;
	}

	/*
	 * @parseRequest() validates and parses request parameters into bean object
	 * 
	 * @param request - HttpServletRequest
	 * 
	 * @return NavigationData
	 */
	public static NavigationData parseRequest(HttpServletRequest request)
			throws ReportingException {
		NavigationData input = new NavigationData();
		HttpSession session = request.getSession();
		String uName = (String) session.getAttribute("userName");

		String selApp = request.getParameter("apps");
		String selAppType = request.getParameter("appType");
		// Any multi-valued application type collapses to "Thick".
		if (selAppType != null && selAppType.contains(",")) {
			selAppType = "Thick";
		}
		String frmDt = request.getParameter("frmDt");
		String toDt = request.getParameter("toDt");

		String reportMode = request.getParameter("reportMode");
		

		// frmDt and toDt must be present even for Yearly and Monthly, which replace them below.
		// Daily keeps them exactly as submitted.
		if (!(uName == null || uName.trim().equals(""))
				&& !(selApp == null || selApp.trim().equals(""))
				&& !(selAppType == null || selAppType.trim().equals(""))
				&& !(frmDt == null || frmDt.trim().equals(""))
				&& !(toDt == null || toDt.trim().equals(""))
				&& !(reportMode == null || reportMode.trim().equals(""))) {

			input.setUserName(uName);

			input.setApplication(selApp);
			input.setApplicationType(selAppType);
			input.setReportMode(reportMode);
			String month = request.getParameter("reportMonth");
			String year;
			if (reportMode.equalsIgnoreCase("Yearly")) {
				year = request.getParameter("reportYearlyYear");
				if (year == null || year.trim().equals("")) {
					throw new ReportingException(
							"Required Parameter(s) missing");
				}
				frmDt = year + "-01-01";
				// The yearly range ends on the last day of the year.
				toDt = year + "-12-31";
				input.setYear(year);
			} else if (reportMode.equalsIgnoreCase("Monthly")) {
				year = request.getParameter("reportMonthlyYear");
				if (year == null || year.trim().equals("") || month == null
						|| month.trim().equals("")) {
					throw new ReportingException(
							"Required Parameter(s) missing");
				}
				// The month here is not zero-padded, so "Mar" gives "2023-3-01", while toDt below
				// pads it to "2023-03-31".
				frmDt = year + "-" + getMonthIndex(month) + "-01";// Get number
																	// of days
																	// in the
																	// given
																	// month.
																	// Hardcoding
																	// the first
																	// day of
																	// the month
																	// in 'frmDt'
																	// does not
																	// result in
																	// error.
				int numDays = getMonthDays(month);
				// A non-numeric year throws NumberFormatException rather than ReportingException.
				int yearNum = Integer.parseInt(year);
				if (month.equals("Feb")) {
					// Century years are leap years only when divisible by 400. So 1900 keeps 28
					// days, while 2000 and 2024 get 29.
					numDays = yearNum % 100 == 0 ? yearNum % 400 == 0 ? numDays + 1
							: numDays
							: yearNum % 4 == 0 ? numDays + 1 : numDays;

				}
				toDt = year
						+ "-"
						+ (getMonthIndex(month).intValue() < 10 ? "0"
								+ getMonthIndex(month) : getMonthIndex(month))
						+ "-" + (numDays < 10 ? "0" + numDays : numDays + "");
				input.setMonthIndex(getMonthIndex(month));
				input.setYear(year);
				input.setMonth(month);

			}

			/*
			 * Setting start date and end date in BO
			 */
			input.setStartDate(frmDt);
			input.setEndDate(toDt);
			// The parsed input is also kept in the HTTP session under "formInput".
			session.setAttribute("formInput", input);

			logger.info("DBInput====" + input);
			return input;

		} else {
			throw new ReportingException("Required Parameter(s) missing");
		}

	}

	/**
	 * convert the ResultDto into readable html table format.
	 */

	public static String prepareViewData(ResultDto dto,
			HashMap<String, String> headerColumnNameMap) {

		StringBuilder output = new StringBuilder();
		if (dto != null) {
			// Runs on dto before its headers and rows are read, so the output reflects whatever
			// that call changes.
			ReportDAO.calculateTotal(dto);

			ArrayList<String> header = dto.getColumnHeader();
			ArrayList<Row> rows = dto.getRows();

			// ************************** Append headers *************************
			output.append("<thead><tr>\n");

			for (int i = 0; i < header.size(); i++) {
				String headerName = header.get(i);
				if (headerColumnNameMap != null
						&& headerColumnNameMap.get(headerName) != null) {
					headerName = headerColumnNameMap.get(headerName);
				}
				output.append("<th>" + headerName + "</th>");
			}
			output.append("</tr></thead>");
			// ************************** Append Rows *************************
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				ArrayList<Column> cols = row.getColumnList();
				// Rows alternate starting with grey at index 0, so the first row is grey and the
				// second white.
				if (i % 2 == 1) {
					output.append("<tr class=\"tdReportWhite\">");
				} else {
					output.append("<tr class=\"tdReportGrey\">");
				}
				for (int j = 0; j < cols.size(); j++) {
					String columnValue = cols.get(j).getColumnValue();
					// isNumeric accepts digits only, so values like "-5" or "3.2" are
					// left-aligned.
					if (StringUtils.isNumeric(columnValue)) {
						output.append("<td style=\"text-align:right;\">"
								+ StringEscapeUtils.escapeHtml(columnValue) + "</td>");
					} else {
						output.append("<td style=\"text-align:left;\">"
								+ StringEscapeUtils.escapeHtml(columnValue) + "</td>");
					}
				}
				output.append("</tr>");
			}
		}
		// Headers are always written when dto is non-null, so this message appears only for a null
		// dto, never for an empty result.
		if (output.length() == 0) {
			output.append("<tr><td>"
					+ "<font style=\"color:red; size:3px; face:verdana;\"> No Records Found "
					+ "</font></td></tr>");
		}
		return output.toString();
	}

	public static String getList(ArrayList<String> list, String property) {
		// Each comma-separated token is added to the caller's list and also joined into an
		// alternation. For example, "a,b" gives ".*(a).*|.*(b).*". Tokens go in unescaped, so
		// regex metacharacters keep their meaning.
		String tokens[] = ConfigUtility.getProperty(property).split(",");
		StringBuilder regexBuilder = new StringBuilder("");
		for (int i = 0; i < tokens.length; i++) {
			list.add(tokens[i]);
			regexBuilder.append(".*(" + tokens[i] + ").*");
			if (i < tokens.length - 1) {
				regexBuilder.append("|");
			}
		}
		return regexBuilder.toString();
	}

}
