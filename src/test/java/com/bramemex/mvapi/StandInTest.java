/*
 * Base for tests that need a live server: one MvspServer per test class, shared through the static
 * server field. It also gives helpers for the URL, login properties, a connection logged to an
 * account, and the error code a call raises.
 */
package com.bramemex.mvapi;

import com.bramemex.mvapi.exceptions.MVException;

import java.io.IOException;
import java.util.Properties;

import mvspstub.MvspServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts a fresh MVSP stand-in on a free loopback port for each test class.
 */
public abstract class StandInTest {

	protected static final String AM = MVConstants.AM;
	protected static final String VM = MVConstants.VM;

	protected static MvspServer server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back through getPort.
		server = MvspServer.start(0);
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	protected static String url() {
		return "jdbc:mv:d3:localhost:" + server.getPort();
	}

	protected static Properties props() {
		Properties props = new Properties();
		props.setProperty("username", "dm");
		props.setProperty("password", "");
		return props;
	}

	/** A connection logged to the account. */
	protected static MVConnection connect(String account) throws MVException {
		MVConnection conn = new MVConnection(url(), props());
		conn.logTo(account, "");
		return conn;
	}

	protected static int errorCode(ThrowingRunnable call) {
		try {
			call.run();
		} catch (Exception e) {
			// Exceptions that are not SQLException give -1, which matches none of the codes the
			// tests expect.
			return (e instanceof java.sql.SQLException) ? ((java.sql.SQLException) e).getErrorCode() : -1;
		}
		throw new AssertionError("no error raised");
	}

	protected interface ThrowingRunnable {
		void run() throws Exception;
	}
}
