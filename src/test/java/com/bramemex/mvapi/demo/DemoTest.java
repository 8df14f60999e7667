/*
 * Runs the demo and DemoColumns programs against a fresh MvspServer on the fixed ports they use,
 * capturing what they print. It then checks the customer lines and the subroutine greetings at the
 * end of the output.
 */
package com.bramemex.mvapi.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.MVConstants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mvspstub.MvspServer;

import org.junit.Test;

/** The demos against a stand-in on the ports they name. */
public class DemoTest {

	/**
	 * Sends System.out and System.err to buffers for the run and restores both in finally, even
	 * when an assertion fails. Any text on the error stream fails the test.
	 */
	private static String run(int port, Runnable demo) throws Exception {
		MvspServer server = MvspServer.start(port);
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true, "ISO-8859-1"));
			System.setErr(new PrintStream(errors, true, "ISO-8859-1"));
			demo.run();
			// the demos close their connections, so the server's sessions end
			for (int i = 0; i < 40 && server.sessionCount() > 0; i++)
				Thread.sleep(50);
			assertEquals(0, server.sessionCount());
		} finally {
			System.setOut(out);
			System.setErr(err);
			server.stop();
		}
		assertEquals("", errors.toString("ISO-8859-1"));
		// CRLF is turned into LF so the expectations hold whether println writes CRLF or LF.
		return printed.toString("ISO-8859-1").replace("\r\n", "\n");
	}

	@Test
	public void demoPrintsTheMvTestCustomersAndHello() throws Exception {
		String printed = run(9003, () -> demo.main(new String[0]));
		assertTrue(printed.contains("\n2001 Cedar Point Bakery 41 Lake Drive Sandusky OH 44870 419-555-0106 640.10\n"
				+ "2002 Prairie Seed Co 508 Grange Road Lincoln NE 68508 402-555-0174 1200.00\n"
				+ "2003 Copper Kettle Diner 12 Main Street Tucson AZ 85701 520-555-0151 75.50\n"
				+ "2004 Bayview Marine 6 Harbor Way Mobile AL 36602 251-555-0193 3310.25\n"
				+ "2005 Foxglove Books 88 College Street Burlington VT 05401 802-555-0135 18.90\n"));
		assertTrue(printed.endsWith("Hello X\nHello Y\nHello Z\n"));
	}

	@Test
	public void demoColumnsPrintsTheMvDemoCustomersAndTheRobertRows() throws Exception {
		String printed = run(9000, () -> {
			DemoColumns.main(new String[0]);
			// DemoColumns output ends with its columns numbered from 0, followed by the two Robert
			// rows.
			new DemoColumns().test();
		});
		assertTrue(printed.contains("\n1003 Summit Paper Supply 9 Ridge Avenue Denver CO 80202 303-555-0117 0.00\n"));
		assertTrue(printed.endsWith("Hello X\nHello Y\nHello Z\n0 CONTACTNAME \n1 CITY \n"
				+ "Robert Chen" + MVConstants.AM + "Denver\nRobert Hale" + MVConstants.AM + "Portland\n"));
	}
}
