package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.ResultSet.MVResultSet;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import mvspstub.MvspServer;

import org.junit.Test;

/** A TLS connection that trusts the server through the JVM's trust store. */
public class TlsTest {

	/** A stand-in serving TLS with a new key for the name, trusted through the JVM's trust store. */
	private static MvspServer startTrusted(String name) throws Exception {
		File keystore = new File(Files.createTempDirectory("mvsp-tls").toFile(), "stand-in.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
				"-dname", "CN=" + name, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		return MvspServer.start(0, keystore.getPath(), "changeit");
	}

	private static Properties tlsProps() {
		Properties props = new Properties();
		props.setProperty("username", "dm");
		props.setProperty("password", "");
		props.setProperty("sslConnect", "true");
		return props;
	}

	@Test
	public void connectsOverTlsTrustingTheJvmTrustStore() throws Exception {
		MvspServer server = startTrusted("localhost");
		try {
			Properties props = tlsProps();
			MVConnection conn = new MVConnection("jdbc:mv:d3:localhost:" + server.getPort(), props);
			assertTrue(conn.isConnected());
			conn.logTo("MVTest", "");
			assertEquals("Hello TLS", conn.call("hello", "TLS"));

			// with the pool license the client id goes unasked, and the server sees it
			props.setProperty("licenseType", "ConnectPool");
			MVConnection pooled = new MVConnection("jdbc:mv:d3:localhost:" + server.getPort(), props);
			assertTrue(pooled.isConnectionPoolingSupported());

			// the next command ends a stream left open by reconnecting, still over TLS and with the license
			pooled.logTo("MVTest", "");
			MVResultSet rows = pooled.createStatement().executeQuery("CUSTOMERS", "", "", "NAME");
			assertTrue(rows.next());
			assertEquals("Hello again", pooled.call("hello", "again"));
			assertTrue(pooled.isConnectionPoolingSupported());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusesATrustedCertificateForAnotherHost() throws Exception {
		MvspServer server = startTrusted("impostor.example");
		try {
			new MVConnection("jdbc:mv:d3:localhost:" + server.getPort(), tlsProps());
			throw new AssertionError("connected to a server named otherwise");
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			assertEquals(1006, e.getErrorCode());
		} finally {
			server.stop();
		}
	}
}
