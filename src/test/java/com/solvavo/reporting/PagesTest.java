/*
 * Drives sign-in, sign-out, password change and report selection over HTTP. Each scenario uses
 * fresh Browser sessions, so no cookie carries over between tests. Redirects are not followed, so
 * they are checked through the Location header or the status code. The web application starts once
 * for the class, and all tests share its sample users.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sign in and out, change password and choose a report, through HTTP as a user does. */
public class PagesTest {
	/**
	 * Prefix for page paths, from WebApp.start.
	 */
	static String base;

	@BeforeAll
	static void start() throws Exception {
		WebApp.loadDatabase();
		base = WebApp.start("home");
	}

	@Test
	public void signInRefusesWrongPasswordAndBlockedUser() throws Exception {
		Browser admin = new Browser(base);
		assertTrue(admin.signIn("admin", "admin123").endsWith("/report.jsp"));
		// Only the admin gets the admin.jsp link; alice's page below must not have it.
		String page = admin.get("report.jsp").body();
		assertTrue(page.contains("Welcome, Administrator") && page.contains("admin.jsp") && page.contains("logout.jsp"), page);

		Browser alice = new Browser(base);
		assertTrue(alice.signIn("alice", "alice123").endsWith("/report.jsp"));
		assertFalse(alice.get("report.jsp").body().contains("admin.jsp"));

		Browser wrong = new Browser(base);
		// A failed sign-in leaves the session unauthenticated, so report.jsp then sends the
		// browser to logout with error code 4.
		assertTrue(wrong.post("login.jsp", "userName=alice&password=nope").body().contains("Wrong user name or password."));
		assertTrue(wrong.get("report.jsp").headers().firstValue("Location").get().endsWith("logout.jsp?errorMsg=4"));
		Browser blocked = new Browser(base);
		assertTrue(blocked.post("login.jsp", "userName=bob&password=bob123").body().contains("This user is blocked."));
		// A blocked user gets no session either and is redirected away from the report page.
		assertEquals(302, blocked.get("report.jsp").statusCode());
	}

	/**
	 * carol has to change her password on first sign-in; a mismatched confirmation and a wrong
	 * current password are each refused before the change succeeds.
	 */
	@Test
	public void firstSignInChangesPassword() throws Exception {
		Browser carol = new Browser(base);
		assertTrue(carol.signIn("carol", "carol123").endsWith("/changePassword.jsp"));
		assertTrue(carol.post("changePassword.jsp", "currentPassword=carol123&newPassword=new1pw&confirmPassword=new2pw")
				.body().contains("The two new passwords differ."));
		assertTrue(carol.post("changePassword.jsp", "currentPassword=wrong&newPassword=new1pw&confirmPassword=new1pw")
				.body().contains("The current password is wrong."));
		HttpResponse<String> changed = carol.post("changePassword.jsp", "currentPassword=carol123&newPassword=new1pw&confirmPassword=new1pw");
		// A successful change redirects straight to the report page.
		assertTrue(changed.headers().firstValue("Location").get().endsWith("/report.jsp"));
		carol.get("logout.jsp");
		assertTrue(carol.signIn("carol", "new1pw").endsWith("/report.jsp"));
		// After the change the old password no longer signs in.
		assertTrue(new Browser(base).post("login.jsp", "userName=carol&password=carol123").body().contains("Wrong user name"));
	}

	/**
	 * The report form narrows its choices from the application and report type: Downloads offers
	 * Download, and Usage offers ViewsVisits and Device. alice sees only SampleApp, while the
	 * admin also sees ShopApp.
	 */
	@Test
	public void reportChoicesFollowEachOther() throws Exception {
		Browser alice = new Browser(base);
		alice.signIn("alice", "alice123");
		String page = alice.get("report.jsp").body();
		assertTrue(page.contains("value=\"SampleApp\"") && !page.contains("ShopApp"), page);
		page = alice.post("report.jsp", "apps=SampleApp&reportType=Downloads&appType=Thick").body();
		// The application-type list still offers Thin even though Thick was posted.
		assertTrue(page.contains("value=\"Thin\"") && page.contains("value=\"Download\"") && !page.contains("value=\"Device\""), page);
		page = alice.post("report.jsp", "apps=SampleApp&reportType=Usage&appType=Thin").body();
		assertTrue(page.contains("value=\"ViewsVisits\"") && page.contains("value=\"Device\"") && !page.contains("value=\"Download\""), page);

		Browser admin = new Browser(base);
		admin.signIn("admin", "admin123");
		assertTrue(admin.get("report.jsp").body().contains("value=\"ShopApp\""));
	}

