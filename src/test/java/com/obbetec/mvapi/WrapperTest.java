/*
 * Runs the library's main uses through the com.obbetec.mvapi wrapper classes: driver, deferred
 * connection, connector calls, query, capture, transaction, statement, subroutine, index and a
 * result set built from text. The second test checks that each failure reaches the caller as the
 * wrapper MVException with its expected error code.
 */
package com.obbetec.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.StandInTest;
import com.obbetec.mvapi.ResultSet.MVAPIResultSet;
import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.connector.MVConnector;
import com.obbetec.mvapi.exceptions.MVException;

import java.util.Properties;

import org.junit.Test;

/** The library's uses through the older wrapper package. */
public class WrapperTest extends StandInTest {

	private static MVConnection wrapperConnection() throws MVException {
		Properties props = props();
		// With deferredConnect, the constructor leaves the connector null until connect is called;
		// logTo then moves the session to MVTest.
		props.setProperty("deferredConnect", "true");
		MVConnection conn = new MVConnection(url(), props);
		assertNull(conn.getConnector());
		assertTrue(conn.connect());
		conn.logTo("MVTest", "");
		return conn;
	}

	/**
	 * Lets the lambdas below throw the checked MVException.
	 */
	private interface WrapperCall {
		void run() throws MVException;
	}

	/**
	 * Returns the error code of the MVException the call throws; a call that completes fails the
	 * test, and any other exception passes through.
	 */
	private static int wrapperCode(WrapperCall call) {
		try {
			call.run();
		} catch (MVException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no wrapper MVException raised");
	}

	@Test
	public void wrappersRunTheLibraryUses() throws Exception {
		MVDriver driver = new MVDriver();
		assertTrue(driver.acceptsURL(url()));
		assertTrue(driver.connect(url(), props()).isConnected());

		MVConnection conn = wrapperConnection();
		MVConnector connector = conn.getConnector();
		assertEquals("D3", connector.getServerPlatform());
		assertTrue(connector.isAccountEnabled("MVTest"));
		assertEquals("Hello X", connector.call("hello", "X"));

		conn.execute("LIST CUSTOMERS NAME WITH STATE = \"AZ\"");
		assertEquals("Copper Kettle Diner", conn.extract(conn.getExecuteCapturing(), 1));
		assertEquals(5, conn.executeQuery("LIST CUSTOMERS CITY").getRowCount());

		conn.transactionBegin();
		conn.fileWrite("CUSTOMERS", "9200", "Wrapped");
		conn.transactionCommit();
		// The read after commit shows that the write inside the transaction was kept.
		assertEquals("Wrapped", conn.fileRead("CUSTOMERS", "9200"));

		MVStatement stmt = conn.createStatement();
		MVResultSet rs = stmt.executeQuery("CUSTOMERS", "WITH CONTACTNAME = \"Robert]\"", "BY-DSND CITY", "CITY");
		assertTrue(rs.next());
		assertEquals("Tucson", rs.getCurrentRow());

		MVSubroutine sub = new MVSubroutine(connector, "hello", 1);
		sub.setArg(0, "Y");
		// The subroutine's argument 0 goes in as Y and comes back replaced by its result.
		sub.mvCall();
		assertEquals("Hello Y", sub.getArg(0));

		MVIndex index = new MVIndex(conn, "CUSTOMERS", "CITY");
		index.setKey("L");
		index.fileKey("c");
		assertEquals("2002", index.getItemId());
		index.fileCloseRoot();

		// The text holds one row with a NAME column, so next succeeds once and then returns false.
		MVAPIResultSet api = new MVAPIResultSet("1" + AM + "NAME" + AM + "Only");
		assertTrue(api.next());
		assertEquals("Only", api.getString("NAME"));
		assertFalse(api.next());
	}

	@Test
	public void wrapperErrorsArriveAsTheWrapperExceptionWithTheSameCode() throws Exception {
		MVConnection conn = wrapperConnection();
		MVStatement stmt = conn.createStatement();
		// The error codes are 1018 for a missing file, 1023 for an unknown subroutine, 1010 for an
		// empty command, 1027 for an unknown index field, 1009 for an unknown account and 1000 for
		// a URL the driver cannot connect with.
		assertEquals(1018, wrapperCode(() -> stmt.executeQuery("NOFILE", "", "", "NAME")));
		assertEquals(1023, wrapperCode(() -> conn.call("NO.SUCH.SUB", "x")));
		assertEquals(1010, wrapperCode(() -> stmt.execute("")));
		assertEquals(1027, wrapperCode(() -> new MVIndex(conn, "CUSTOMERS", "NOSUCH")));
		assertEquals(1009, wrapperCode(() -> conn.logTo("NOSUCH", "")));
		assertEquals(1000, wrapperCode(() -> new MVDriver().connect("jdbc:mv:d3", props())));
	}
}
