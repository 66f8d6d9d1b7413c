/*
 * Holds one process-wide JNDI DataSource and hands out connections that have been checked with a
 * configurable test query. The DataSource is looked up when the class loads, and again whenever
 * getConnectionFromDS finds more than an hour has passed since its previous call. Each lookup also
 * copies dbType from ConfigUtility, so ConfigUtility must have loaded its properties first.
 * getConnectionFromDS retries once and reports a final failure as UnableToGetConnectionException.
 * The doCleanup overloads close JDBC objects and only log close errors.
 */
package com.solvavo.reporting.utility;

import com.solvavo.reporting.errorcodes.DBErrorCodes;
import com.solvavo.reporting.exceptions.UnableToGetConnectionException;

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

public class DBConnectionUtil {
	private static final Logger logger = Logger.getLogger(DBConnectionUtil.class);
	protected final static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!0123456789abcdefghijklmnopqrstuvwxyz";
	protected static String dbType = null;
	/**
	 * Evaluated during class initialization, so the JNDI name is fixed to whatever ConfigUtility
	 * held at that moment.
	 */
	protected final static String dataSourceName = ConfigUtility.getProperty("konyadminreports.jndi.name");
	private static final String DEF_DATASOURCE_NAME = "java:comp/env/jdbc/KARDB";

	protected static DataSource dataSource = null;
	/**
	 * Starts at class load time, so no call within the first hour after loading triggers a reload.
	 */
	private static long lastAccessedTime = System.currentTimeMillis();
	
