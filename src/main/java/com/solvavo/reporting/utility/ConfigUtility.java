/*
 * Loads the reporting configuration once, when the class is first used. The static block reads
 * konyreport.properties from the directory named by the konyreports.home system property. It then
 * configures log4j from log4j.properties in the same directory, loads
 * DbSpecificProcedureCall.properties and picks the procedure call syntax for the configured
 * dbType. The results sit in static fields that the getters expose, so every caller sees the state
 * built by that one run. Failures are printed through log to standard output, because log4j may
 * not be set up yet, and are never rethrown.
 */
package com.solvavo.reporting.utility;

import com.solvavo.reporting.errorcodes.ConfigErrorCodes;
import com.solvavo.reporting.listener.ReportListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ConfigUtility {

	/**
	 * This is read once at class load. If it is null or empty, the static block skips all loading,
	 * so resbundle stays empty and every getProperty call returns null.
	 */
	public static final String REPORTS_HOME = System.getProperty("konyreports.home");
	/**
	 * Resources
	 */
	private static Properties resbundle = new Properties();
	private static Properties dbSpecificProcedureCallProps = new Properties();
	/**
	 * This keeps its initial value if konyreport.properties cannot be read, because the assignment
	 * inside the static block is then never reached.
	 */
	private static String procedureCallSyntax = "";

	static {
		FileInputStream fis = null;
		if ((REPORTS_HOME == null) || "".equals(REPORTS_HOME) ) {
			log("ConfigUtility|FATAL ERROR : "+ConfigErrorCodes.getErrorMesage(11000)+"|Please set konyreports.home in JAVA_OPTIONS and Restart");
		}
		try {
		if ((REPORTS_HOME != null) && !"".equals(REPORTS_HOME) ) { 
			String propFile = REPORTS_HOME+"/"+"konyreport.properties";
			// Only this stream can reach the FileNotFoundException handler below. A missing
			// konyreport.properties therefore skips the log4j setup and the procedure-syntax
			// loading entirely.
			fis = new FileInputStream(propFile);
			resbundle.load(fis);
			log("log4jpropsFilePath====="+REPORTS_HOME+"/"+"log4j.properties");
			File logPropsFile = new File(REPORTS_HOME+"/"+"log4j.properties");
			// This check only logs. loadProperties is still attempted and swallows its own read
			// errors, so log4j is then configured from whatever was loaded, possibly nothing.
			if (logPropsFile.exists() && logPropsFile.canRead()) {
				// Valid Log4j Properties File
				log("ConfigUtility|SUCCESSFULLY validated the availability of Log4j Props file : log4j.properties");
			} else {
				log("ConfigUtility|WARN : Unable to locate the file log4j.properties . Please make sure its available and readable");
			}
			Properties log4jProps = new Properties();
			loadProperties(REPORTS_HOME+"/"+"log4j.properties", log4jProps);
			 log("Props===="+log4jProps);
			 // From here on, log4j output follows the loaded settings. Messages before this point,
			 // and all messages from this class, go through log to standard output.
			 PropertyConfigurator.configure(log4jProps);
			 /*
			 * Initialize Log4j Logs
			 */
			
			 Logger logger = Logger.getLogger(ReportListener.class);
			 logger.info("Log4j Initialized");
			 log("ConfigUtility|Log4J Initialzed!");
			 String dbType = resbundle.getProperty("dbType");
			 log("dbType from properties file===="+dbType);
			 String filePath = REPORTS_HOME+"/"+"DbSpecificProcedureCall.properties";
			 if(filePath==null)
			 {
				 log("ConfigUtility|FATAL|Could not Initialize properly..DB Specific Procedure Call Properties file missing..");
			 }
			 else
			 {
				 loadProperties(filePath, dbSpecificProcedureCallProps);	 
			 }
			 log("ConfigUtility|DBSpecificProcedureCallProps="+dbSpecificProcedureCallProps);
			 // The syntax is keyed by the dbType value. A missing dbType, or one with no entry in the
			 // file, leaves this null, and formProcedureCallString rejects a null syntax.
			 procedureCallSyntax  = (dbType == null) ? null : dbSpecificProcedureCallProps.getProperty(dbType);
		      log("ProcedureCallSyntax===="+procedureCallSyntax);
		}
		} catch (FileNotFoundException e) {
			log("ConfigUtility|FATAL ERROR : "+ConfigErrorCodes.getErrorMesage(11001));
		} catch (IOException e) {
			log("ConfigUtility|FATAL ERROR : "+ConfigErrorCodes.getErrorMesage(11002));
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException ioe) {
					log("ConfigUtility|ERROR : IOException in closing the IO Stream of konyreport.properties");
				}
			}
		}
		
	}

	
	 	/**
		 * Returns the value of the property for the key passed, or null if it
		 * is not found in the loaded report properties.
		 * 
		 * @param key
		 * @return property value or null
		 */

		public static String getProperty(String key) {
			
				return resbundle.getProperty(key);
		
		}
		
		/**
		 * Prints to standard output instead of log4j, so messages still appear when log4j has not
		 * been configured.
		 */
		public static void log(String msg)
		{
			System.out.println(msg);
		}
		
		public static HashMap<String,String> getAllProperties()
		{
			// Builds a new map on each call and converts keys and values with toString, so changes
			// to the returned map never touch resbundle.
			HashMap<String,String> map = new HashMap<String,String>();
			Set<Map.Entry<Object,Object>> keys = resbundle.entrySet();
			Iterator<Map.Entry<Object,Object>> iterator = keys.iterator();
			Map.Entry<Object,Object> key = null;
			while(iterator.hasNext()){
				key = iterator.next();
				map.put(key.getKey().toString(),key.getValue().toString());
			}
			return map;
		}
		
		/**
		 * Decodes the file with a FileReader, which uses the platform default charset rather than
		 * the ISO 8859-1 that Properties.load(InputStream) uses. Errors are logged and swallowed,
		 * leaving destProperties holding whatever was read before the failure. Callers cannot tell
		 * a missing file from an empty one.
		 */
		public static void loadProperties(String propsFilePath,Properties destProperties){
			InputStream is = null;
			FileReader fr = null;
			try {
				is = new FileInputStream(propsFilePath);
				fr = new FileReader(propsFilePath);
				destProperties.load(fr);
			} catch (FileNotFoundException e) {
				log("ConfigUtility|ERROR: FileNotFoundException on loading Props file at "+propsFilePath);
			} catch (IOException e) {
				log("ConfigUtility|ERROR: IOException on loading Props file at "+propsFilePath);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						log("ConfigUtility|ERROR: IOException Closing Properties FileInputStream");
					}	
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						log("ConfigUtility|ERROR: IOException Closing Properties FileReader Object");
					}	
				}
			}
			
		}
		/**
		 * 
		 * @return DbSpecificProcedureCallSyntax
		 */
		
		public static String getDbSpecificProcedureCallSyntax()
		{
			 return procedureCallSyntax;
		}
		
}
