// Stand-in for the MultiValue database host (NOT the real server): in-memory accounts, files,
// items, dictionaries, item locks and the LIST-style selection used by the MVSP stand-in.
package mvspstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Data of one stand-in server instance, shared by all its sessions; every access is synchronized. */
final class MvspData {
    static final String AM = "\u00fe", VM = "\u00fd", SVM = "\u00fc", SB = "\u00fb";

    /** One account: its name, its MVSP-enabled flag and its files (a dictionary is file "DICT name"). */
    static final class Account {
        final String name;
        boolean enabled;
        final Map<String, TreeMap<String, String>> files = new HashMap<>();
        Account(String name, boolean enabled) { this.name = name; this.enabled = enabled; }
    }

    /** A selection/sort/projection over one file. */
    static final class Query {
        final String file;
        final List<String> names = new ArrayList<>();
        final List<String[]> withs = new ArrayList<>();   // {name, op, value}
        final List<String[]> bys = new ArrayList<>();     // {name, "BY" | "BY-DSND"}
        Query(String file) { this.file = file; }
    }

    /** A query that cannot run; noFile marks an unknown file. */
    static final class QueryError extends Exception {
        final boolean noFile;
        private static final long serialVersionUID = 1L;
        QueryError(String msg, boolean noFile) { super(msg); this.noFile = noFile; }
    }

    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // key: upper-case name
    private final Map<String, MvspSession> locks = new HashMap<>();

    // ---------------------------------------------------------------- ordering of ids and values

    private static int rank(String s) {
        return s.isEmpty() ? 0 : s.matches("-?\\d+(\\.\\d+)?") ? 1 : 2;
    }

    /** Value order: empty first, then numbers by value, then other text. */
    static int cmpVal(String a, String b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        return ra == 1 ? new BigDecimal(a).compareTo(new BigDecimal(b)) : a.compareTo(b);
    }

    /** Item-id order: value order, ties broken by the text so distinct ids never collide. */
    static final Comparator<String> ID_ORDER = (a, b) -> {
        int c = cmpVal(a, b);
        return c != 0 ? c : a.compareTo(b);
    };

    static String[] fields(String s) { return s.split(AM, -1); }

    static String join(String[] f, int from, int to, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(i > from ? sep : "").append(f[i]);
        return sb.toString();
    }

    /** Attribute n of a record (1-based); 0 is the item-id. */
    static String attr(String id, String rec, int n) {
        if (n == 0) return id;
        String[] f = fields(rec);
        return n > 0 && n <= f.length ? f[n - 1] : "";
    }

    // ---------------------------------------------------------------- seed

    /** Loads the seed resource (format documented in seed.txt itself). */
    static MvspData load() throws IOException {
        MvspData d = new MvspData();
        try (InputStream in = MvspServer.class.getResourceAsStream("seed.txt")) {
            if (in == null) throw new IOException("seed.txt not found next to mvspstub.MvspServer");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int no = 0;
            while ((line = r.readLine()) != null) {
                no++;
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", 5);
                switch (f[0]) {
                    case "user" -> d.users.put(f[1], f.length > 2 ? f[2] : "");
                    case "account" -> d.accounts.put(f[1].toUpperCase(), new Account(f[1], f.length > 2 && f[2].equals("enabled")));
                    case "file" -> d.newFile(d.seedAccount(f[1], no), f[2]);
                    case "item" -> d.newFile(d.seedAccount(f[1], no), f[2]).put(f[3],
                            f[4].replace("^", AM).replace("]", VM).replace("\\", SVM));
                    default -> throw new IOException("seed.txt line " + no + ": unknown kind " + f[0]);
                }
            }
        }
        return d;
    }

    private Account seedAccount(String name, int line) throws IOException {
        Account a = accounts.get(name.toUpperCase());
        if (a == null) throw new IOException("seed.txt line " + line + ": account " + name + " not declared");
        return a;
    }

