/*
 * Looks up the name of a stored procedure for an application type and a report by reading one
 * column from the apptype_storedproc table in the admin schema, using a pooled connection from
 * ConnectionManager. The connection is taken before the try block, so once it exists the finally
 * block closes it along with the statement and result set. Any SQLException is logged and rethrown
 * as a ReportingException.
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

public class AppTypeStoredProcDAO extends ConnectionManager {
    private static final Logger logger = Logger.getLogger(AppTypeStoredProcDAO.class);

    public static String getStoredProc(String appType, String repType, String reportMode) throws UnableToGetConnectionException, ReportingException {
        PreparedStatement pStmt=null;
        String retVal=null;
        ResultSet rs=null;

        Connection con=getConnectionFromDS();

        try{

            // The schema name comes from the adminSchemaName property and is joined into the SQL
            // text, while both lookup values are bound as parameters.
            pStmt = con.prepareStatement("SELECT StoredProc from "+ConfigUtility.getProperty("adminSchemaName")+".apptype_storedproc where TypeNameVal=? and RepDispVal=?");
            pStmt.setString(1,appType);
            // The second key is the report type and mode joined with no separator, so repType "R1"
            // and reportMode "M" are matched as "R1M".
            pStmt.setString(2,repType+reportMode);
            rs = pStmt.executeQuery();

            if(null!=rs)
            {
                // Only the first matching row is read; with no match the method returns null.
                if(rs.next())
                {
                    retVal=rs.getString(1);
                }
            }

            logger.info("getStoredProc|Input[appType="+ appType +",ReportType=" +repType + ",ReportMode="+reportMode+"]|Output[StoredProcName="+retVal +"]|Result=Success");

        } catch(SQLException sqe){
            logger.info("getStoredProc|Input[appType="+ appType +",ReportType=" +repType + ",ReportMode="+reportMode+"]|Output[StoredProcName="+retVal +"]|Result=Failure-SQLException,Code="+13002);
            logger.error("getStoredProc|SQLException Msg:"+DBErrorCodes.getErrorMesage(13005),sqe);
            throw new ReportingException(DBErrorCodes.getErrorMesage(13005)+" To Fetch Stored Procedure Name for a particular AppType and ReportName"+":"+sqe.getMessage());
        } finally{
            doCleanup(pStmt," of Get Stored Procedure Name");
            doCleanup(rs," of Get Stored Procedure Name");
            doCleanup(con," of Get Stored Procedure Name");
        }
        return retVal;
    }
}
