// Stand-in for the MultiValue database host (NOT the real server): a plain MVSP server on
// loopback that lets the client library, its tests and its demos run. It answers only what
// the client code sends and expects, from data loaded out of seed.txt.
package mvspstub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server: one listener on loopback, one thread a session, data in memory freshly
 * loaded from the seed for each instance and shared by all its sessions.
 */
public final class MvspServer {
    private final ServerSocket listener;
    private final boolean tls;
    private final MvspData data;
    private final Set<MvspSession> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pibs = new AtomicInteger();
    private volatile boolean stopped;

    private MvspServer(ServerSocket listener, boolean tls, MvspData data) {
        this.listener = listener;
        this.tls = tls;
        this.data = data;
        Thread t = new Thread(this::acceptLoop, "mvsp-stand-in-" + listener.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** Plain TCP on loopback; port 0 takes a free port. */
    public static MvspServer start(int port) throws IOException {
        MvspData data = MvspData.load();
        return new MvspServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), false, data);
    }

    /** TLS on loopback, with the key in a JKS or PKCS12 keystore (as made by keytool). */
    public static MvspServer start(int port, String keystorePath, String keystorePassword) throws IOException {
        MvspData data = MvspData.load();
        try {
            char[] pw = keystorePassword.toCharArray();
            KeyStore ks = KeyStore.getInstance(new File(keystorePath), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            ServerSocket ss = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
            return new MvspServer(ss, true, data);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS from " + keystorePath + ": " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** The sessions still open. */
    public int sessionCount() {
        return sessions.size();
    }

    /** Closes the listener and every session. */
    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        for (MvspSession s : sessions) s.close();
    }

    void ended(MvspSession s) {
        sessions.remove(s);
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket s;
            try {
                s = listener.accept();
            } catch (IOException e) {
                if (stopped) return;
                continue;
            }
            MvspSession session = new MvspSession(this, data, s, tls, pibs.incrementAndGet());
            sessions.add(session);
            if (stopped) session.close();
            Thread t = new Thread(session, "mvsp-session-" + session.pib);
            t.setDaemon(true);
            t.start();
        }
    }

    /** Usage: port [--ssl keystorePath keystorePassword]; serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 && !(args.length == 4 && args[1].equals("--ssl"))) {
            System.err.println("usage: java mvspstub.MvspServer port [--ssl keystorePath keystorePassword]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        MvspServer server = args.length == 4 ? start(port, args[2], args[3]) : start(port);
        System.out.println("MVSP stand-in listening on port " + server.getPort() + (server.tls ? " (TLS)" : ""));
        Thread.currentThread().join();
    }
}
