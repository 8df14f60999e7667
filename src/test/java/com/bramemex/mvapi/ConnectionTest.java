/*
 * Opens connections to the test server by URL, with deferred connect, through MVDriver and by host
 * and port. It then checks the server facts reported, switching accounts with logTo, running
 * commands, and the error codes for a bad password, license, port, account or command.
 */
package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

/** Connecting, logging to accounts and running commands. */
public class ConnectionTest extends StandInTest {

	@Test
	public void deferredConnectLogsOnAndReportsServerFacts() throws Exception {
		Properties props = props();
		// With deferredConnect set, the constructor leaves the connection unconnected until
		// connect() below.
		props.setProperty("deferredConnect", "true");
		MVConnection conn = new MVConnection(url(), props);
		assertFalse(conn.isConnected());
		assertTrue(conn.connect());
		assertFalse(conn.isClosed());
		assertEquals("1.8.11.0", conn.getServerVersion());
		assertEquals("D3", conn.getServerPlatform());
		// The port is kept so that, after reset(), the connection can be shown to sit on a
		// different one.
		String pib = conn.getServerPort();
		assertTrue(Integer.parseInt(pib) > 0);
		assertEquals("1", MVString.extract(conn.getServerEnvironment(), 1, 2));
		assertEquals(conn.getServerEnvironment(), conn.getConnectionProperties());
		assertEquals("1.0.0", conn.MVSPClientVersion());
		assertTrue(conn.isFileExistCmdSupported() && conn.isQueryKeywordsSupported() && conn.isLogtoDiffSupported());
		assertTrue(conn.ping());
		assertTrue(conn.logonUser());
		assertTrue(conn.reset());
		assertNotEquals(pib, conn.getServerPort());
		conn.close();
		assertTrue(conn.isClosed());
	}

	@Test
	public void laterServerVersionsKeepTheFeaturesOfEarlierOnes() throws Exception {
		try {
			// The feature checks must still hold for versions above the default 1.8.11.0. The
			// finally block clears this property, which is JVM-wide, so later tests see the
			// default.
			System.setProperty("mvspstub.version", "1.9.0.0");
			assertTrue(new MVConnection(url(), props()).isLogtoDiffSupported());
			System.setProperty("mvspstub.version", "2.0.0.0");
			MVConnection conn = new MVConnection(url(), props());
			assertTrue(conn.isFileExistCmdSupported() && conn.isLogtoDiffSupported());
		} finally {
			System.clearProperty("mvspstub.version");
		}
	}

	@Test
	public void driverAndHostPortConstructorsConnect() throws Exception {
		MVDriver driver = new MVDriver();
		// The count is read first so the driver's connect can be shown to add exactly one server
		// session.
		int sessions = server.sessionCount();
		assertTrue(driver.connect(url(), props()).isConnected());
		assertEquals(sessions + 1, server.sessionCount());
		MVConnection conn = new MVConnection("localhost", server.getPort(), "dm", "");
		conn.execute("WHO");
		// Before any logTo, WHO output begins with the server port followed by MVSP.
		assertTrue(conn.getExecuteCapturing().startsWith(conn.getServerPort() + " MVSP"));
	}

	@Test
	public void connectErrors() throws Exception {
		Properties wrongPassword = props();
		wrongPassword.setProperty("password", "secret");
		assertEquals(1017, errorCode(() -> new MVConnection(url(), wrongPassword)));

		Properties badLicense = props();
		badLicense.setProperty("licenseType", "Gold");
		try {
			new MVConnection(url(), badLicense);
			// Reaching this line means no exception was raised for the license value.
			throw new AssertionError("no error raised");
		} catch (MVException e) {
			assertTrue(e.getMessage().startsWith("Illegal license type"));
		}

		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// connect must fail with 1006.
		int freePort;
		try (ServerSocket probe = new ServerSocket(0)) {
			freePort = probe.getLocalPort();
		}
		assertEquals(1006, errorCode(() -> new MVConnection("jdbc:mv:d3:localhost:" + freePort, props())));
	}

	@Test
	public void logsToAccountsWithAndWithoutTheDiffFlag() throws Exception {
		MVConnection conn = connect("MVTest");
		assertEquals("MVTest", conn.getCurrentAccount());
		conn.execute("WHO");
		assertEquals(conn.getServerPort() + " MVTest", MVString.extract(conn.getExecuteCapturing(), 1));
		// The account and the flag 1 are joined by AM, yet the connection still reports the plain
		// account name.
		conn.logTo("MVDEMO" + AM + "1", "");
		assertEquals("MVDEMO", conn.getCurrentAccount());
	}

	@Test
	public void aDisabledAccountIsEnabledAndTheLogToRetried() throws Exception {
		MVConnection conn = connect("MVTest");
		// logTo must enable a disabled account and retry. The last line leaves the account enabled
		// for later tests.
		conn.getConnector().disableAccount("MVDEMO");
		assertFalse(conn.getConnector().isAccountEnabled("MVDEMO"));
		conn.logTo("MVDEMO", "");
		assertEquals("MVDEMO", conn.getCurrentAccount());
		assertTrue(conn.getConnector().isAccountEnabled("MVDEMO"));
		conn.getConnector().enableAccount("MVDEMO");
	}

	@Test
	public void logToErrors() throws Exception {
		MVConnection conn = connect("MVTest");
		assertEquals(1009, errorCode(() -> conn.logTo("NOSUCH", "")));
		assertEquals(1007, errorCode(() -> conn.logTo("", "")));
		assertEquals("MVTest", conn.getCurrentAccount());
	}

	@Test
	public void executesCommandsOnTheConnectionAndThroughAStatement() throws Exception {
		MVConnection conn = connect("MVTest");
		conn.execute("LIST CUSTOMERS NAME CITY WITH STATE = \"NE\"");
		assertEquals("1", conn.getExecuteReturning());
		assertEquals("Prairie Seed Co Lincoln", MVString.extract(conn.getExecuteCapturing(), 1));

		MVStatement stmt = conn.createStatement();
		assertTrue(stmt.execute("LIST CUSTOMERS BY-DSND CITY"));
		// Row 0 is 5, and rows 1 to 5 hold ids in descending city order: Tucson's 2003 first and
		// Burlington's 2005 last.
		String[] rows = stmt.getResultSet().getRows();
		assertEquals("5", rows[0]);
		assertEquals("2003", rows[1]);
		assertEquals("2005", rows[5]);

		assertEquals(1010, errorCode(() -> conn.execute("")));
		assertEquals(1010, errorCode(() -> stmt.execute("")));
	}
}
