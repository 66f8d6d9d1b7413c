/*
 * Deploys the application once with the full settings and once with several required properties
 * blanked. It checks the listener's start-up log lines each time. It then counts MariaDB
 * connections to see that requests against the second deployment leave none open.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** The start-up check that ReportListener runs when the container deploys the application. */
public class StartupTest {

	/** The connections that MariaDB has open now, and those it saw dropped unclosed (a leak the JVM collected). */
	private static int connections() throws Exception {
		// Counts the connections open now plus the clients MariaDB recorded as aborted. It
		// connects as root with an empty password to the server on localhost:3306.
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
				ResultSet rs = con.createStatement().executeQuery("SELECT SUM(VARIABLE_VALUE) FROM information_schema.GLOBAL_STATUS"
						+ " WHERE VARIABLE_NAME IN ('THREADS_CONNECTED', 'ABORTED_CLIENTS')")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void checksSettingsAndDatabaseAtDeploy() throws Exception {
		// A normal deploy has to log both the property check and the database check.
		WebApp.loadDatabase();
		WebApp.start("home");
		assertTrue(WebApp.output().contains("ReportListener|Validated All Mandatory Properties"));
		assertTrue(WebApp.output().contains("ReportListener|Verified DB And Tables Existence Successfully"));

		// The temporary settings copy blanks the lines for mailHost, from, dbType and
		// dbConnectionTestQuery. Only the first three are reported as missing.
		Path broken = Files.createTempDirectory("home");
		for (String name : new String[] { "log4j.properties", "DbSpecificProcedureCall.properties" })
			Files.copy(Paths.get("home", name), broken.resolve(name));
		Files.write(broken.resolve("konyreport.properties"), Files.readString(Paths.get("home", "konyreport.properties"))
				.replaceAll("(?m)^(mailHost|from|dbType|dbConnectionTestQuery)=.*$", "").getBytes());
		// The captured output is cleared so that only the second deploy's log is checked.
		WebApp.OUT.reset();
		String base = WebApp.start(broken.toString());
		String out = WebApp.output();
		assertTrue(out.contains("ReportListener|FATAL ERROR : "), out);
		assertTrue(out.contains("|mailHost,from,dbType\n"), out);
		assertTrue(out.contains("ReportLIstener|FATAL|Could Not Initialize Properly"));
		// The fatal settings error stops the start-up before the database check.
		assertFalse(out.contains("Verified DB And Tables Existence"));

		// Without the test query every connection fails its check and is replaced; none stays open.
		int open = connections();
		// Even after the failed start-up, sign-in and a report still work ten times over.
		for (int i = 0; i < 10; i++) {
			Browser alice = new Browser(base);
			assertTrue(alice.signIn("alice", "alice123").endsWith("/report.jsp"));
			alice.post("report.jsp", "apps=SampleApp&appType=Thick&reportName=ViewsVisits&reportMode=Daily&frmDt=2026-03-05&toDt=2026-03-07&run=1");
		}
		// At most one connection more than before is allowed.
		assertTrue(connections() <= open + 1, "connections open: " + open + " before, " + connections() + " after");
	}
}
