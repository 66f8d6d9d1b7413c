/*
 * Runs the command-line password tool with System.out redirected, and checks that encrypting and
 * then decrypting returns the clear text. It also checks that a missing argument prints the usage
 * line.
 */
package com.solvavo.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.reporting.common.EncryptPassword;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The command-line password tool. */
public class EncryptPasswordTest {

	/**
	 * Captures what main prints. The finally block restores the console even if main throws, so
	 * later output is not lost in the buffer. The captured text is trimmed of its trailing line
	 * break.
	 */
	private static String run(String... args) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			EncryptPassword.main(args);
		} finally {
			System.setOut(console);
		}
		return out.toString().trim();
	}

	@Test
	public void encryptsAndDecryptsBack() {
		// The encrypted value is whatever follows the Encrypted Pwd label. It has to differ from
		// the input and is fed back unchanged.
		String encrypted = run("encrypt", "S3cret!pw").replace("Encrypted Pwd : ", "");
		assertNotEquals("S3cret!pw", encrypted);
		// The mode argument is given in upper case here and lower case above, so this also checks
		// that the mode matches regardless of case.
		assertEquals("Decrypted Pwd : S3cret!pw", run("DECRYPT", encrypted));
		// With only a mode and no password, the tool prints its usage, ending with the class name
		// and the two expected arguments.
		assertTrue(run("encrypt").endsWith("com.solvavo.reporting.common.EncryptPassword <encrypt/decrypt> <clear text password>"));
	}
}