    private TreeMap<String, String> newFile(Account a, String name) {
        return a.files.computeIfAbsent(name, k -> new TreeMap<>(ID_ORDER));
    }

    // ---------------------------------------------------------------- users and accounts

    synchronized boolean checkUser(String user, String password) {
        String pw = users.get(user);
        return pw != null && pw.equals(password);
    }

    synchronized Account account(String name) { return accounts.get(name.toUpperCase()); }

    /** The account a LOGTO may enter, or null when unknown or not MVSP-enabled. */
    synchronized Account enabledAccount(String name) {
        Account a = accounts.get(name.toUpperCase());
        return a != null && a.enabled ? a : null;
    }

    /** MVSP.ACCOUNT.MAINT.SUB: GETENABLEDACCOUNTS, ENABLE account, DISABLE account. */
    synchronized List<String> accountMaint(String argument) {
        String[] f = fields(argument);
        String acct = f.length > 1 ? f[1] : "";
        switch (f[0]) {
            case "GETENABLEDACCOUNTS": {
                List<String> names = new ArrayList<>();
                for (Account a : accounts.values()) if (a.enabled) names.add(a.name);
                return List.of("0", String.join(VM, names));
            }
            case "ENABLE":
            case "DISABLE": {
                Account a = accounts.get(acct.toUpperCase());
                boolean enable = f[0].equals("ENABLE");
                if (a == null) return List.of("4", acct);
                if (a.enabled == enable) return List.of("5", acct);
                a.enabled = enable;
                return List.of("0", acct);
            }
            default:
                return List.of("1", f[0]);
        }
    }

    // ---------------------------------------------------------------- file access and locks

    synchronized List<String> ids(Account a, String file) {
        TreeMap<String, String> items = a.files.get(file);
        return items == null ? null : new ArrayList<>(items.keySet());
    }

    synchronized boolean hasItem(Account a, String file, String id) {
        TreeMap<String, String> items = a.files.get(file);
        return items != null && items.containsKey(id);
    }

    /** One FILE operation; f is op AM file AM id …; the answer is code AM data-or-message. */
    synchronized String fileOp(MvspSession s, Account a, String[] f) {
        String op = f[0], file = f.length > 1 ? f[1] : "", id = f.length > 2 ? f[2] : "";
        TreeMap<String, String> items = a.files.get(file);
        if (items == null) return "201" + AM + "FILE " + file + " NOT FOUND IN ACCOUNT " + a.name;
        String key = a.name + '\u0000' + file + '\u0000' + id;
        MvspSession owner = locks.get(key);
        boolean takesLock = op.endsWith("U");
        boolean dropsLock = op.equals("WRITE") || op.equals("WRITEV") || op.equals("DELETE") || op.equals("RELEASE");
        boolean needsLock = takesLock || (dropsLock && !op.equals("RELEASE"));
        if (needsLock && owner != null && owner != s) {
            return "235" + AM + "ITEM " + id + " IN " + file + " IS LOCKED BY PIB " + owner.pib;
        }
        String rec = items.get(id), answer;
        try {
            switch (op) {
                case "READ", "READU" -> answer = rec == null ? missing(file, id) : "0" + AM + rec;
                case "READV", "READVU" -> answer = rec == null ? missing(file, id)
                        : "0" + AM + attr(id, rec, Integer.parseInt(f[3].trim()));
                case "WRITE", "WRITEU" -> {
                    put(s, items, id, f.length > 3 ? join(f, 3, f.length, AM) : "");
                    answer = "0" + AM;
                }
                case "WRITEV", "WRITEVU" -> {
                    if (f.length < 5) return "1" + AM + "WRITEV NEEDS ID, VALUE AND ATTRIBUTE";
                    int n = Integer.parseInt(f[f.length - 1].trim());
                    if (n < 1) return "1" + AM + "INVALID ATTRIBUTE NUMBER " + n;
                    List<String> parts = new ArrayList<>(List.of(fields(rec == null ? "" : rec)));
                    while (parts.size() < n) parts.add("");
                    parts.set(n - 1, join(f, 3, f.length - 1, AM));
                    put(s, items, id, String.join(AM, parts));
                    answer = "0" + AM;
                }
                case "DELETE" -> {
                    if (rec != null) put(s, items, id, null);
                    answer = rec == null ? missing(file, id) : "0" + AM;
                }
                case "RELEASE", "CACHERELEASE" -> answer = "0" + AM;
                default -> { return "1" + AM + "UNKNOWN FILE OPERATION " + op; }
            }
        } catch (RuntimeException e) {   // bad attribute number or missing field
            return "1" + AM + "INVALID FILE REQUEST " + op + ": " + e.getMessage();
        }
        if (takesLock) locks.put(key, s);
        else if (dropsLock && owner == s) locks.remove(key);
        return answer;
    }

