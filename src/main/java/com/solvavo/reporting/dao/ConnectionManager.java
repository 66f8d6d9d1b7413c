/*
 * Supplies JDBC connections to the DAO classes from a DataSource found through JNDI, and provides
 * null-safe helpers for closing what they open. Loading the class runs getDataSource, which looks
 * up the DataSource named by the konyadminreports.jndi.name property, checks it with one
 * connection and records the dbType property. getConnectionFromDS reloads the DataSource when more
 * than an hour has passed between calls. It then hands out a connection checked with a configured
 * test query and retries once on failure. Callers own each returned connection and close it with
 * doCleanup.
 */
package com.solvavo.reporting.dao;

import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;
import com.solvavo.reporting.utility.ConfigUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ConnectionManager {
    private static final Logger logger = Logger.getLogger(ConnectionManager.class);

    protected static final String charset="ABCDEFGHIJKLMNOPQRSTUVWXYZ!0123456789abcdefghijklmnopqrstuvwxyz";
    protected static String dbType=null;

    protected static final String dataSourceName=ConfigUtility.getProperty("konyadminreports.jndi.name");
    private static final String DEF_DATASOURCE_NAME = "java:comp/env/jdbc/KARDB";
    /**
     * Stays null if the first JNDI lookup fails, because getDataSource only logs its errors.
     */
    protected static DataSource dataSource=null;

    static {
        // Runs once when the class is loaded; lookup and connection failures are logged rather
        // than thrown, so they do not stop the class from loading.
        getDataSource();
    }

    /**
     * Updated on every getConnectionFromDS call, so the hourly reload depends on the gap between
     * successive calls, not on the time since load.
     */
    private static long lastAccessedTime = System.currentTimeMillis();


    /**
     * Public and callable again, and each successful call replaces dataSource with a fresh lookup
     * result and rereads dbType.
     */
    public static void getDataSource() {

        Connection conn = null;
        try {
            InitialContext ctx = new InitialContext();

            logger.info("ConnectionManager|Init|Datasource:" + dataSourceName);
            Object obj = null;

            if(DEF_DATASOURCE_NAME.equals(dataSourceName))obj=ctx.lookup(DEF_DATASOURCE_NAME);
            else obj = ctx.lookup(dataSourceName);

            if(null!=obj){
                if(obj instanceof DataSource)
                {
                    dataSource = (DataSource)obj;
                }
                // Opening one connection checks that the database can be reached at startup, and
                // the finally block closes it at once; an SQLException here is only logged, and
                // dataSource keeps the value just set.
                conn=((DataSource)obj).getConnection();

            }
            // Skipped when the lookup or the check connection throws, which leaves dbType at its
            // previous value, null on the first load.
            dbType=ConfigUtility.getProperty("dbType");
        } catch (NamingException ne) {
            logger.error("Unable to build Jdbc context to the ADMIN database.", ne);
        } catch(SQLException sqe) {
            logger.error("SQLException thrown at initialisation.", sqe);
        } finally {

            if (conn != null) {
                try{
                    conn.close();
                }catch (SQLException sqle) {
                    logger.error("ConnectionManager|Initialization|Exception in getting Connection to DB");
                }
            }
        }
    }

    public static Connection getConnectionFromDS() throws UnableToGetConnectionException {
        // Reload the data source when it has been idle for more than an hour
        long currentTime = System.currentTimeMillis();
        // 3600000 ms is 60 × 60 × 1000, so a call made 3,600,001 ms after the previous one reloads
        // the DataSource before taking a connection.
        if((currentTime - lastAccessedTime) > 3600000){
            logger.info("ConnectionManager|getConnectionFromDS()|Idle for More than an hour...Reload the Data Source");
            getDataSource();
        }
        lastAccessedTime = currentTime;
        if(logger.isDebugEnabled())
            logger.debug("Updated LastAccessedTime to:" + lastAccessedTime);



        Connection con=null;
        Statement stmt=null;
        String sql=null;
        ResultSet rs=null;
        try
        {
            // If dataSource is still null, the NullPointerException here lands in the generic
            // Exception handler, whose retry fails the same way and ends in
            // UnableToGetConnectionException.
            con =dataSource.getConnection();
            try{
                sql = ConfigUtility.getProperty("dbConnectionTestQuery");
                // A missing dbConnectionTestQuery property is sent to the driver as an empty query
                // string.
                sql= (sql==null)?"":sql;
                stmt = con.createStatement();
                rs = stmt.executeQuery(sql);
                // The connection is returned here only when the test query yields a row; if the
                // query runs but returns no rows, control falls through and the same connection is
                // returned at the end without a retry.
                if(rs.next()) return con;

            }catch (SQLException sqle) {
                logger.error("SQLException occured while getting Connection:",sqle);
                logger.info("Retrying to get Connection:");
                // The failed connection is closed, and the replacement is returned without running
                // the test query again.
                doCleanup(con, " of Failed Test Query");
                try{
                    con = dataSource.getConnection();
                }
                catch (SQLException sqle1) {
                    logger.error(DBErrorCodes.getErrorMesage(13000),sqle1);
                    throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+sqle1.getMessage());
                }catch (Exception e1) {
                    logger.error("Retry|Unable to get Connection :", e1);
                    throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e1.getMessage());
                }
            }
        }catch (SQLException sqle) {
            logger.error("SQLException occured while getting Connection:",sqle);
            logger.info("Retrying to get Connection:"+sqle.getMessage());
            try{
                con = dataSource.getConnection();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13000),sqle1);
                throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+sqle1.getMessage());
            }catch(Exception e1){
                logger.error("Retry|Unable to get Connection :", e1);
                throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e1.getMessage());
            }

        }catch(Exception e){
            logger.error("Exception occured while getting Connection:",e);
            logger.info("Retrying to get Connection:"+e.getMessage());
            try{
                con = dataSource.getConnection();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13000),sqle1);
                throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
            }catch(Exception e1){
                logger.error("Retry|Unable to get Connection :", e1);
                throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
            }
        }finally{

            // The finally block runs even on the early return, closing the test query's result set
            // and statement but never the connection, which belongs to the caller.
            if(null != rs )
            {
                try{
                    rs.close();rs=null;
                    logger.debug("ConnectionManager|Closed RS");
                }catch(SQLException sqle1){
                    logger.error("ConnectionManager|ERROR: "+DBErrorCodes.getErrorMesage(11006)+" Result Set:", sqle1);
                }

            }


            if(null != stmt )
            {
                try{
                    stmt.close();stmt=null;
                    logger.debug("ConnectionManager|Closed Statment");
                }catch(SQLException sqle){
                    logger.error("ConnectionManager|ERROR: "+DBErrorCodes.getErrorMesage(11006)+" Statment:", sqle);
                }
            }
        }
        return con;

    }

    /**
     * Each doCleanup overload does nothing for null and logs a close failure instead of rethrowing
     * it. As a result, a DAO finally block can close every resource in turn without one failure
     * skipping the rest or replacing the exception already in flight.
     */
    public static void doCleanup(PreparedStatement pStmt, String src){
        if(pStmt != null){
            try{
                pStmt.close();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13001) + "| Prepaed Statment Object");
            }
        }
    }

    public static void doCleanup(CallableStatement cstmt, String src){
        if(cstmt != null){
            try{
                cstmt.close();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13001) + "| Callable Statment Object");
            }
        }
    }

    public static void doCleanup(ResultSet rs, String src){
        if(rs != null){
            try{
                rs.close();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13001) + "| ResultSet Object");
            }
        }
    }

    public static void doCleanup(Connection con, String src){
        if(con != null){
            try{
                con.close();
            }catch (SQLException sqle1) {
                logger.error(DBErrorCodes.getErrorMesage(13001) + "| Connection Object");
            }
        }
    }

    /**
     * Returns null until getDataSource has read the dbType property.
     */
    public static String getDbType() {
        return dbType;
    }

}
