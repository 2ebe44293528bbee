/*
 * Stand-in for the social network's REST server: its FQL (query language) part.
 *
 * Parses SELECT col,... FROM table [WHERE cond] [ORDER BY expr [ASC|DESC],...] [LIMIT n
 * [OFFSET m] | LIMIT m,n] and evaluates it against the state. Conditions: = != <> < > <= >=,
 * [NOT] IN (list) and IN (subquery), AND, OR, NOT, parentheses, functions strlen/lower/upper/
 * now, columns with paths (status.message). Keywords are case-insensitive; literals are
 * numbers or 'quoted' strings with \' and \\ escapes. It is lenient with two forms the program
 * builds wrongly: an IN list whose closing ")" is missing, and a quote that is never closed
 * (the string then ends at the next blank). A bare word that is no column but the caller's
 * session key or secret stands for the caller's uid (the program puts one there).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Fql {

    /** A query error, answered with error_code 601 (parse) or 602 (unknown column/table). */
    static final class FqlException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        FqlException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Only these tables can be queried here; any other name fails in query(), including tables the
     * real service has.
     */
    static final String[] TABLES = {"user", "friend", "photo", "photo_tag", "album", "group",
        "group_member", "event", "event_member"};

    private final Store store;
    private final String viewer;
    private final String sessionKey;
    private List<String> tokens;
    private int pos;

    Fql(Store store, String viewer, String sessionKey) {
        this.store = store;
        this.viewer = viewer;
        this.sessionKey = sessionKey;
    }

    /** Runs a query; the rows keep the selected columns in order. */
    Result run(String text) {
        tokens = tokenize(text);
        pos = 0;
        Query q = query();
        if (pos < tokens.size()) {
            throw new FqlException(601, "Parser error: unexpected '" + tokens.get(pos) + "' at position " + pos + ".");
        }
        return eval(q);
    }

    static final class Result {
        String table;
        List<String> columns = new ArrayList<String>();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    }

    // ---- syntax ----

    private static final class Query {
        List<String> columns = new ArrayList<String>();
        String table;
        Node where;
        List<Node> order = new ArrayList<Node>();
        List<Boolean> desc = new ArrayList<Boolean>();
        int limit = -1, offset = 0;
    }

    /** An expression node: op is col, lit, fn, cmp, in, and, or, not. */
    private static final class Node {
        String op, name;
        Object value;
        List<Node> args = new ArrayList<Node>();
        Query sub;
        boolean negate;
    }

    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder b = new StringBuilder("'");
                int j = i + 1;
                boolean closed = false;
                while (j < s.length()) {
                    char d = s.charAt(j);
                    if (d == '\\' && j + 1 < s.length()) {
                        b.append(s.charAt(j + 1));
                        j += 2;
                    } else if (d == c) {
                        closed = true;
                        j++;
                        break;
                    } else {
                        b.append(d);
                        j++;
                    }
                }
                if (!closed) {
                    // lenient: an unclosed quote ends at the next blank
                    int k = i + 1;
                    while (k < s.length() && !Character.isWhitespace(s.charAt(k)) && s.charAt(k) != ')') {
                        k++;
                    }
                    b.setLength(1);
                    b.append(s, i + 1, k);
                    j = k;
                }
                out.add(b.toString());
                i = j;
            } else if ("(),*".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else if ("=<>!".indexOf(c) >= 0) {
                int j = i + 1;
                if (j < s.length() && "=>".indexOf(s.charAt(j)) >= 0 && !(c == '=' )) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_.-#".indexOf(s.charAt(j)) >= 0)) {
                    j++;
                }
                if (j == i) {
                    throw new FqlException(601, "Parser error: unexpected '" + c + "'.");
                }
                out.add(s.substring(i, j));
                i = j;
            }
        }
        return out;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new FqlException(601, "Parser error: '" + word + "' expected, found '" + peek() + "'.");
        }
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new FqlException(601, "Parser error: unexpected end of query.");
        }
        return tokens.get(pos++);
    }

    private Query query() {
        Query q = new Query();
        expect("select");
        do {
            q.columns.add(next().toLowerCase());
        } while (accept(","));
        expect("from");
        q.table = next().toLowerCase();
        boolean known = false;
        for (String t : TABLES) {
            known |= t.equals(q.table);
        }
        if (!known) {
            // The real service answers an unknown table with error 603, not 602.
            throw new FqlException(602, "Unknown table: " + q.table);
        }
        if (accept("where")) {
            q.where = or();
        }
        if (accept("order")) {
            expect("by");
            do {
                q.order.add(operand());
                boolean d = false;
                if (accept("desc")) {
                    d = true;
                } else {
                    accept("asc");
                }
                q.desc.add(d);
            } while (accept(","));
        }
        if (accept("limit")) {
            q.limit = Integer.parseInt(next());
            if (accept(",")) {
                q.offset = q.limit;
                q.limit = Integer.parseInt(next());
            } else if (accept("offset")) {
                q.offset = Integer.parseInt(next());
            }
        }
        return q;
    }

    private Node or() {
        Node a = and();
        if (!peek().equalsIgnoreCase("or")) {
            return a;
        }
        Node n = node("or");
        n.args.add(a);
        while (accept("or")) {
            n.args.add(and());
        }
        return n;
    }

    private Node and() {
        Node a = condition();
        if (!peek().equalsIgnoreCase("and")) {
            return a;
        }
        Node n = node("and");
        n.args.add(a);
        while (accept("and")) {
            n.args.add(condition());
        }
        return n;
    }

    private Node condition() {
        if (accept("not")) {
            Node n = node("not");
            n.args.add(condition());
            return n;
        }
        if (peek().equals("(") && pos + 1 < tokens.size() && !tokens.get(pos + 1).equalsIgnoreCase("select")) {
            pos++;
            Node inner = or();
            expect(")");
            return inner;
        }
        Node left = operand();
        boolean negate = accept("not");
        if (accept("in")) {
            Node n = node("in");
            n.negate = negate;
            n.args.add(left);
            expect("(");
            if (peek().equalsIgnoreCase("select")) {
                n.sub = query();
                expect(")");
            } else {
                while (pos < tokens.size() && !peek().equals(")")) {
                    n.args.add(operand());
                    if (!accept(",")) {
                        break;
                    }
                }
                // lenient: the closing ")" may be missing at the end of the query
                if (!accept(")") && pos < tokens.size()) {
                    throw new FqlException(601, "Parser error: ')' expected, found '" + peek() + "'.");
                }
            }
            return n;
        }
        String op = peek();
        if (op.equals("=") || op.equals("!=") || op.equals("<>") || op.equals("<") || op.equals(">")
                || op.equals("<=") || op.equals(">=")) {
            pos++;
            Node n = node("cmp");
            n.name = op;
            n.args.add(left);
            n.args.add(operand());
            return n;
        }
        throw new FqlException(601, "Parser error: condition expected near '" + op + "'.");
    }

    private Node operand() {
        String t = next();
        if (t.startsWith("'")) {
            Node n = node("lit");
            n.value = t.substring(1);
            return n;
        }
        if (t.matches("-?[0-9]+")) {
            Node n = node("lit");
            n.value = t;
            return n;
        }
        if (accept("(")) {
            Node n = node("fn");
            n.name = t.toLowerCase();
            while (!peek().equals(")")) {
                n.args.add(operand());
                if (!accept(",")) {
                    break;
                }
            }
            expect(")");
            return n;
        }
        Node n = node("col");
        n.name = t;
        return n;
    }

    private static Node node(String op) {
        Node n = new Node();
        n.op = op;
        return n;
    }

    // ---- evaluation ----

    private Result eval(Query q) {
        List<Map<String, Object>> rows = rows(q.table);
        Map<String, Object> sample = sampleRow(q.table);
        for (String c : q.columns) {
            if (!sample.containsKey(c)) {
                throw new FqlException(602, c + " is not a member of the " + q.table + " table.");
            }
        }
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : rows) {
            if (q.where == null || truth(value(q.where, r, q.table))) {
                kept.add(r);
            }
        }
        if (!q.order.isEmpty()) {
            final Query fq = q;
            Collections.sort(kept, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (int i = 0; i < fq.order.size(); i++) {
                        int c = compareValues(value(fq.order.get(i), a, fq.table), value(fq.order.get(i), b, fq.table));
                        if (c != 0) {
                            return fq.desc.get(i) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        Result res = new Result();
        res.table = q.table;
        res.columns.addAll(q.columns);
        int end = q.limit < 0 ? kept.size() : Math.min(kept.size(), q.offset + q.limit);
        for (int i = Math.max(0, q.offset); i < end; i++) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (String c : q.columns) {
                out.put(c, kept.get(i).get(c));
            }
            res.rows.add(out);
        }
        return res;
    }

    private Object value(Node n, Map<String, Object> row, String table) {
        if (n.op.equals("lit")) {
            return n.value;
        }
        if (n.op.equals("col")) {
            String[] path = n.name.toLowerCase().split("\\.");
            if (!row.containsKey(path[0])) {
                if (sessionKey != null && n.name.equals(sessionKey)) {
                    return viewer;
                }
                if (n.name.equals(Store.sessionKey(viewer)) || n.name.equals(Store.secret(viewer))) {
                    return viewer;
                }
                throw new FqlException(602, n.name + " is not a member of the " + table + " table.");
            }
            Object v = row.get(path[0]);
            for (int i = 1; i < path.length; i++) {
                v = v instanceof Map ? ((Map<?, ?>) v).get(path[i]) : null;
            }
            return v;
        }
        if (n.op.equals("fn")) {
            Object a = n.args.isEmpty() ? null : value(n.args.get(0), row, table);
            String s = a == null ? "" : String.valueOf(a);
            if (n.name.equals("strlen")) {
                return String.valueOf(s.length());
            } else if (n.name.equals("lower")) {
                return s.toLowerCase();
            } else if (n.name.equals("upper")) {
                return s.toUpperCase();
            } else if (n.name.equals("now")) {
                return String.valueOf(Store.now());
            }
            // The real service answers an unknown function with error 605, not 601, and it also
            // has functions such as concat, substr, strpos and rand, which fail here.
            throw new FqlException(601, "Unknown function " + n.name + ".");
        }
        if (n.op.equals("cmp")) {
            int c = compareValues(value(n.args.get(0), row, table), value(n.args.get(1), row, table));
            String op = n.name;
            boolean r = op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
                    : op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
            return r;
        }
        if (n.op.equals("in")) {
            Object left = value(n.args.get(0), row, table);
            boolean found = false;
            if (n.sub != null) {
                Result sub = eval(n.sub);
                if (sub.columns.size() != 1) {
                    throw new FqlException(601, "A subquery selects one column.");
                }
                for (Map<String, Object> r : sub.rows) {
                    found |= compareValues(left, r.values().iterator().next()) == 0;
                }
            } else {
                for (int i = 1; i < n.args.size(); i++) {
                    found |= compareValues(left, value(n.args.get(i), row, table)) == 0;
                }
            }
            return found != n.negate;
        }
        if (n.op.equals("and")) {
            for (Node a : n.args) {
                if (!truth(value(a, row, table))) {
                    return false;
                }
            }
            return true;
        }
        if (n.op.equals("or")) {
            for (Node a : n.args) {
                if (truth(value(a, row, table))) {
                    return true;
                }
            }
            return false;
        }
        if (n.op.equals("not")) {
            return !truth(value(n.args.get(0), row, table));
        }
        throw new FqlException(601, "Parser error.");
    }

    private static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && !String.valueOf(v).equals("") && !String.valueOf(v).equals("0");
    }

    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String x = String.valueOf(a), y = String.valueOf(b);
        if (x.matches("-?[0-9]{1,18}") && y.matches("-?[0-9]{1,18}")) {
            return Long.compare(Long.parseLong(x), Long.parseLong(y));
        }
        return x.compareToIgnoreCase(y);
    }

    // ---- the tables ----

    /** The rows of a table, built from the state. */
    private List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Store s = store;
        if (table.equals("user")) {
            for (Store.User u : s.users.values()) {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("uid", u.uid);
                r.put("name", u.name);
                r.put("first_name", u.firstName());
                r.put("last_name", u.lastName());
                r.put("pic_square", s.picUrl(u.uid));
                r.put("pic", s.picUrl(u.uid));
                r.put("pic_small", s.picUrl(u.uid));
                r.put("pic_big", s.picUrl(u.uid));
                r.put("status", statusStruct(u));
                r.put("profile_update_time", String.valueOf(u.updated));
                r.put("sex", u.field("sex"));
                r.put("birthday", u.field("birthday"));
                r.put("relationship_status", u.field("relationship_status"));
                r.put("political", u.field("political"));
                rows.add(r);
            }
        } else if (table.equals("friend")) {
            for (Map.Entry<String, java.util.Set<String>> e : s.friends.entrySet()) {
                for (String other : e.getValue()) {
                    rows.add(row("uid1", e.getKey(), "uid2", other));
                }
            }
        } else if (table.equals("photo")) {
            for (Store.Photo p : s.photos.values()) {
                Map<String, Object> r = row("pid", p.pid, "aid", p.aid, "owner", p.owner);
                r.put("src", s.photoUrl(p.pid, 's'));
                r.put("src_big", s.photoUrl(p.pid, 'n'));
                r.put("src_small", s.photoUrl(p.pid, 't'));
                r.put("link", Store.photoLink(p.pid));
                r.put("caption", p.caption);
                r.put("created", String.valueOf(p.created));
                r.put("modified", String.valueOf(p.created));
                rows.add(r);
            }
        } else if (table.equals("photo_tag")) {
            for (Store.Photo p : s.photos.values()) {
                for (String t : p.tags) {
                    rows.add(row("pid", p.pid, "subject", t, "created", p.created));
                }
            }
        } else if (table.equals("album")) {
            for (Store.Album a : s.albums.values()) {
                Map<String, Object> r = row("aid", a.aid, "owner", a.owner, "cover_pid", s.coverPid(a));
                r.put("name", a.name);
                r.put("created", String.valueOf(a.created));
                r.put("modified", String.valueOf(a.modified));
                r.put("description", a.description);
                r.put("location", a.location);
                r.put("size", String.valueOf(s.albumSize(a.aid)));
                r.put("link", "http://m.facebook.com/album.php?aid=" + a.aid);
                rows.add(r);
            }
        } else if (table.equals("group")) {
            for (Store.Group g : s.groups.values()) {
                rows.add(row("gid", g.gid, "name", g.name, "description", g.description));
            }
        } else if (table.equals("group_member")) {
            for (Store.Group g : s.groups.values()) {
                for (String m : g.members) {
                    rows.add(row("gid", g.gid, "uid", m));
                }
            }
        } else if (table.equals("event")) {
            for (Store.Event e : s.events.values()) {
                Map<String, Object> r = row("eid", e.eid, "name", e.name, "event_type", e.type);
                r.put("start_time", String.valueOf(e.start));
                r.put("end_time", String.valueOf(e.end));
                r.put("creator", e.creator);
                r.put("location", e.location);
                r.put("description", e.description);
                rows.add(r);
            }
        } else if (table.equals("event_member")) {
            for (Store.Event e : s.events.values()) {
                for (Map.Entry<String, String> m : e.rsvp.entrySet()) {
                    rows.add(row("eid", e.eid, "uid", m.getKey(), "rsvp_status", m.getValue()));
                }
            }
        }
        return rows;
    }

    /** A row with every column of a table and empty values: what the column checks use. */
    private static Map<String, Object> sampleRow(String table) {
        String[] cols;
        if (table.equals("photo")) {
            cols = new String[] {"pid", "aid", "owner", "src", "src_big", "src_small", "link", "caption", "created", "modified"};
        } else if (table.equals("photo_tag")) {
            cols = new String[] {"pid", "subject", "created"};
        } else if (table.equals("album")) {
            cols = new String[] {"aid", "owner", "cover_pid", "name", "created", "modified", "description", "location", "size", "link"};
        } else if (table.equals("group")) {
            cols = new String[] {"gid", "name", "description"};
        } else if (table.equals("group_member")) {
            cols = new String[] {"gid", "uid"};
        } else if (table.equals("event")) {
            cols = new String[] {"eid", "name", "event_type", "start_time", "end_time", "creator", "location", "description"};
        } else if (table.equals("event_member")) {
            cols = new String[] {"eid", "uid", "rsvp_status"};
        } else if (table.equals("friend")) {
            cols = new String[] {"uid1", "uid2"};
        } else {
            cols = new String[] {"uid", "name", "first_name", "last_name", "pic_square", "pic", "pic_small", "pic_big",
                "status", "profile_update_time", "sex", "birthday", "relationship_status", "political"};
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (String c : cols) {
            r.put(c, "");
        }
        return r;
    }

    private Map<String, Object> statusStruct(Store.User u) {
        Map<String, Object> st = new LinkedHashMap<String, Object>();
        Store.Post p = store.status(u);
        st.put("message", p == null ? "" : p.message);
        st.put("time", p == null ? "" : String.valueOf(p.created));
        st.put("status_id", p == null ? "0" : String.valueOf(p.id));
        return st;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return r;
    }

    /** Writes the rows as children of the element that is open in x. */
    static void write(Xml x, Result r) {
        for (Map<String, Object> row : r.rows) {
            x.open(r.table);
            for (Map.Entry<String, Object> e : row.entrySet()) {
                writeValue(x, e.getKey(), e.getValue());
            }
            x.close();
        }
    }

    private static void writeValue(Xml x, String name, Object v) {
        if (v instanceof Map) {
            x.open(name);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                writeValue(x, String.valueOf(e.getKey()), e.getValue());
            }
            x.close();
        } else {
            x.leaf(name, v == null ? "" : v);
        }
    }
}
