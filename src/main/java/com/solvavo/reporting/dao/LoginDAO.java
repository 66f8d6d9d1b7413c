/*
 * Reads and updates rows of the report_user table, in the schema named by the adminSchemaName
 * configuration property, for login checks, password changes and resets, and blocking or
 * unblocking users. Each database method takes a connection from getConnectionFromDS and runs one
 * prepared statement. It then logs a pipe-separated success or failure line and wraps any
 * SQLException in a ReportingException under code 13002 or 13009. In a finally block it passes the
 * statement, any result set and the connection to doCleanup. Password writers and isFirstTime
 * encrypt through EncryptDecryptText before binding, while isCorrectPassword decrypts the stored
 * value before comparing. Calls share no state beyond the static logger and configuration lookups.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.common.EncryptDecryptText;
import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;
import com.solvavo.reporting.utility.Utility;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * The static helpers getConnectionFromDS and doCleanup are called unqualified and with no static
 * import, so they are reached through the ConnectionManager superclass.
 */
public class LoginDAO extends ConnectionManager {

	private static final Logger logger = Logger.getLogger(LoginDAO.class);

	/**
	 * Returns the remarks column of the first row whose username matches. It returns null when
	 * there is no such row or the column is null or empty, so an empty string is never returned.
	 */
	public static String displayName(String userName) throws UnableToGetConnectionException, ReportingException {

		String displayname = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// The connection is taken before the try block, so if obtaining it throws
		// UnableToGetConnectionException, the cleanup in finally never runs and there is nothing
		// to release.
		Connection con = getConnectionFromDS();

		try {

			// Only the schema name is concatenated into the SQL text, and the user-supplied values
			// are bound as parameters.
			pStmt = con.prepareStatement(
					"select remarks from " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username=? ");
			pStmt.setString(1, userName);
			rs = pStmt.executeQuery();
			if (rs != null && rs.next()) {

				String remarks = rs.getString("remarks");
				if (remarks != null && remarks.length() > 0) {
					displayname = remarks;
				}
			}
			logger.info("isFirstTime|Input[UserName:" + userName + "]|Output[displayName=" + displayname
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("isFirstTime|Input[UserName:" + userName + "]|Output[displayName=" + displayname
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("isFirstTime|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002),
					e);
			// The driver's message follows a pipe after the text mapped from code 13002, so
			// callers see both the general reason and the database detail.
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Check if User is Logging in For the First time" + "|"
					+ e.getMessage());
		} finally {
			doCleanup(pStmt, " of displayname Check");
			doCleanup(rs, " of displayname Check");
			doCleanup(con, " of displayname Check");
		}
		return displayname;

	}

	/**
	 * Matches the username and the encrypted password in SQL, so the lookup also checks the
	 * credentials. firstTime starts as true and stays true when no row matches, or when the
	 * FirstTime column is null or empty.
	 */
	public static boolean isFirstTime(String userName, String pwd) throws UnableToGetConnectionException, ReportingException {
		boolean firstTime = true;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Connection con = getConnectionFromDS();
		try {
			// The plain password is replaced by its encrypted form before binding, because the
			// WHERE clause compares it with the pwd column as changePassword and insertPWD write
			// it, which is encrypted.
			pwd = EncryptDecryptText.encryptText(pwd);

			pStmt = con.prepareStatement(
					"select FirstTime from " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username=? and pwd=?");
			pStmt.setString(1, userName);
			pStmt.setString(2, pwd);
			rs = pStmt.executeQuery();
			if (rs != null && rs.next()) {
				String firstTimeValue = rs.getString("FirstTime");
				if (firstTimeValue != null && firstTimeValue.length() > 0) {
					// Boolean.parseBoolean ignores case and treats anything but "true" as false,
					// so "TRUE" gives true while "false" or "yes" give false. changePassword and
					// insertPWD store the text "false" here.
					firstTime = Boolean.parseBoolean(firstTimeValue);
				}
			}
			logger.info("isFirstTime|Input[UserName:" + userName + "]|Output[IsFirstLogin=" + firstTime
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("isFirstTime|Input[UserName:" + userName + "]|Output[IsFirstLogin=" + firstTime
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("isFirstTime|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002),
					e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Check if User is Logging in For the First time" + "|"
					+ e.getMessage());
		} finally {
			doCleanup(pStmt, " of IsFirstLogin Check");
			doCleanup(rs, " of IsFirstLogin Check");
			doCleanup(con, " of IsFirstLogin Check");
		}
		return firstTime;

	}

	/**
	 * 
	 * @param nm
	 *            - user name
	 * @param passwd
	 *            - password
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static boolean isCorrectPassword(String nm, String passwd)
			throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean retVal = false;
		Connection con = getConnectionFromDS();
		try {

			pStmt = con.prepareStatement(
					"SELECT pwd FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username=?");
			pStmt.setString(1, nm);
			rs = pStmt.executeQuery();
			// Only the first row for the username is checked. The stored value is trimmed,
			// decrypted and then compared case-sensitively with the plain passwd. A NULL pwd
			// column makes trim throw NullPointerException, which the SQLException handler does
			// not catch.
			if (rs.next()) {
				String pwd = rs.getString(1).trim();
				pwd = EncryptDecryptText.decryptText(pwd);
				if (passwd.equals(pwd)) {
					retVal = true;
				}
			}
			logger.info("isCorrectPassword|Input[UserName:" + nm + ",Pwd=" + Utility.maskString(passwd)
					+ "]|Output[isCorrectPassword=" + retVal + "]|Result=Success");
		} catch (SQLException e) {
			logger.info("isCorrectPassword|Input[UserName:" + nm + ",Pwd=" + Utility.maskString(passwd)
					+ "]|Output[isCorrectPassword=" + retVal + "]|Result=Failure-SQLException,Code="
					+ 13002);
			logger.error("isCorrectPassword|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Check if Login Password is Correct:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Verify <Login User Password>");
			doCleanup(rs, " of Verify <Login User Password>");
			doCleanup(con, " of Verify <Login User Password>");
		}
		return retVal;
	}



	/**
	 * 
	 * @param nm
	 *            - user name
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static boolean isBlockedUser(String nm) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean retVal = false;
		Connection con = getConnectionFromDS();
		try {
			pStmt = con.prepareStatement(
					"SELECT BlockFlag FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where username=?");
			pStmt.setString(1, nm);
			rs = pStmt.executeQuery();
			// The && short-circuit keeps getInt from running when there is no row. An unknown
			// user, a flag of 0 or a SQL NULL, which getInt reads as 0, all give false, and only a
			// first-row value of exactly 1 gives true.
			if (rs.next() && 1 == rs.getInt(1)) {
				retVal = true;
			}
			logger.info("isBlockedUser|Input[UserName:" + nm + "]|Output[isBlockedUser=" + retVal
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("isBlockedUser|Input[UserName:" + nm + "]|Output[isBlockedUser=" + retVal
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("isBlockedUser|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Check if User is Blocked:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Check Blocked User");
			doCleanup(rs, " of Check Blocked User");
			doCleanup(con, " of Check Blocked User");
		}
		return retVal;
	}

	/**
	 * 
	 * @Desc To check if user is admin user or not
	 * @param uName
	 *            - Username
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */

	public static boolean isAdminUser(String uName) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		boolean isAdminUser = false;
		ResultSet rs = null;
		String adminId = ConfigUtility.getProperty("adminId");
		// Without a configured adminId no user can be the admin, so the method returns false
		// without opening a connection.
		if ((adminId != null) && (adminId.length() != 0)) {
			Connection con = getConnectionFromDS();
			try {

				pStmt = con
						.prepareStatement("SELECT Userid FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Username=?");
				pStmt.setString(1, uName);
				rs = pStmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						// The numeric Userid is turned into its decimal string before being
						// compared with the configured text. So adminId "1" matches Userid 1, but
						// "01" or " 1" does not. Rows are scanned until the first match.
						if (adminId.equals(Integer.toString(rs.getInt(1)))) {
							isAdminUser = true;
							break;
						}
					}
				}
				logger.info("isAdminUser|Input[UserName:" + uName + "]|Output[isAdminUser=" + isAdminUser
						+ "]|Result=Success");
			} catch (SQLException e) {
				logger.info("isAdminUser|Input[UserName:" + uName + "]|Output[isAdminUser=" + isAdminUser
						+ "]|Result=Failure-SQLException,Code=" + 13002);
				logger.error("isAdminUser|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
				throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
						+ " To Check if User is Admin:" + e.getMessage());
			} finally {
				doCleanup(pStmt, " of Verify Admin User");
				doCleanup(rs, " of Verify Admin User");
				doCleanup(con, " of Verify Admin User");
			}
		}
		return isAdminUser;

	}

	/**
	 * 
	 * @Desc This method is used to perform Email Validation - Part of FORGOT
	 *       Password
	 * @param uName-user
	 *            name
	 * @param email-user
	 *            email
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */

	public static String verifyUsr(String uName, String email) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		// The result is the string "1" or "0", not a boolean, and it stays "0" when no row matches
		// the username and email.
		String returStr = "0";
		ResultSet rs = null;
		Connection con = getConnectionFromDS();
		try {
			pStmt = con.prepareStatement(
					"SELECT username, email FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Username=? and email=?");
			pStmt.setString(1, uName);
			pStmt.setString(2, email);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// Each row overwrites returStr, so when several rows match, only the last
					// row's case-insensitive recheck decides the result. A null column value makes
					// equalsIgnoreCase return false.
					if (uName.equalsIgnoreCase(rs.getString(1)) && email.equalsIgnoreCase(rs.getString(2))) {
						returStr = "1";
					} else {
						returStr = "0";
					}
				}
			} else {
				returStr = "0";
			}
			logger.info("verifyUsr|Input[UserName:" + uName + ",email=" + email + "]|Output[IsRegisteredEmail="
					+ returStr.equals("1") + "]|Result=Success");
		} catch (SQLException e) {

			logger.info("verifyUsr|Input[UserName:" + uName + ",email=" + email + "]|Output[IsRegisteredEmail="
					+ returStr.equals("1") + "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("verifyUsr|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Verify User's Email Id:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of User Email Validation");
			doCleanup(rs, " of User Email Validation");
			doCleanup(con, " of User Email Validation");
		}
		return returStr;
	}

