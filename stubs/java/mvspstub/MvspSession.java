// Stand-in for the MultiValue database host (NOT the real server): one MVSP session, the protocol
// side of the stand-in (framing, escapes, raw blocks, client id exchange, commands, subroutines).
package mvspstub;

import static mvspstub.MvspData.AM;
import static mvspstub.MvspData.SB;
import static mvspstub.MvspData.VM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One client connection, served by its own thread. */
final class MvspSession implements Runnable {
    private static final String EOD = "[MVSP001]";
    private static final String SUB_NOT_FOUND = "ERROR: DOES NOT EXIST IN THE MASTER DICTIONARY OF THIS ACCOUNT";
    private static final String STREAM = "MVAPI.QUERY.STREAM";
    /** IAC SB NEW-ENVIRON SEND USERVAR "D3_CLIENTID" IAC SE: asks the client for its id. */
    private static final byte[] CLIENT_ID_REQUEST = {
        -1, -6, 39, 1, 3, 'D', '3', '_', 'C', 'L', 'I', 'E', 'N', 'T', 'I', 'D', -1, -16};
    /** Body of the client's answer after IAC SB: NEW-ENVIRON IS USERVAR "D3_CLIENTID" VALUE. */
    private static final byte[] CLIENT_ID_ANSWER = {
        39, 0, 3, 'D', '3', '_', 'C', 'L', 'I', 'E', 'N', 'T', 'I', 'D', 1};

    final int pib;
    private final MvspServer server;
    private final MvspData db;
    private final Socket socket;
    private final boolean tls;
    private InputStream in;
    private OutputStream out;

    private boolean presentedClientId;
    private MvspData.Account account;
    private List<String> selectList;
    private int selectPos;
    private final Map<Integer, Object[]> roots = new HashMap<>();   // handle -> {account, file, attribute}
    private int nextRoot = 1;
    /** Old values noted since TRANSACTION BEGIN; null while no transaction is open. */
    List<Object[]> undo;

    MvspSession(MvspServer server, MvspData db, Socket socket, boolean tls, int pib) {
        this.server = server;
        this.db = db;
        this.socket = socket;
        this.tls = tls;
        this.pib = pib;
        this.account = db.account("MVSP");
    }

