/*
 * Calls Utility.parseRequest with proxy request and session objects and checks the dates it
 * derives for each report mode, leap years, and the fields it refuses to do without.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvavo.reporting.bo.NavigationData;
import com.solvavo.reporting.exceptions.ReportingException;
import com.solvavo.reporting.utility.Utility;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** The rules by which Utility.parseRequest turns the report form into dates. */
public class ParseRequestTest {

	/** A request of the report form, signed in as alice, with the mode's fields given as name=value pairs. */
	private static NavigationData parse(String mode, String... fields) throws ReportingException {
		// The base form covers the Daily mode; the name=value pairs passed in override it or add
		// to it.
		Map<String, String> params = new HashMap<String, String>(Map.of("apps", "SampleApp", "appType", "Thick",
				"frmDt", "2026-03-05", "toDt", "2026-03-07", "reportMode", mode));
		for (String field : fields)
			params.put(field.split("=")[0], field.split("=", 2)[1]);
		Map<String, Object> attributes = new HashMap<String, Object>(Map.of("userName", "alice"));
		// The session proxy serves getAttribute from the map and treats every other call as
		// setAttribute, storing its first argument as the name and its second as the value.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> method.getName().equals("getAttribute")
						? attributes.get(args[0]) : attributes.put((String) args[0], args[1]));
		// The request proxy returns the session for getSession and answers every other call by
		// looking up its first argument in the form map, so an absent field reads as null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession")
						? session : params.get(args[0]));
		NavigationData input = Utility.parseRequest(request);
		// parseRequest must also store its result in the session under formInput.
		assertEquals(input, attributes.get("formInput"));
		return input;
	}

	private static String range(NavigationData input) {
		return input.getStartDate() + " " + input.getEndDate();
	}

	@Test
	public void computesTheModesDates() throws ReportingException {
		assertEquals("2026-03-05 2026-03-07", range(parse("Daily")));
		// A monthly range starts on day 01 with an unpadded month (2026-4-01) and ends on the
		// month's last day with a padded month; December gives 2026-12-01 to 2026-12-31.
		assertEquals("2026-4-01 2026-04-30", range(parse("Monthly", "reportMonth=Apr", "reportMonthlyYear=2026")));
		assertEquals("2026-12-01 2026-12-31", range(parse("Monthly", "reportMonth=Dec", "reportMonthlyYear=2026")));
		assertEquals("2026-01-01 2026-12-31", range(parse("Yearly", "reportYearlyYear=2026")));
	}

	@Test
	public void februaryHasItsLeapDayOnlyInLeapYears() throws ReportingException {
		// The Gregorian leap rule applies: 2024 and 2000 have 29 February, while 1900, a century
		// not divisible by 400, has 28.
		assertEquals("2024-02-29", parse("Monthly", "reportMonth=Feb", "reportMonthlyYear=2024").getEndDate());
		assertEquals("2026-02-28", parse("Monthly", "reportMonth=Feb", "reportMonthlyYear=2026").getEndDate());
		assertEquals("1900-02-28", parse("Monthly", "reportMonth=Feb", "reportMonthlyYear=1900").getEndDate());
		assertEquals("2000-02-29", parse("Monthly", "reportMonth=Feb", "reportMonthlyYear=2000").getEndDate());
	}

	@Test
	public void refusesAMissingField() {
		// Each call lacks one required value: a blank To date, the month for Monthly, the year for
		// Yearly, or an empty application type.
		assertThrows(ReportingException.class, () -> parse("Daily", "toDt= "));
		assertThrows(ReportingException.class, () -> parse("Monthly", "reportMonthlyYear=2026"));
		assertThrows(ReportingException.class, () -> parse("Yearly"));
		assertThrows(ReportingException.class, () -> parse("Daily", "appType="));
	}
}
