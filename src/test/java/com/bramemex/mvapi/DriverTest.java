/*
 * Checks MVDriver's URL filter and version numbers, and the error codes MVConnection raises with
 * no server involved. A URL without a port gives 1000, and a command on a connection made without
 * arguments gives 1001.
 */
package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bramemex.mvapi.exceptions.MVException;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

	@Test
	public void acceptsOnlyMvUrls() throws SQLException {
		MVDriver driver = new MVDriver();
		assertTrue(driver.acceptsURL("jdbc:mv:d3:localhost:9000"));
		assertFalse(driver.acceptsURL("jdbc:odbc:x"));
		assertEquals(1, driver.getMajorVersion());
		assertEquals(0, driver.getMinorVersion());
	}

	@Test
	public void malformedUrlIs1000() {
		try {
			new MVConnection("jdbc:mv:d3:localhost", new Properties());
			fail();
		} catch (MVException e) {
			assertEquals(1000, e.getErrorCode());
		}
	}

	@Test
	public void callsBeforeAnyConnectorAre1001() {
		try {
			// A connection built with no arguments has no connector, so execute fails at once.
			new MVConnection().execute("WHO");
			fail();
		} catch (MVException e) {
			assertEquals(1001, e.getErrorCode());
		}
	}
}