    @Override
    public void run() {
        try {
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            if (!greet()) return;
            String msg;
            while ((msg = readMessage()) != null) {
                if (msg.isEmpty()) continue;
                boolean more;
                try {
                    more = command(msg);
                } catch (RuntimeException e) {      // malformed request: a number or a field missing
                    error(msg.split("[ " + AM + "]", 2)[0], "INVALID REQUEST", String.valueOf(e.getMessage()));
                    more = true;
                }
                if (!more) break;
            }
        } catch (IOException e) {
            // the client went away, or stop() closed the socket
        } finally {
            db.endSession(this);
            close();
            server.ended(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---------------------------------------------------------------- wire level

    /** Before the greeting: telnet client-id exchange, then the first empty message gets the greeting. */
    private boolean greet() throws IOException {
        int skipCr = 0;
        for (;;) {
            int b = in.read();
            if (b < 0) return false;
            if (b == 0xFF) {
                if (telnet() && tls) skipCr = 2;          // the TLS tail ends with CR CR
            } else if (b == '\r') {
                if (skipCr > 0) {
                    skipCr--;
                } else {
                    String env = "D3" + VM + "1";           // value 2 = 1: block transfers supported
                    // The version in this greeting is a fixed default unless the mvspstub.version
                    // system property is set, and the host always calls itself D3; a real D3
                    // server reports its own release.
                    reply("MVSP VERSION " + System.getProperty("mvspstub.version", "1.8.11.0") + AM + "CONNECTED TO PIB " + pib + " ON D3" + AM + env);
                    return true;
                }
            }
        }
    }

    /** One telnet sequence after IAC; true when it was the client-id answer. */
    private boolean telnet() throws IOException {
        int cmd = readByte();
        if (cmd >= 0xFB && cmd <= 0xFE) {                  // WILL, WONT, DO, DONT + option
            int opt = readByte();
            if (cmd == 0xFB && opt == 39) {
                out.write(CLIENT_ID_REQUEST);
                out.flush();
            }
            return false;
        }
        if (cmd != 0xFA) return false;
        ByteArrayOutputStream sub = new ByteArrayOutputStream();
        for (;;) {                                         // up to IAC SE
            int b = readByte();
            if (b == 0xFF) {
                int c = readByte();
                if (c == 0xF0) break;
                sub.write(b);
                if (c != 0xFF) sub.write(c);
            } else {
                sub.write(b);
            }
        }
        byte[] body = sub.toByteArray();
        int n = CLIENT_ID_ANSWER.length;
        if (body.length < n || !Arrays.equals(Arrays.copyOf(body, n), CLIENT_ID_ANSWER)) return false;
        presentedClientId = body.length > n;               // whatever id bytes came, if any
        return true;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    /** A message up to CR, with DLE LF / DLE CR / DLE DLE unescaped; null at end of input. */
    private String readMessage() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            int b = in.read();
            if (b < 0) return null;
            if (b == '\r') return sb.toString();
            if (b == 0x10) {
                int c = in.read();
                if (c < 0) return null;
                if (c == '\n' || c == '\r' || c == 0x10) {
                    sb.append((char) c);
                    continue;
                }
                sb.append((char) b);
                b = c;
                if (b == '\r') return sb.toString();
            }
            sb.append((char) b);
        }
    }

    /** A raw block of exactly n characters. */
    private String readRaw(int n) throws IOException {
        byte[] buf = in.readNBytes(n);
        if (buf.length != n) throw new EOFException();
        return new String(buf, StandardCharsets.ISO_8859_1);
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void frame(String tag, String payload) throws IOException {
        write(tag + "\n" + payload + "\n" + EOD);
        out.flush();
    }

    private void reply(String payload) throws IOException {
        if (payload.contains(EOD)) frame("[MVSP500]", payload.replace(EOD, "[MVSP@001]"));
        else frame("[MVSP000]", payload);
    }

    /** Error reply: attribute 3 is the message line, attribute 4 the detail. */
    private void error(String what, String message, String detail) throws IOException {
        frame("[MVSP999]", ("1" + AM + what + AM + message + AM + detail).replace(EOD, "[MVSP@001]"));
    }

    // ---------------------------------------------------------------- commands

    /** Runs one command; false ends the session. */
    private boolean command(String msg) throws IOException {
        int sp = msg.indexOf(' '), am = msg.indexOf(AM);
        int cut = sp < 0 ? am : am < 0 ? sp : Math.min(sp, am);
        String verb = cut < 0 ? msg : msg.substring(0, cut);
        String rest = cut < 0 ? "" : msg.substring(cut + 1);
        String[] f = MvspData.fields(rest);
        switch (verb) {
            case "LOGON" -> {
                if (db.checkUser(f[0], f.length > 1 ? f[1] : "")) reply("LOGON OK");
                else frame("[MVSP999]", "INVALID USERNAME OR PASSWORD" + AM + f[0]);
            }
            case "LOGTO", "LOGTODIFF" -> {
                MvspData.Account a = db.enabledAccount(f[0]);
                if (a != null) account = a;
                reply(account.name);
            }
            case "EXECUTE" -> reply(String.join(AM, execute(f[0])));
            case "AQLQUERY" -> {
                List<String> r = execute(f.length > 2 ? MvspData.join(f, 2, f.length, AM) : "");
                reply(String.join(AM, r.subList(1, r.size())));
            }
            case "CALL", "CALLC" -> call(f[0], f);
            case "CALLB" -> callBlock(rest);
            case "FILE" -> reply(file(f));
            case "FILEB" -> {
                int n = Integer.parseInt(rest.trim());
                reply("RS " + n);
                String block = readRaw(n);
                reply("RC " + n);
                reply(file(MvspData.fields(block)));
            }
            case "CLEARSELECT" -> {
                selectList = null;
                reply("0");
            }
            case "ROOT" -> root(f);
            case "KEY" -> key(f);
            case "CLOSEROOT" -> {
                roots.remove(Integer.valueOf(rest.trim()));
                reply("0");
            }
            case "TRANSACTION" -> transaction(rest.trim());
            case "PING" -> reply("PONG");
            case "EXIT" -> { return false; }
            default -> error(verb, "UNKNOWN MVSP COMMAND", verb);
        }
        return true;
    }

    /** EXECUTE: returning, then the capture lines. */
    private List<String> execute(String cmd) {
        List<String> t = MvspData.tokens(cmd);
        String verb = t.isEmpty() ? "" : t.get(0);
        List<String> r = new ArrayList<>();
        // This stub understands only LIST, WHO, TIME and MVSP-LIST, with LIST limited to names,
        // WITH and BY clauses. D3 itself runs any TCL command sent by EXECUTE and returns that
        // command's captured output.
        switch (verb) {
            case "LIST" -> {
                try {
                    MvspData.Query q = new MvspData.Query(t.size() > 1 ? t.get(1) : null);
                    MvspData.clauses(q, t, 2);
                    List<String[]> rows = db.run(account, q);
                    r.add(String.valueOf(rows.size()));
                    for (String[] row : rows) r.add(String.join(" ", row));
                } catch (MvspData.QueryError e) {
                    String m = e.noFile ? "FILE " + e.getMessage() + " NOT FOUND" : e.getMessage();
                    r.add(m);
                    r.add(m);
                }
            }
            case "WHO" -> { r.add(""); r.add(pib + " " + account.name); }
            case "TIME" -> {
                r.add("");
                r.add(new SimpleDateFormat("HH:mm:ss dd MMM yyyy", Locale.ENGLISH).format(new Date()));
            }
            default -> {
                if (verb.equals("MVSP-LIST") && db.hasItem(account, "MD", "MVSP-LIST")) {
                    r.add("");
                    r.add(String.valueOf(pib));
                    r.add(presentedClientId ? "1" : "0");
                } else {
                    r.add("VERB NOT FOUND: " + verb);
                    r.add("VERB NOT FOUND: " + verb);
                }
            }
        }
        return r;
    }

    /** CALL / CALLC: string form "sub AM args…" or list form "sub VM n" followed by n messages. */
    private void call(String head, String[] f) throws IOException {
        int vm = head.indexOf(VM);
        if (vm < 0) {
            callString(head, List.of(f).subList(1, f.length));
            return;
        }
        int n = Integer.parseInt(head.substring(vm + 1).trim());
        List<String> args = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String a = readMessage();
            if (a == null) throw new EOFException();
            args.add(a);
        }
        callList(head.substring(0, vm), args);
    }

    /** CALLB: "sub [VM n]", then per argument "k length", RS, raw block, RC. */
    private void callBlock(String head) throws IOException {
        int vm = head.indexOf(VM);
        int n = vm < 0 ? 1 : Integer.parseInt(head.substring(vm + 1).trim());
        List<String> args = new ArrayList<>();
        for (int k = 1; k <= n; k++) {
            String m = readMessage();
            if (m == null) throw new EOFException();
            String[] p = m.trim().split(" +");
            int len = Integer.parseInt(p[p.length - 1]);
            if (len > 0) {
                reply("RS " + len);
                args.add(readRaw(len));
                reply("RC " + len);
            } else {
                args.add("");
            }
        }
        if (vm < 0) callString(head.trim(), List.of(MvspData.fields(args.get(0))));
        else callList(head.substring(0, vm), args);
    }

    private void callString(String sub, List<String> args) throws IOException {
        if (sub.equals(STREAM)) {
            stream(String.join(AM, args));
            return;
        }
        List<String> out = subroutine(sub, args);
        if (out == null) error(sub, SUB_NOT_FOUND, sub);
        else reply("0" + AM + sub + AM + String.join(AM, out));
    }

    private void callList(String sub, List<String> args) throws IOException {
        List<String> out = subroutine(sub, args);
        if (out == null) {
            error(sub, SUB_NOT_FOUND, sub);
            return;
        }
        reply("0");
        for (int i = 0; i < args.size(); i++) reply(i < out.size() ? out.get(i) : "");
    }

    /** The arguments after the call, or null for a subroutine the stand-in does not have. */
    private List<String> subroutine(String sub, List<String> args) {
        // Only these subroutine names are built into this stub. On D3, a CALL runs whatever
        // cataloged BASIC subroutine the account holds, so any other name fails here even if a
        // real account has it.
        switch (sub) {
            case "hello": {
                List<String> out = new ArrayList<>();
                for (String a : args) out.add("Hello " + a);
                return out;
            }
            case "MVSP.ACCOUNT.MAINT.SUB":
                return db.accountMaint(String.join(AM, args));
            case "MVAPI.QUERY":
            case STREAM: {
                String[] q = MvspData.fields(String.join(AM, args));
                try {
                    List<String[]> rows = db.run(account, apiQuery(q));
                    List<String> lines = new ArrayList<>();
                    for (String[] row : rows) lines.add(String.join(AM, row));
                    List<String> names = MvspData.tokens(q.length > 4 ? q[4] : "");
                    String cols = names.isEmpty() ? "ID" : String.join(VM, names);
                    return List.of(String.valueOf(rows.size()) + AM + cols + AM + String.join(SB, lines));
                } catch (MvspData.QueryError e) {
                    return List.of(queryError(e));
                }
            }
            default:
                return null;
        }
    }

    /** QUERY AM file AM selection AM sort AM projection AM options … AM keywords. */
    private static MvspData.Query apiQuery(String[] q) throws MvspData.QueryError {
        MvspData.Query query = new MvspData.Query(q.length > 1 ? q[1] : null);
        for (int i = 2; i <= 4 && i < q.length; i++) MvspData.clauses(query, MvspData.tokens(q[i]), 0);
        return query;
    }

    private static String queryError(MvspData.QueryError e) {
        return e.noFile ? "ERROR: UNABLE TO OPEN" + AM + e.getMessage() : "ERROR: " + e.getMessage();
    }

    /** MVAPI.QUERY.STREAM: start reply, one frame a row, "0", then a closing reply. */
    private void stream(String argument) throws IOException {
        List<String[]> rows;
        try {
            rows = db.run(account, apiQuery(MvspData.fields(argument)));
        } catch (MvspData.QueryError e) {
            reply("0" + AM + STREAM + AM + queryError(e));
            return;
        }
        reply("[MVAPI_STREAM_START]");
        for (String[] row : rows) {
            String data = String.join(AM, row);
            String size = String.valueOf(data.length());
            write(size.length() + size + data);
        }
        write("0");
        reply("0" + AM + STREAM + AM + rows.size());
    }

    /** FILE op AM file AM id …; READNEXT and SELECT work on the session's select list. */
    private String file(String[] f) {
        switch (f[0]) {
            case "READNEXT":
                if (selectList != null && selectPos < selectList.size()) return "0" + AM + selectList.get(selectPos++);
                selectList = null;
                return "1" + AM + "END OF LIST";
            case "SELECT": {
                String name = f.length > 1 ? f[1] : "";
                List<String> ids = db.ids(account, name);
                if (ids == null) return "201" + AM + "FILE " + name + " NOT FOUND IN ACCOUNT " + account.name;
                selectList = ids;
                selectPos = 0;
                return "0" + AM + ids.size();
            }
            default:
                return db.fileOp(this, account, f);
        }
    }

    /** ROOT file AM index (a dictionary name) -> 0 AM handle. */
    private void root(String[] f) throws IOException {
        String file = f[0], index = f.length > 1 ? f[1] : "";
        int n = db.indexAttr(account, file, index);
        if (n < 0) {
            reply("1" + AM + "INDEX " + index + " NOT FOUND ON FILE " + file);
            return;
        }
        roots.put(nextRoot, new Object[] {account, file, n});
        reply("0" + AM + nextRoot++);
    }

    /** KEY handle AM op AM key AM id, op c (at or after key), n (next), p (previous). */
    private void key(String[] f) throws IOException {
        Object[] r = null;
        try {
            r = roots.get(Integer.valueOf(f[0].trim()));
        } catch (NumberFormatException e) {
            // reported below
        }
        if (r == null || f.length < 3) {
            reply("1" + AM + "NO SUCH ROOT " + f[0]);
            return;
        }
        String op = f[1], key = f[2], id = f.length > 3 ? MvspData.join(f, 3, f.length, AM) : "";
        List<String[]> entries = db.indexEntries((MvspData.Account) r[0], (String) r[1], (Integer) r[2]);
        String[] at = {key, id}, found = null;
        for (String[] e : entries) {
            if (op.equals("c") && MvspData.cmpVal(e[0], key) >= 0 || op.equals("n") && MvspData.cmpEntry(e, at) > 0) {
                found = e;
                break;
            }
            if (op.equals("p") && MvspData.cmpEntry(e, at) < 0) found = e;
        }
        if (found == null) reply("1" + AM + (op.matches("[cnp]") ? "END OF INDEX" : "INVALID KEY OPERATION " + op));
        else reply("0" + AM + found[0] + AM + found[1]);
    }

    private void transaction(String op) throws IOException {
        switch (op) {
            case "BEGIN" -> {
                if (undo == null) undo = new ArrayList<>();
                reply("0");
            }
            case "COMMIT", "ROLLBACK" -> {
                if (undo == null) {
                    error("TRANSACTION", "NO TRANSACTION IS OPEN", op);
                    return;
                }
                if (op.equals("ROLLBACK")) db.rollback(undo);
                undo = null;
                reply("0");
            }
            case "STATUS" -> reply(undo == null ? "0" : "1");
            default -> error("TRANSACTION", "UNKNOWN TRANSACTION OPERATION", op);
        }
    }
}