	@Test
	public void choiceGoesIntoSessionForTheExportsUntilSignOut() throws Exception {
		Browser alice = new Browser(base);
		alice.signIn("alice", "alice123");
		// The form ends with an empty reportMode so that each call can append the mode.
		String form = "apps=SampleApp&reportType=Usage&appType=Thick&reportName=ViewsVisits&frmDt=2026-03-05&toDt=2026-03-07"
				+ "&reportMonth=Mar&reportMonthlyYear=2026&reportYearlyYear=2026&filter=ALL&run=1&reportMode=";
		String page = alice.post("report.jsp", form + "Daily").body();
		assertTrue(page.contains("Report from 2026-03-05 to 2026-03-07") && page.contains("ExportConsolidated2xl"), page);
		assertEquals("attachment;filename=SampleApp_Thick_2026-03-05_2026-03-07_Views_Daily.xls",
				alice.download("ExportReport2xl?key=hits").headers().firstValue("Content-disposition").get());
		// The monthly start date has an unpadded month (2026-3-01) while the end date is padded.
		assertTrue(alice.post("report.jsp", form + "Monthly").body().contains("Report from 2026-3-01 to 2026-03-31"));
		assertTrue(alice.download("ExportReport2xl?key=visitors").headers().firstValue("Content-disposition").get()
				.endsWith("=SampleApp_Thick_Mar_2026_Visits_Monthly.xls"));
		assertTrue(alice.post("report.jsp", form + "Yearly").body().contains("Report from 2026-01-01 to 2026-12-31"));
		page = alice.post("report.jsp", form.replace("reportName=ViewsVisits", "reportName=Device") + "Yearly").body();
		// Choosing the Device report swaps the export link from ExportReport2xl to DeviceViews2xl.
		assertTrue(page.contains("DeviceViews2xl") && !page.contains("ExportReport2xl"));
		// An empty To date is refused with the missing-parameter message.
		assertTrue(alice.post("report.jsp", form.replace("toDt=2026-03-07", "toDt=") + "Daily").body()
				.contains("Required Parameter(s) missing"));

		alice.get("logout.jsp");
		// After logout, the export servlet redirects to logout with error code 4 instead of using
		// the choice stored earlier.
		assertTrue(alice.download("DeviceViews2xl").headers().firstValue("Location").get().endsWith("logout.jsp?errorMsg=4"));
	}

	@Test
	public void reportsShownAtTheSameTimeKeepTheirOwnRows() throws Exception {
		// Thick SampleApp keeps its linked services, Thin shows every page, Thick ShopApp links no service.
		String[][] choices = { { "alice", "SampleApp", "Thick" }, { "alice", "SampleApp", "Thin" }, { "admin", "ShopApp", "Thick" } };
		// One thread per choice, so all three sessions post at the same time.
		ExecutorService pool = Executors.newFixedThreadPool(choices.length);
		List<Future<String>> mismatches = new ArrayList<>();
		for (String[] choice : choices) {
			Browser user = new Browser(base);
			// Each sample user's password is the user name followed by 123.
			user.signIn(choice[0], choice[0] + "123");
			String form = "apps=" + choice[1] + "&appType=" + choice[2]
					+ "&reportType=Usage&reportName=ViewsVisits&reportMode=Daily&frmDt=2026-03-05&toDt=2026-03-07&run=1";
			// The page with everything before the report paragraph stripped, fetched before any
			// thread starts, serves as the expected output.
			String alone = user.post("report.jsp", form).body().replaceAll("(?s).*<p>Report from", "");
			// Each task posts the same form 15 times and returns an empty string if every page
			// matches, or else both pages. Future.get rethrows any exception from a task.
			mismatches.add(pool.submit(() -> {
				for (int i = 0; i < 15; i++) {
					String page = user.post("report.jsp", form).body().replaceAll("(?s).*<p>Report from", "");
					if (!page.equals(alone))
						return alone + "\n" + page;
				}
				return "";
			}));
		}
		for (Future<String> mismatch : mismatches)
			assertEquals("", mismatch.get());
		// The pool is shut down only after every result has been read.
		pool.shutdown();
	}
}
