/*
 * Runs the user-administration and forgotten-password pages end to end over HTTP, with each
 * Browser acting as one signed-in session. An in-process GreenMail server catches the mail that
 * the application sends. The web application starts once for the class, and both tests share its
 * database. The first test creates and then removes the user dave. The second test leaves alice
 * with the password chosen1, so nothing later in this class can sign alice in with alice123. The
 * tests read results from page text, from Location headers of redirects that are not followed, and
 * from the received mail.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Forgot password by mail, and user administration, through HTTP as a user does. */
public class AccountsTest {
	/**
	 * The URL prefix returned by WebApp.start; Browser appends page names such as admin.jsp
	 * straight onto it, so it ends with a slash.
	 */
	static String base;
	/**
	 * The SMTP server on GreenMail's test port; every message the application sends during the
	 * class lands here and is read back with getReceivedMessages.
	 */
	static GreenMail mail = new GreenMail(ServerSetupTest.SMTP);

	@BeforeAll
	static void start() throws Exception {
		// The reports@localhost account is the sender address that the forgotten-password test
		// expects on the mailed message.
		mail.setUser("reports@localhost", "reports@localhost", "reports123");
		mail.start();
		// The database is loaded before start deploys the application from the home settings
		// directory.
		WebApp.loadDatabase();
		base = WebApp.start("home");
	}

	@AfterAll
	static void stop() {
		mail.stop();
	}

	/**
	 * Finds the user's entry in the admin page list and returns the digits of the hidden uid field
	 * in that entry's form. The user name is put into the regex unescaped, so it must hold no
	 * regex metacharacters. If the markup differs, the assertion fails and prints the whole page.
	 */
	private static String uid(String adminPage, String user) {
		Matcher m = Pattern.compile("<li>" + user + " <form[^>]*><input type=\"hidden\" name=\"uid\" value=\"(\\d+)\">").matcher(adminPage);
		assertTrue(m.find(), adminPage);
		return m.group(1);
	}

	/**
	 * Walks one user through creation, first sign-in, blocking, unblocking and removal, checking
	 * the page message or redirect after each step.
	 */
	@Test
	public void adminCreatesBlocksUnblocksAndRemovesAUser() throws Exception {
		Browser admin = new Browser(base);
		admin.signIn("admin", "admin123");
		List<String> apps = new ArrayList<>();
		// Collects the application ids from the admin form's checkboxes in page order. At least
		// three are needed, because dave is granted the first and the last and must not see the
		// second.
		Matcher box = Pattern.compile("<input type=\"checkbox\" name=\"apps\" value=\"([^\"]*)\">").matcher(admin.get("admin.jsp").body());
		while (box.find())
			apps.add(box.group(1));
		String first = apps.get(0), last = apps.get(apps.size() - 1);
		// Grants dave the first and last applications; these values are URL-encoded because
		// Browser.post sends the form as given and application ids may hold reserved characters.
		String create = "action=Create&uname=dave&passwd1=dave123&passwd2=dave123&email=dave@localhost&remark=Dave&apps="
				+ URLEncoder.encode(first, StandardCharsets.UTF_8) + "&apps=" + URLEncoder.encode(last, StandardCharsets.UTF_8);
		assertTrue(admin.post("admin.jsp", create).body().contains("The user has been created."));
		// Posting the same form a second time has to be refused as a duplicate name.
		assertTrue(admin.post("admin.jsp", create).body().contains("A user of that name exists already."));
		assertTrue(admin.post("admin.jsp", create.replace("passwd2=dave123", "passwd2=other")).body().contains("The two passwords differ."));

		Browser dave = new Browser(base);
		// A newly created user is sent to the password change page on first sign-in, and must
		// change the password before the report page checks below.
		assertTrue(dave.signIn("dave", "dave123").endsWith("/changePassword.jsp"));
		dave.post("changePassword.jsp", "currentPassword=dave123&newPassword=dave456&confirmPassword=dave456");
		String reports = dave.get("report.jsp").body();
		// The welcome shows the remark Dave, the select offers only the two granted applications,
		// and there is no link to the admin page.
		assertTrue(reports.contains("Welcome, Dave") && reports.contains("<option value=\"" + first + "\"")
				&& reports.contains("<option value=\"" + last + "\"") && !reports.contains(apps.get(1)) && !reports.contains("admin.jsp"), reports);
		// A non-admin who asks for admin.jsp is redirected to logout.jsp.
		assertTrue(dave.get("admin.jsp").headers().firstValue("Location").get().endsWith("/logout.jsp"));

		// The admin page is fetched again so that dave's uid is read from the current list.
		String uid = uid(admin.get("admin.jsp").body(), "dave");
		String page = admin.post("admin.jsp", "action=Block&uid=" + uid).body();
		// bob is already blocked in the sample data and comes first; dave must now sit between the
		// Blocked users and Unblocked users headings.
		assertTrue(page.contains("<h3>Blocked users</h3>\n<ul><li>bob <form") && page.matches("(?s).*Blocked users.*<li>dave .*Unblocked users.*"), page);
		// A fresh Browser holds no session, so this is a real new sign-in attempt.
		assertTrue(new Browser(base).post("login.jsp", "userName=dave&password=dave456").body().contains("This user is blocked."));
		admin.post("admin.jsp", "action=Unblock&uid=" + uid);
		assertTrue(new Browser(base).signIn("dave", "dave456").endsWith("/report.jsp"));

		page = admin.post("admin.jsp", "action=Remove&uid=" + uid).body();
		// After removal the page must not mention dave anywhere, and a sign-in as dave then fails
		// as an unknown user.
		assertTrue(page.contains("The user has been removed.") && !page.contains("dave"), page);
		assertTrue(new Browser(base).post("login.jsp", "userName=dave&password=dave456").body().contains("Wrong user name"));
		// The user list shows ordinary users such as alice but leaves out the admin account.
		assertTrue(page.contains("<li>alice ") && !page.contains("<li>admin "), page);
	}

