package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The start-up check that ReportListener runs when the container deploys the application. */
public class StartupTest {

	@Test
	public void checksSettingsAndDatabaseAtDeploy() throws Exception {
		WebApp.loadDatabase();
		WebApp.start("home");
		assertTrue(WebApp.output().contains("ReportListener|Validated All Mandatory Properties"));
		assertTrue(WebApp.output().contains("ReportListener|Verified DB And Tables Existence Successfully"));

		Path broken = Files.createTempDirectory("home");
		for (String name : new String[] { "log4j.properties", "DbSpecificProcedureCall.properties" })
			Files.copy(Paths.get("home", name), broken.resolve(name));
		Files.write(broken.resolve("konyreport.properties"), Files.readString(Paths.get("home", "konyreport.properties"))
				.replaceAll("(?m)^(mailHost|from)=.*$", "").getBytes());
		WebApp.OUT.reset();
		WebApp.start(broken.toString());
		String out = WebApp.output();
		assertTrue(out.contains("ReportListener|FATAL ERROR : "), out);
		assertTrue(out.contains("|mailHost,from\n"), out);
		assertTrue(out.contains("ReportLIstener|FATAL|Could Not Initialize Properly"));
		assertFalse(out.contains("Verified DB And Tables Existence"));
	}
}
