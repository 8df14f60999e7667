package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import mvspstub.MvspServer;

import org.junit.Test;

/** Job 2: a TLS connection that trusts the server through the JVM's trust store. */
public class TlsTest {

	@Test
	public void connectsOverTlsTrustingTheJvmTrustStore() throws Exception {
		File keystore = new File(Files.createTempDirectory("mvsp-tls").toFile(), "stand-in.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		MvspServer server = MvspServer.start(0, keystore.getPath(), "changeit");
		try {
			Properties props = new Properties();
			props.setProperty("username", "dm");
			props.setProperty("password", "");
			props.setProperty("sslConnect", "true");
			MVConnection conn = new MVConnection("jdbc:mv:d3:localhost:" + server.getPort(), props);
			assertTrue(conn.isConnected());
			conn.logTo("MVTest", "");
			assertEquals("Hello TLS", conn.call("hello", "TLS"));

			// with the pool license the client id goes unasked, and the server sees it
			props.setProperty("licenseType", "ConnectPool");
			assertTrue(new MVConnection("jdbc:mv:d3:localhost:" + server.getPort(), props).isConnectionPoolingSupported());
		} finally {
			server.stop();
		}
	}
}