	/**
	 * 
	 * @param uName
	 *            - user name
	 * @param email
	 *            - email
	 * @param curPwd
	 *            - current pwd
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */

	public static String verifyCurPwd(String uName, String email, String curPwd)
			throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		// Starts as the empty string. The caller gets "" when no row matches the username and
		// email, "1" when the last matching row's value equals curPwd, and "0" otherwise.
		String returStr = "";
		ResultSet rs = null;
		Connection con = getConnectionFromDS();
		try {
			pStmt = con.prepareStatement(
					"SELECT Pwd FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Username=? and email=?");
			pStmt.setString(1, uName);
			pStmt.setString(2, email);
			rs = pStmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// curPwd is compared case-sensitively with the Pwd column as stored, trimmed
					// but not passed through EncryptDecryptText. A NULL Pwd makes trim throw
					// NullPointerException.
					String tmpStr = rs.getString(1).trim();
					if (curPwd.equals(tmpStr)) {
						returStr = "1";
					} else {
						returStr = "0";
					}
				}
			} else {
				returStr = "0";
			}
			logger.info("verifyCurPwd|Input[UserName:" + uName + ",email=" + email + ",CurrentPwd="
					+ Utility.maskString(curPwd) + "]|Output[IsCorrectPassword="
					+ returStr.equals("1") + "]|Result=Success");
		} catch (SQLException e) {
			logger.info("verifyCurPwd|Input[UserName:" + uName + ",email=" + email + ",CurrentPwd="
					+ Utility.maskString(curPwd) + "]|Output[IsCorrectPassword="
					+ returStr.equals("1") + "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error(DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Validate Currrent Pwd (In Forgot Pwd):" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Verify Current Password of User(Part of Forgot Password)");
			doCleanup(rs, " of Verify Current Password of User(Part of Forgot Password)");
			doCleanup(con, " of Verify Current Password of User(Part of Forgot Password)");
		}
		return returStr;
	}

	/**
	 * 
	 * @param uName
	 *            - user name
	 * @param email
	 *            - email
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */

	public static String sendPassword(String uName, String email) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String body = "Please find your details as given below \n";
		// A 10-character password is generated and encrypted before the connection is taken. Only
		// the encrypted form is written, and the plain form goes into the returned text.
		String pw = getRandomString(10);
		String encpw = EncryptDecryptText.encryptText(pw);
		Connection con = getConnectionFromDS();
		int result = 0;
		try {
			pStmt = con.prepareStatement(
					"update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set pwd = ? where username=? and email=?");
			pStmt.setString(1, encpw);
			pStmt.setString(2, uName);
			pStmt.setString(3, email);
			// executeUpdate returns the number of rows whose username and email both matched. This
			// update changes pwd but leaves FirstTime untouched.
			result = pStmt.executeUpdate();
			// The user name and plain password are added to the body even when result is 0, so the
			// returned text alone does not show whether any stored password changed.
			body += "User Name : " + uName + "\n";
			body += "Password : " + pw + "\n";
			logger.info("sendPassword|Input[UserName:" + uName + ",email=" + email
					+ "]|Output[createDefaultPassword=" + result + "]|Result=Success");
		} catch (SQLException e) {
			logger.info("sendPassword|Input[UserName:" + uName + ",email=" + email
					+ "]|Output[createDefaultPassword=" + result + "]|Result=Failure-SQLException,Code="
					+ 13002);
			logger.error("sendPassword|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Verify User's Email Id:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Reset Password During Forgot Password");
			doCleanup(con, " of Reset Password During Forgot Password");
		}
		return body;
	}

	/**
	 * 
	 * @param uName
	 *            - user name
	 * @param passwd
	 *            - pwd
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static int changePassword(String uName, String passwd)
			throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		// From here on passwd holds the encrypted form, so both the bound value and the masked
		// value in the log lines use it.
		passwd = EncryptDecryptText.encryptText(passwd);
		Connection con = getConnectionFromDS();
		logger.info("Changing Password for User:" + uName);
		try {
			pStmt = con.prepareStatement(
					"update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set pwd=?, FirstTime=? where username=?");
			pStmt.setString(1, passwd);
			// Stores the text "false", which isFirstTime parses back to false, so later logins are
			// no longer reported as first logins.
			pStmt.setString(2, "false");
			pStmt.setString(3, uName);
			returnVal = pStmt.executeUpdate();
			logger.info("changePassword|Input[UserName:" + uName + ",Password="
					+ Utility.maskString(passwd) + "]|Output[changePassword=" + returnVal
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("changePassword|Input[UserName:" + uName + ",Password="
					+ Utility.maskString(passwd) + "]|Output[changePassword=" + returnVal
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("changePassword|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Change the Password:" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Change User Password Using Username only");
			doCleanup(con, " of Change User Password Using Username only");
		}
		return returnVal;
	}

	/**
	 * 
	 * @param uName
	 *            - user name
	 * @param passwd
	 *            - password
	 * @param email
	 *            - Email
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static int insertPWD(String uName, String passwd, String email)
			throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		passwd = EncryptDecryptText.encryptText(passwd);
		Connection con = getConnectionFromDS();

		try {

			pStmt = con.prepareStatement(
					"update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set pwd=?, FirstTime=? where username=? and email=?");
			pStmt.setString(1, passwd);
			pStmt.setString(2, "false");
			pStmt.setString(3, uName);
			pStmt.setString(4, email);
			returnVal = pStmt.executeUpdate();
			logger.info("insertPWD|Input[UserName:" + uName + ",Password=" + Utility.maskString(passwd)
					+ ",email=" + email + "]|Output[insertDefaultPWDtoDB=" + returnVal
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("insertPWD|Input[UserName:" + uName + ",Password=" + Utility.maskString(passwd)
					+ ",email=" + email + "]|Output[insertDefaultPWDtoDB=" + returnVal
					+ "]|Result=Failure-SQLException,Code=" + 13002);

			logger.error("insertPWD|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002)
					+ " To Insert Default Password to DB (In Forgot Password):" + e.getMessage());

		} finally {
			doCleanup(pStmt, " of Update Default Password to DB During Forgot Password");
			doCleanup(con,
					" of Update Default Password to DB During Forgot Password");
		}
		return returnVal;
	}

	/**
	 * 
	 * @param uid
	 *            - User id
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static int blockUser(String uid) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		String uidQuery = "update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set BlockFlag=1 where Userid=?";
		// uid is parsed before the connection is taken, so a non-numeric value throws
		// NumberFormatException without opening a connection. The method returns the number of
		// rows updated, or 0 when no Userid matches.
		int userid = Integer.parseInt(uid);
		Connection con = getConnectionFromDS();

		try {

			pStmt = con.prepareStatement(uidQuery);
			pStmt.setInt(1, userid);
			returnVal = pStmt.executeUpdate();
			logger.info("blockUser|Input[Userid:" + uid + "]|Output[blockUser=" + returnVal
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("blockUser|Input[Userid:" + uid + "]|Output[blockUser=" + returnVal
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("blockUser|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002) + " To Block User:"
					+ e.getMessage());
		} finally {
			doCleanup(pStmt, " of Block User");
			doCleanup(con, " of Block User");
		}
		return returnVal;
	}

	/**
	 * Lists blocked users other than the configured admin as "userid:username" strings. It returns
	 * an empty array, never null, when there are none.
	 */
	public static String[] getBlockedUsers() throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;

		try {

			// Unlike the single-user methods, the connection is taken inside try, so the finally
			// cleanup also runs when obtaining it fails, with all three handles still null.
			con = getConnectionFromDS();
			// The configured adminId is concatenated into the query text rather than bound, which
			// leaves that account out of the list.
			pStmt = con.prepareStatement("SELECT userid,username FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Userid !="
					+ ConfigUtility.getProperty("adminId") + " and BlockFlag=1");
			rs = pStmt.executeQuery();
			String users = "";
			while (rs.next()) {
				// Rows are joined as "id:name," pieces. For example, rows (5, ann) and (7, bob)
				// give "5:ann,7:bob,", and split turns that into ["5:ann", "7:bob"] because
				// trailing empty strings are dropped. A username containing a comma comes back as
				// two entries.
				users += rs.getInt(1) + ":" + rs.getString(2) + ",";
			}
			retVal = users.isEmpty() ? new String[0] : users.split(",");
			if (retVal != null) {
				String logStr = " ";
				for (String appName : retVal) {
					logStr += appName + ",";
				}
				// logStr starts with one space, so dropping the last character is safe even for an
				// empty array: " " becomes "", and " 5:ann,7:bob," loses only its trailing comma.
				logStr = logStr.substring(0, logStr.length() - 1);
				logger.info("getBlockedUsers|Input[]|Output[Users=" + logStr + "]|Result=Success");
			}
		} catch (SQLException e) {
			// Both listing methods report failures under code 13009, while the single-user methods
			// use 13002.
			logger.info("getBlockedUsers|Input[]|Output[]|Result=Failure-SQLException,Code=13009");
			logger.error("getBlockedUsers|SQLException Msg:" + DBErrorCodes.getErrorMesage(13009), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13009) + ":" + e.getMessage());
		} finally {
			doCleanup(pStmt, " of Get All Users");
			doCleanup(rs, " of Get All Users");
			doCleanup(con, " of Get All Users");
		}
		return retVal;

	}

	/**
	 * Mirrors getBlockedUsers but selects rows with BlockFlag=0. The same "id:name" format, admin
	 * exclusion, comma splitting, empty-array result and logging apply.
	 */
	public static String[] getUnBlockedUsers() throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		String[] retVal = null;
		ResultSet rs = null;
		Connection con = null;

		try {

			con = getConnectionFromDS();
			pStmt = con.prepareStatement("SELECT userid,username FROM " + ConfigUtility.getProperty("adminSchemaName") + ".report_user where Userid != "
					+ ConfigUtility.getProperty("adminId") + " and BlockFlag=0");
			rs = pStmt.executeQuery();
			String users = "";
			while (rs.next()) {
				users += rs.getInt(1) + ":" + rs.getString(2) + ",";
			}
			retVal = users.isEmpty() ? new String[0] : users.split(",");
			if (retVal != null) {
				String logStr = " ";
				for (String appName : retVal) {
					logStr += appName + ",";
				}
				logStr = logStr.substring(0, logStr.length() - 1);
				logger.info("getUnBlockedUsers|Input[]|Output[Users=" + logStr + "]|Result=Success");
			}
		} catch (SQLException e) {
			logger.info("getUnBlockedUsers|Input[]|Output[]|Result=Failure-SQLException,Code=13009");
			logger.error("getUnBlockedUsers|SQLException Msg:" + DBErrorCodes.getErrorMesage(13009), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13009) + ":" + e.getMessage());

		} finally {
			doCleanup(pStmt, " of Get All Users");
			doCleanup(rs, " of Get All Users");
			doCleanup(con, " of Get All Users");
		}
		return retVal;

	}

	/**
	 * 
	 * @param uid
	 *            - User id
	 * @return
	 * @throws UnableToGetConnectionException
	 * @throws ReportingException 
	 */
	public static int unblockUser(String uid) throws UnableToGetConnectionException, ReportingException {
		PreparedStatement pStmt = null;
		int returnVal = 0;
		String uidQuery = "update " + ConfigUtility.getProperty("adminSchemaName") + ".report_user set BlockFlag=0 where Userid=?";
		// Parsing before getConnectionFromDS means a malformed uid fails with
		// NumberFormatException before any connection exists.
		int userid = Integer.parseInt(uid);
		Connection con = getConnectionFromDS();

		try {

			pStmt = con.prepareStatement(uidQuery);
			pStmt.setInt(1, userid);
			returnVal = pStmt.executeUpdate();
			// The extra log line appears only when at least one row changed. The count is returned
			// either way, 0 for an unknown Userid.
			if (returnVal > 0) {
				logger.info("UnBlocked User:" + uid);
			}
			logger.info("UnblockUser|Input[Userid:" + uid + "]|Output[unblockUser=" + returnVal
					+ "]|Result=Success");
		} catch (SQLException e) {
			logger.info("UnblockUser|Input[Userid:" + uid + "]|Output[unblockUser=" + returnVal
					+ "]|Result=Failure-SQLException,Code=" + 13002);
			logger.error("UnblockUser|SQLException Msg:" + DBErrorCodes.getErrorMesage(13002), e);
			throw new ReportingException(DBErrorCodes.getErrorMesage(13002) + " To UnBlock User:"
					+ e.getMessage());
		} finally {
			doCleanup(pStmt, " of UnBlock User");
			doCleanup(con, " of UnBlock User");
		}
		return returnVal;
	}

	/**
	 * 
	 * @param length
	 *            - length of string
	 * @return
	 */
	public static String getRandomString(int length) {
		// Each of the length characters is drawn on its own as
		// charset.charAt(rand.nextInt(charset.length())), so every position is uniform over
		// charset. A length of 0 or less skips the loop and returns an empty string.
		Random rand = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int pos = rand.nextInt(charset.length());
			sb.append(charset.charAt(pos));
		}
		String randString = sb.toString();
		// Clearing the buffer does not change randString, because toString has already produced a
		// separate String.
		sb.delete(0, sb.length());
		return randString;
	}
}