	/**
	 * Requests a new password by mail, signs in with it, then replaces it with one the user
	 * chooses.
	 */
	@Test
	public void forgottenPasswordIsMailedAndCanBeReplaced() throws Exception {
		Browser alice = new Browser(base);
		// A name and e-mail that do not belong together are refused, and no mail may be sent.
		assertTrue(alice.post("forgotPassword.jsp", "userName=alice&email=bob@localhost").body()
				.contains("The user name and the e-mail do not match."));
		assertEquals(0, mail.getReceivedMessages().length);

		assertTrue(alice.post("forgotPassword.jsp", "userName=alice&email=alice@localhost").body()
				.contains("A new password has been sent to your e-mail."));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("alice@localhost", received[0].getAllRecipients()[0].toString());
		assertEquals("reports@localhost", received[0].getFrom()[0].toString());
		// The mailed body carries the new password after the label Password and a space, and the
		// first non-space run is taken as the password.
		Matcher password = Pattern.compile("Password : (\\S+)").matcher(GreenMailUtil.getBody(received[0]));
		assertTrue(password.find());
		// Mailing a new password replaces the old one at once, so alice123 no longer signs in.
		assertTrue(new Browser(base).post("login.jsp", "userName=alice&password=alice123").body().contains("Wrong user name"));
		assertTrue(new Browser(base).signIn("alice", password.group(1)).endsWith("/report.jsp"));

		// Shared prefix of the change forms; it carries the mailed password as proof.
		String change = "userName=alice&email=alice@localhost&mailedPassword=" + password.group(1);
		// A wrong mailed password is rejected before the two new passwords are compared.
		assertTrue(alice.post("forgotPassword.jsp", "userName=alice&email=alice@localhost&mailedPassword=wrong&newPassword=a1&confirmPassword=a1")
				.body().contains("The mailed password is wrong."));
		assertTrue(alice.post("forgotPassword.jsp", change + "&newPassword=chosen1&confirmPassword=chosen2").body()
				.contains("The two new passwords differ."));
		assertTrue(alice.post("forgotPassword.jsp", change + "&newPassword=chosen1&confirmPassword=chosen1").body()
				.contains("Your password has been changed."));
		// The chosen password now signs in and leads to the report page.
		assertTrue(new Browser(base).signIn("alice", "chosen1").endsWith("/report.jsp"));
	}
}
