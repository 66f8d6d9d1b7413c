/*
 * Reads application metadata from the application and applicationtype tables in the admin schema:
 * the database name, the display names, the start date and the full list of applications. Every
 * method follows the same pattern. It takes a connection from ConnectionManager before the try
 * block and runs one query against the schema named by the adminSchemaName property. It then logs
 * the inputs and output and closes the statement, result set and connection in the finally block.
 * An SQLException is logged and rethrown as a ReportingException carrying the driver's message,
 * while failing to get a connection surfaces as UnableToGetConnectionException with nothing yet to
 * close.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ApplicationDAO extends ConnectionManager {
    private static final Logger logger=Logger.getLogger(ApplicationDAO.class);

    /**
     * Returns the DBname of the application whose appdispVal equals the argument, or null when no
     * row matches.
     */
    public static String getDBNameForApp(String nm) throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String retVal=null;
        ResultSet rs=null;

        // Taken outside the try, so a failure here propagates directly, and once it succeeds the
        // finally block closes it.
        Connection con=getConnectionFromDS();

        try{
            pStmt = con.prepareStatement("SELECT DBname FROM "+ConfigUtility.getProperty("adminSchemaName")+".application where appdispVal=?");
            logger.info("Fetching DBName For Application="+nm);
            pStmt.setString(1,nm);
            rs = pStmt.executeQuery();

            // Only the first row is used if several applications share the same display value.
            if(rs.next())
            {
                retVal=rs.getString(1);
            }
            logger.info("getDBNameForApp|Input[AppName="+nm+"]|Output[DBName="+retVal+"]|Result=Success");

        } catch(SQLException sqe){
            logger.info("getDBNameForApp|Input[AppName="+nm+"]|Output[DBName="+retVal+"]|Result=Failure-SQLException,Code="+13002);
            logger.error("getDBNameForApp|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch DB Name of a Particular App"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get DB Name for App");
            doCleanup(rs," of Get DB Name for App");
            doCleanup(con," of Get DB Name for App");
        }
        return retVal;
    }

    /**
     * Returns the appDispNm for the given appDispVal, or an empty string rather than null when
     * nothing matches.
     */
    public static String getAppDispNm(String appDispVal) throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String retVal="";
        ResultSet rs=null;

        Connection con=getConnectionFromDS();

        try{
            pStmt = con.prepareStatement("SELECT appDispNm FROM "+ConfigUtility.getProperty("adminSchemaName")+".application where appDispVal=?");
            pStmt.setString(1,appDispVal);
            rs = pStmt.executeQuery();

            // The loop keeps overwriting the result, so when several rows match, the last one read
            // wins.
            while(rs.next())
            {
                retVal=rs.getString(1);
            }

            logger.info("getAppDispName|Input[AppDispValue="+appDispVal+"]|Output[getAppDispNm="+retVal+"]|Result=Success");

        } catch(SQLException sqe){
            logger.info("getAppDispName|Input[AppDispValue="+appDispVal+"]|Output[getAppDispNm="+retVal+"]|Result=Failure-SQLException,Code="+13002);
            logger.error("getAppDispName|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch App Display Name"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get App Display Name");
            doCleanup(rs," of Get App Display Name");
            doCleanup(con," of Get App Display Name");
        }
        return retVal;
    }

    /**
     * Returns the TypeName for a TypeNameVal and defaults to an empty string; as in getAppDispNm,
     * the last matching row wins.
     */
    public static String getAppTypeDispNm(String appTypeVal) throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String retVal="";
        ResultSet rs=null;

        Connection con=getConnectionFromDS();

        try{

            pStmt = con.prepareStatement("SELECT TypeName FROM "+ConfigUtility.getProperty("adminSchemaName")+".applicationtype where TypeNameVal=?");
            pStmt.setString(1,appTypeVal);
            rs = pStmt.executeQuery();
            while(rs.next())
            {
                retVal=rs.getString(1);
            }
            logger.info("getAppTypeDispNm|Input[appTypeValue="+appTypeVal+"]|Output[getAppTypeDispName="+retVal+"]|Result=Success");

        } catch(SQLException sqe){
            logger.info("getAppTypeDispNm|Input[appTypeValue="+appTypeVal+"]|Output[getAppTypeDispName="+retVal+"]|Result=Failure-SQLException,Code="+13002);
            logger.error("getAppTypeDispNm|SQLException Msg:"+DBErrorCodes.getErrorMesage(13004),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13004)+" To Fetch AppType Display Name"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get Display Name of App Type");
            doCleanup(rs," of Get Display Name of App Type");
            doCleanup(con," of Get Display Name of App Type");
        }
        return retVal;
    }

    /**
     * Finds the application by its DBname, the value getDBNameForApp returns, and gives back
     * startDate as the driver renders it as a string, or an empty string when no row matches.
     */
    public static String getStartDt(String ds) throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String returnDt="";
        ResultSet rs=null;

        Connection con=getConnectionFromDS();

        try{
            pStmt = con.prepareStatement("select startDate from "+ConfigUtility.getProperty("adminSchemaName")+".application where DBname=?");
            pStmt.setString(1,ds);
            rs= pStmt.executeQuery();

            if(null!=rs)
            {
                while(rs.next())
                {
                    returnDt=rs.getString(1);
                }
            }
            logger.info("getDBStartDt|Input[DBName="+ds+"]|Output[StartDate="+returnDt+"]|Result=Success");
        } catch(SQLException sqe){
            logger.info("getDBStartDt|Input[DBName="+ds+"]|Output[StartDate="+returnDt+"]|Result=Failure-SQLException,Code="+13002);
            logger.error("getDBStartDt|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch App Start Date"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get App Start Date");
            doCleanup(rs," of Get App Start Date");
            doCleanup(con," of Get App Start Date");
        }
        return returnDt;
    }

    /**
     * Builds a comma-separated string of "value:name" pairs from every application row and splits
     * it into an array.
     */
    public static String[] getAllApps() throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String[] retVal=null;
        ResultSet rs=null;

        Connection con=getConnectionFromDS();

        try{
            pStmt = con.prepareStatement("SELECT appDispVal,appDispNm FROM "+ConfigUtility.getProperty("adminSchemaName")+".application");
            rs = pStmt.executeQuery();
            // Because the string starts with a single space, the first element carries a leading
            // space: rows ("A","Alpha") and ("B","Beta") give " A:Alpha,B:Beta,", which splits
            // into " A:Alpha" and "B:Beta", since String.split drops the trailing empty string.
            String str=" ";

            while(rs.next())
            {
                str+=rs.getString(1)+":"+rs.getString(2)+",";
            }

            // With no rows, str is just the space, and the result is a one-element array holding "
            // ".
            retVal=str.split(",");

            logger.info("getAllApps|Input[|Output[Apps="+str+"]|Result=Success");
        } catch(SQLException sqe){
            logger.info("getAllApps|Input[|Output[Apps=]|Result=Failure-SQLException,Code="+13002);
            logger.error("getAllApps|SQLException Msg:"+DBErrorCodes.getErrorMesage(13003),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13003)+" To Fetch All App List"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get All Apps");
            doCleanup(rs," of Get All Apps");
            doCleanup(con," of Get All Apps");
        }
        return retVal;
    }
}
