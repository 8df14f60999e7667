/*
 * Drives MVConnectionPool in pooled and direct mode. The pooled test carries one pool from opening
 * through reuse, growth, waits at its maximum, statistics, invalidation and bulk checkout to
 * closing, and each step relies on what earlier steps left checked in or out. The other tests
 * check that direct mode closes the connections it opened, and which errors openPool raises.
 */
package com.bramemex.mvapi.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.StandInTest;
import com.bramemex.mvapi.utility.MVString;
import com.drabenix.error.pool.ConnectionPoolException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mvspstub.MvspServer;

import org.junit.Test;

/** The connection pool in pooled and direct mode. */
public class PoolTest extends StandInTest {

	/**
	 * Logs each pooled connection to MVTest, which is what who reports after the port.
	 */
	private static Properties poolProps() {
		Properties props = props();
		props.setProperty("account", "MVTest");
		return props;
	}

	private static String who(MVConnection conn) throws Exception {
		conn.execute("WHO");
		return MVString.extract(conn.getExecuteCapturing(), 1);
	}

	@Test
	public void pooledModeReusesGrowsWaitsAndCloses() throws Exception {
		MVConnectionPool pool = new MVConnectionPool() {
			{
				// Set before openPool, so the checkout at the maximum fails soon, while the
				// waiting checkout still outlasts the releasing thread's 200 ms sleep.
				m_maximumWaitTime = 500;
			}
		};
		pool.openPool(url(), poolProps(), 1, 2, 0);
		assertTrue(pool.isConnectionPoolingSupported());

		MVConnection first = pool.getConnection();
		String pib = first.getServerPort();
		assertEquals(pib + " MVTest", who(first));
		// The account is changed before release, and the next WHO shows that the reused connection
		// is back on MVTest.
		first.logTo("MVDEMO", "");
		pool.release(first);
		assertSame(first, pool.getConnection());
		assertEquals(pib + " MVTest", who(first));

		MVConnection second = pool.acquire();
		String pib2 = second.getServerPort();
		assertNotEquals(pib, pib2);
		assertEquals(pib + VM + pib2 + AM + "1" + VM + "1", pool.getConnectInfo());

		try {
			pool.getConnection();
			fail("the pool is at its maximum");
		} catch (ConnectionPoolException e) {
		}
		// Releases second after 200 ms, so the getConnection below waits at the maximum and
		// receives that same connection.
		new Thread(() -> {
			try {
				Thread.sleep(200);
				pool.releaseConnection(second);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertSame(second, pool.getConnection());

		MVConnectionPoolStats stats = new MVConnectionPoolStats();
		pool.getStats(stats);
		// There have been five checkouts so far: two reused an available connection, the acquire
		// was the one new connect, one wait succeeded and one failed.
		assertEquals(5, stats.getTotalConnects());
		assertEquals(2, stats.getUsedAvailConnects());
		assertEquals(1, stats.getNewConnects());
		assertEquals(1, stats.getWaitAtMaxConnects());
		assertEquals(1, stats.getWaitFailedConnects());
		pool.clearStats();
		pool.getStats(stats);
		assertEquals(0, stats.getTotalConnects());

		assertTrue(pool.invalidateContent(second));
		// Once invalidated, second is closed on release instead of going back to the pool, so
		// releaseAllConnections leaves only the first port, with a count of 0.
		pool.releaseConnection(second);
		assertTrue(second.isClosed());
		pool.releaseAllConnections();
		assertEquals(pib + AM + "0", pool.getConnectInfo());

		List<Object> connections = new ArrayList<>();
		// Takes the checked-in first connection plus one new one, and closePool must close both
		// while they are still checked out.
		pool.checkout(2, connections);
		assertEquals(2, connections.size());
		assertTrue(pool.toString().contains("Checked In: 0 Checked Out: 2"));
		pool.closePool();
		for (Object conn : connections)
			assertTrue(((MVConnection) conn).isClosed());
	}

	@Test
	public void directModeOpensAndClosesAConnectionPerUse() throws Exception {
		MVConnectionPool pool = new MVConnectionPool();
		pool.openPool("localhost", server.getPort(), "dm", "", "MVTest", "", false, 0, 0);
		MVConnection first = pool.getConnection();
		MVConnection second = pool.getConnection();
		String pib = first.getServerPort(), pib2 = second.getServerPort();
		assertEquals(pib2 + " MVTest", who(second));
		assertEquals(pib + VM + pib2 + AM + "-1" + VM + "-1", pool.getConnectInfo());
		pool.release(first);
		assertTrue(first.isClosed());
		pool.closePool();
		assertTrue(second.isClosed());
	}

	@Test
	public void aNewConnectionThatCannotLogToIsClosed() throws Exception {
		// A server of its own, so the session count reflects this pool alone.
		MvspServer own = MvspServer.start(0);
		try {
			MVConnectionPool pool = new MVConnectionPool();
			pool.openPool("localhost", own.getPort(), "dm", "", "NOSUCH", "", false, 0, 0);
			// direct mode logs the failure and returns no connection
			assertNull(pool.getConnection());
			// Polls up to 60 times at 50 ms for the closed session to leave the server.
			for (int i = 0; i < 60 && own.sessionCount() > 0; i++)
				Thread.sleep(50);
			assertEquals(0, own.sessionCount());
		} finally {
			own.stop();
		}
	}

	@Test
	public void openPoolErrors() throws Exception {
		MVConnectionPool pool = new MVConnectionPool();
		try {
			// A first size above the second, or an empty host, is refused with 2001 and leaves the
			// pool unopened, so the next openPool succeeds; a second open of that pool gives 2000.
			pool.openPool(url(), poolProps(), 3, 2, 0);
			fail();
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().startsWith("2001 "));
		}
		try {
			pool.openPool("", server.getPort(), "dm", "", "MVTest", "", false, 0, 0);
			fail();
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().startsWith("2001 "));
		}
		pool.openPool("localhost", server.getPort(), "dm", "", "MVTest", "", false, 0, 0);
		try {
			pool.openPool("localhost", server.getPort(), "dm", "", "MVTest", "", false, 0, 0);
			fail();
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().startsWith("2000 "));
		}
	}
}