	static {
		//Initialize datasource
		getDataSource();	
	}
	
	
	/**
	 * Returns nothing. It stores the looked-up DataSource in the static field, then borrows one
	 * connection only to prove the lookup works and closes it in finally. On a NamingException the
	 * field keeps its previous value, which is null on the first run. On an SQLException from the
	 * test connection, the new DataSource is already stored. In both cases dbType is not
	 * refreshed.
	 */
	public static void getDataSource(){
        Connection conn = null;
        try {
            // Step 1: Obtain parent context.
            InitialContext ctx = new InitialContext();
            logger.info("ConnectionManager|Init|Datasource:" + dataSourceName);
            Object obj = null;
            if (DEF_DATASOURCE_NAME.equals(dataSourceName))
                obj = ctx.lookup(DEF_DATASOURCE_NAME);
            else {
                obj = ctx.lookup(dataSourceName);
            }
            if (obj != null) {
                if (obj instanceof DataSource) {
                    dataSource = (DataSource) obj;
                }
                conn = ((DataSource) obj).getConnection();
            }

            dbType = ConfigUtility.getProperty("dbType");
        } catch (NamingException e) {
            logger.error("Unable to build Jdbc context to the ADMIN database.", e);

        } catch (SQLException e) {
            logger.error("SQLException thrown at initialisation.", e);

        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.error("ConnectionManager|Initialization|Exception in getting Connection to DB");
                }
            }
        }
	}
	
	
	/**
	 * 
	 * @return Connection Object from the DataSource;
	 * @throws UnableToGetConnectionException
	 */

	public static Connection getConnectionFromDS() throws UnableToGetConnectionException {
		 long currentTime = System.currentTimeMillis();
		 // 3600000 ms is one hour. With lastAccessedTime at 0, a call at 3600001 reloads the
		 // DataSource, while a call at 3600000 does not.
		 if((currentTime-lastAccessedTime)>3600000L)
		 {
			// DataSource needs a fresh start
			 logger.info("ConnectionManager|getConnectionFromDS()|Idle for More than an hour...Reload the Data Source");
			 getDataSource();
		 }
		 // Updated before the connection is obtained, so even a failing call resets the idle
		 // timer.
		 lastAccessedTime = currentTime;
		 if(logger.isDebugEnabled())
		 {
			 logger.debug("Updated LastAccessedTime to:"+lastAccessedTime);
		 }
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			con = dataSource.getConnection();
			try {
				String sql = ConfigUtility.getProperty("dbConnectionTestQuery");
				/**
				 * Note : We're checking whether the simple SQL is executed before returning a connection object
				 *  for fetching the record from database. This check needs to be done because in some cases
				 *  connection object is being returned irrespective of the session state of connection.
				 */
				sql = (sql == null) ? "" : sql;
				stmt = con.createStatement();
				rs = stmt.executeQuery(sql);
				// Returning here still runs the finally block, which closes rs and stmt but not
				// con. If the query yields no rows, execution falls through and the same
				// connection is returned at the end.
				if (rs.next()) {
					return con;
				}
			} catch (SQLException sqle) {
				logger.error("SQLException occured while getting Connection:", sqle);
				logger.info("Retrying to get Connection:");
				// The connection that failed the test is closed first. Its replacement is returned
				// without running the test query again.
				doCleanup(con, " of Failed Test Query");
				try {
					// Retrying to get the connection after the exception.
					con = dataSource.getConnection();
				} catch (SQLException e) {
					logger.error(DBErrorCodes.getErrorMesage(13000),e);
					throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
				} catch (Exception e) {
					logger.error("Retry|Unable to get Connection :",e);
					throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
				}
			}

		} catch (SQLException e) {
			// Reached when dataSource.getConnection itself throws. One more attempt is made, and
			// its failure becomes UnableToGetConnectionException.
			logger.error("SQLException occured while getting Connection:", e);
			logger.info("Retrying to get Connection:"+e.getMessage());
			try {
				// Retrying to get the connection after the exception.
				con = dataSource.getConnection();
			} catch (SQLException sqle) {
				logger.error(DBErrorCodes.getErrorMesage(13000),sqle);
				throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+sqle.getMessage());
			} catch (Exception e1) {
				logger.error("Retry|Unable to get Connection :",e1);
				throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e1.getMessage());
			}

		} catch (Exception e) {
			// Catches other exceptions as well, such as a NullPointerException when no DataSource
			// was ever stored. The retry then fails the same way and is reported with the first
			// exception's message.
			logger.error("Exception occured while getting Connection:", e);
			logger.info("Retrying to get Connection:"+e.getMessage());
			try {
				// Retrying to get the connection after the exception.
				con = dataSource.getConnection();
			} catch (SQLException sqle) {
				logger.error(DBErrorCodes.getErrorMesage(13000),sqle);
				throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
			} catch (Exception e1) {
				logger.error("Retry|Unable to get Connection :",e1);
				throw new UnableToGetConnectionException(DBErrorCodes.getErrorMesage(13000)+":"+e.getMessage());
			}
			
		} finally {
			if (rs != null) {
				try {
					rs.close();
					logger.debug("ConnectionManager|Closed RS");
				} catch (SQLException sqle) {
					logger.error("ConnectionManager|ERROR: " + DBErrorCodes.getErrorMesage(11006) + " Result Set:", sqle);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
					logger.debug("ConnectionManager|Closed Statment");
				} catch (SQLException sqle) {
					logger.error("ConnectionManager|ERROR: " + DBErrorCodes.getErrorMesage(11006) + " Statment:", sqle);
				}
			}


		}

		return con;
	}
	
	    /**
	     * This method closes the prepared statement.
	     * 
	     * @param pStmt
	     *            - prepared statement object.
	     * @param src
	     *            - description of place
	     */
	    public static void doCleanup(PreparedStatement pStmt, String... src) {
	    	
	            // Logs even when pStmt is null. A close failure is logged and swallowed, so
	            // several doCleanup calls in one finally block all run.
	            logger.debug("Closing PreparedStatement");

	        if (pStmt != null) {
	            try {
	                pStmt.close();
	            } catch (SQLException e) {
	                logger.error(DBErrorCodes.getErrorMesage(13001)+"| Prepaed Statment Object");
	            }
	        }
	    }

	    /**
	     * This method closes the Callable statement.
	     * 
	     * @param cstmt
	     *            - callable statement object.
	     * @param src
	     *            - description of place
	     */
	    public static void doCleanup(CallableStatement cstmt, String... src) {
	    	
	            logger.debug("Closing CallableStatement");

	        if (cstmt != null) {
	            try {
	                cstmt.close();
	            } catch (SQLException e) {
	                logger.error(DBErrorCodes.getErrorMesage(13001)+"| Callable Statment Object");
	            }
	        }
	    }

	    /**
	     * This method closes the Result set.
	     * 
	     * @param rs
	     *            - ResultSet object.
	     * @param src
	     *            - description of place
	     */
	    public static void doCleanup(ResultSet rs, String... src) {

	            logger.debug("Closing Result Set");

	        if (rs != null) {
	            try {
	                rs.close();
	            } catch (SQLException e) {
	                logger.error(DBErrorCodes.getErrorMesage(13001)+"| ResultSet Object");
	            }
	        }
	    }
	    
	    /**
	     * This method closes the Connection object.
	     * 
	     * @param con
	     *            - Connection object
	     * @param src
	     *            - description of place
	     */
	    public static void doCleanup(Connection con, String... src) {

	            // DBUtil closes the connection after its statement and result set, using this
	            // overload.
	            logger.debug("Closing Connection");

	        if (con != null) {
	            try {
	                con.close();
	            } catch (SQLException e) {
	                logger.error(DBErrorCodes.getErrorMesage(13001)+"| Connection Object");
	                
	            }
	        }
	    }
	    /**
		 * 
		 * @return dbType
		 */
		
		public static String getDbType()
		{
			// Null until a getDataSource run gets past both the lookup and the test connection
			// without an exception.
			return dbType;
		}
}