    private static String missing(String file, String id) {
        return "202" + AM + "ITEM " + id + " NOT ON FILE " + file;
    }

    /** Writes (or deletes, value null) one item, noting the old value when a transaction is open. */
    private void put(MvspSession s, TreeMap<String, String> items, String id, String value) {
        if (s.undo != null) s.undo.add(new Object[] {items, id, items.get(id)});
        if (value == null) items.remove(id); else items.put(id, value);
    }

    /** Undoes the noted writes and deletes, newest first. */
    @SuppressWarnings("unchecked")
    synchronized void rollback(List<Object[]> undo) {
        for (int i = undo.size() - 1; i >= 0; i--) {
            Object[] u = undo.get(i);
            TreeMap<String, String> items = (TreeMap<String, String>) u[0];
            if (u[2] == null) items.remove(u[1]); else items.put((String) u[1], (String) u[2]);
        }
    }

    synchronized void endSession(MvspSession s) { locks.values().removeIf(o -> o == s); }

    // ---------------------------------------------------------------- dictionary, index, query

    /** Attribute number of a dictionary name of the file, or -1 when it has none. */
    private static int attrOf(Account a, String file, String name) {
        TreeMap<String, String> dict = a.files.get("DICT " + file);
        String d = dict == null ? null : dict.get(name);
        if (d == null) return -1;
        try {
            return Integer.parseInt(attr(name, d, 2).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Attribute of an index (a dictionary name), or -1 when the file or the name is unknown. */
    synchronized int indexAttr(Account a, String file, String index) {
        return a.files.containsKey(file) ? attrOf(a, file, index) : -1;
    }

    /** Index entries {key, id}, sorted by key value then item-id. */
    synchronized List<String[]> indexEntries(Account a, String file, int n) {
        List<String[]> out = new ArrayList<>();
        TreeMap<String, String> items = a.files.get(file);
        if (items != null) items.forEach((id, rec) -> out.add(new String[] {attr(id, rec, n), id}));
        out.sort(MvspData::cmpEntry);
        return out;
    }

    static int cmpEntry(String[] x, String[] y) {
        int c = cmpVal(x[0], y[0]);
        return c != 0 ? c : ID_ORDER.compare(x[1], y[1]);
    }

    /** Splits on blanks; a "…" or '…' token keeps its opening quote as a marker. */
    static List<String> tokens(String s) {
        List<String> t = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == ' ') { i++; continue; }
            int j;
            if (c == '"' || c == '\'') {
                j = s.indexOf(c, i + 1);
                if (j < 0) j = n;
                t.add(s.substring(i, j));
                i = j + 1;
            } else {
                j = s.indexOf(' ', i);
                if (j < 0) j = n;
                t.add(s.substring(i, j));
                i = j;
            }
        }
        return t;
    }

    private static boolean quoted(String tok) { return tok.startsWith("\"") || tok.startsWith("'"); }

    /** Reads names, WITH name op value [AND [WITH] …], BY name, BY-DSND name; stops at "(options". */
    static void clauses(Query q, List<String> t, int from) throws QueryError {
        int i = from;
        while (i < t.size()) {
            String w = t.get(i++);
            if (quoted(w)) throw new QueryError("UNEXPECTED VALUE " + w.substring(1), false);
            if (w.startsWith("(")) return;
            if (w.equals("WITH") || w.equals("AND")) {
                if (w.equals("AND") && i < t.size() && t.get(i).equals("WITH")) i++;
                if (i + 3 > t.size()) throw new QueryError("INCOMPLETE " + w + " CLAUSE", false);
                String name = t.get(i), op = t.get(i + 1), value = t.get(i + 2);
                if (!List.of("=", "#", "<", ">", "<=", ">=").contains(op)) throw new QueryError("INVALID OPERATOR " + op, false);
                q.withs.add(new String[] {name, op, quoted(value) ? value.substring(1) : value});
                i += 3;
            } else if (w.equals("BY") || w.equals("BY-DSND")) {
                if (i >= t.size()) throw new QueryError(w + " NEEDS A NAME", false);
                q.bys.add(new String[] {t.get(i++), w});
            } else {
                q.names.add(w);
            }
        }
    }

    private static boolean matches(String v, String op, String value) {
        boolean prefix = value.endsWith("]");
        String want = prefix ? value.substring(0, value.length() - 1) : value;
        boolean equal = prefix ? v.startsWith(want) : cmpVal(v, want) == 0;
        int c = cmpVal(v, want);
        return switch (op) {
            case "=" -> equal;
            case "#" -> !equal;
            case "<" -> c < 0;
            case ">" -> c > 0;
            case "<=" -> c <= 0;
            default -> c >= 0;
        };
    }

    private static int need(Account a, String file, String name) throws QueryError {
        int n = attrOf(a, file, name);
        if (n < 0) throw new QueryError("NAME " + name + " NOT IN DICTIONARY OF " + file, false);
        return n;
    }

    /** Runs a query in an account: one row a selected item, its projected values (or its id). */
    synchronized List<String[]> run(Account a, Query q) throws QueryError {
        TreeMap<String, String> items = q.file == null ? null : a.files.get(q.file);
        if (items == null) throw new QueryError(q.file == null ? "FILE NAME MISSING" : q.file, true);
        int[] with = new int[q.withs.size()], by = new int[q.bys.size()], proj = new int[q.names.size()];
        for (int i = 0; i < with.length; i++) with[i] = need(a, q.file, q.withs.get(i)[0]);
        for (int i = 0; i < by.length; i++) by[i] = need(a, q.file, q.bys.get(i)[0]);
        for (int i = 0; i < proj.length; i++) proj[i] = need(a, q.file, q.names.get(i));
        List<String[]> sel = new ArrayList<>();   // {id, record}
        items: for (Map.Entry<String, String> e : items.entrySet()) {
            for (int i = 0; i < with.length; i++) {
                String[] w = q.withs.get(i);
                if (!matches(attr(e.getKey(), e.getValue(), with[i]), w[1], w[2])) continue items;
            }
            sel.add(new String[] {e.getKey(), e.getValue()});
        }
        sel.sort((x, y) -> {                      // stable: ties keep item-id order
            for (int i = 0; i < by.length; i++) {
                int c = cmpVal(attr(x[0], x[1], by[i]), attr(y[0], y[1], by[i]));
                if (c != 0) return q.bys.get(i)[1].equals("BY-DSND") ? -c : c;
            }
            return 0;
        });
        List<String[]> rows = new ArrayList<>();
        for (String[] it : sel) {
            String[] row = new String[Math.max(1, proj.length)];
            if (proj.length == 0) row[0] = it[0];
            for (int i = 0; i < proj.length; i++) row[i] = attr(it[0], it[1], proj[i]);
            rows.add(row);
        }
        return rows;
    }
}
