/*
 * Stand-in for the social network's REST server (restserver.php), which can't be had here.
 *
 * A small working replacement on the JDK's own com.sun.net.httpserver: it keeps its state in
 * memory (Store, seeded from stubs/standin-data.txt), answers every API method the program
 * sends (Methods, Fql) with its real effect, and serves the other URLs the program opens: the
 * images whose URLs its answers carry, the usage report GET, the upgrade check, and plain
 * pages for the browser links. The program reaches it through a hosts file (stubs/hosts, given
 * as -Djdk.net.hosts.file=) that maps the API, video, mobile-site, upgrade and image host
 * names to 127.0.0.1; it listens there on port 80 and on 443 with TLS (key store
 * stubs/standin-server.p12; the program's JVM trusts it with
 * -Djavax.net.ssl.trustStore=stubs/standin-trust.p12).
 *
 * Start alone (after mvn -q compile):
 *   java -cp target/classes standin.RestServer [--data FILE] [--http-port N] [--https-port N]
 *        [--keystore FILE] [--bind ADDR] [--upgrade]
 * It prints one line per request. Tests start it in-process with start(...), read the state
 * with state() and stop it with stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RestServer {

    /** The boundary the program's multipart requests use; a Content-Type without one gets it. */
    static final String BOUNDARY = "SoMeTeXtWeWiLlNeVeRsEe";
    static final String KEYSTORE_PASSWORD = "standin";

    private final Store store;
    private final Methods methods;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean upgradeAvailable;
    private volatile String upgradeScheme = "https";
    private volatile PrintStream log = System.out;

    private RestServer(Store store, String bind, int httpPort, int httpsPort, File keyStore) throws IOException {
        this.store = store;
        this.methods = new Methods(store);
        this.upgradeAvailable = "yes".equals(store.settings.get("upgrade"));
        HttpHandler h = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http = httpPort < 0 ? null : HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        https = httpsPort < 0 ? null : HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
        if (https != null) {
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        }
        for (HttpServer s : new HttpServer[] {http, https}) {
            if (s != null) {
                s.createContext("/", h);
                s.setExecutor(pool);
                s.start();
            }
        }
    }

    /**
     * Starts the server on 127.0.0.1 with the given ports (0 = any free port, -1 = none) and data
     * file; the key store is standin-server.p12 beside the data file.
     */
    public static RestServer start(int httpPort, int httpsPort, File data) throws IOException {
        return start("127.0.0.1", httpPort, httpsPort, data, new File(data.getAbsoluteFile().getParentFile(), "standin-server.p12"));
    }

    public static RestServer start(String bind, int httpPort, int httpsPort, File data, File keyStore) throws IOException {
        return new RestServer(Store.load(data), bind, httpPort, httpsPort, keyStore);
    }

    public void stop() {
        for (HttpServer s : new HttpServer[] {http, https}) {
            if (s != null) {
                s.stop(0);
            }
        }
        pool.shutdownNow();
    }

    /** The state, for reading in tests (lock it, or use its synchronized read methods). */
    public Store state() {
        return store;
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** Whether the upgrade check answers with a 302 to a .jad (an upgrade) or with 200 (none). */
    public void setUpgradeAvailable(boolean available) {
        upgradeAvailable = available;
    }

    /** The scheme of the .jad location that the upgrade check redirects to (https, or http). */
    public void setUpgradeScheme(String scheme) {
        upgradeScheme = scheme;
    }

    /** The API methods called so far, in order (e.g. "facebook.stream.get"). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /**
     * Calls an API method in-process, as a request would: call("method", "facebook.wall.post",
     * "session_key", Store.sessionKey("1002"), "to", "1001", "body", "Hi"). Returns the XML.
     */
    public String call(String... keyValues) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        calls.add(p.get("method") == null ? "" : p.get("method"));
        return new String(methods.call(p, null), StandardCharsets.UTF_8);
    }

    /** Where the one line per request goes; null for none. */
    public void setLog(PrintStream out) {
        log = out;
    }

    private static SSLContext sslContext(File keyStore) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store " + keyStore + ": " + e, e);
        }
    }

    // ---- requests ----

    private void serve(HttpExchange ex) throws IOException {
        String note = "";
        int code = 500;
        byte[] body = new byte[0];
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = urlParams(query);
            if (path.equals("/restserver.php")) {
                Map<String, String> p = new LinkedHashMap<String, String>(q);
                Methods.Upload file = readBody(ex, p);
                String method = p.get("method") == null ? "" : p.get("method");
                calls.add(method);
                body = methods.call(p, file);
                code = 200;
                String answer = new String(body, 0, Math.min(body.length, 400), StandardCharsets.UTF_8);
                int err = answer.indexOf("<error_code>");
                note = method + (methods.lastViewer().length() > 0 ? " uid=" + methods.lastViewer() : "")
                        + (file != null ? " file=" + file.fileName + "(" + file.data.length + " bytes)" : "")
                        + (err >= 0 ? " error " + answer.substring(err + 12, answer.indexOf('<', err + 12)) : "");
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            } else if (path.endsWith(".jad")) {
                code = 200;
                body = ("MIDlet-Name: Upgrade stand-in\nMIDlet-Version: 9.9.9\nMIDlet-Vendor: Stand-in\n"
                        + "MIDlet-Jar-URL: https://" + hostOf(ex) + path.substring(0, path.length() - 4) + ".jar\nMIDlet-Jar-Size: 0\n")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/vnd.sun.j2me.app-descriptor");
            } else if (q.containsKey("plf") && q.containsKey("type")) {
                // the upgrade check: 302 to a .jad means an upgrade, 200 means none
                if (upgradeAvailable) {
                    code = 302;
                    ex.getResponseHeaders().set("Location", upgradeScheme + "://" + hostOf(ex) + path + "/" + q.get("type") + ".jad");
                    note = "upgrade check: upgrade available";
                } else {
                    code = 200;
                    note = "upgrade check: no upgrade";
                }
            } else if (q.containsKey("dataReceived") || q.containsKey("dataSent")) {
                Store.Report r = new Store.Report();
                r.time = Store.now();
                r.params = q;
                synchronized (store) {
                    store.reports.add(r);
                }
                code = 200;
                body = "OK".getBytes(StandardCharsets.UTF_8);
                note = "usage report " + q;
            } else if (path.equals("/auth.php") && q.containsKey("url")) {
                code = 302;
                ex.getResponseHeaders().set("Location", q.get("url"));
            } else {
                body = store.image(path);
                if (body != null) {
                    code = 200;
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                } else if (path.endsWith(".php")) {
                    code = 200;
                    body = page(path, q);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                } else {
                    code = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            body = new byte[0];
        }
        // an exact Content-Length (-1: none and no body); never chunked
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        PrintStream l = log;
        if (l != null) {
            l.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + ex.getRequestMethod() + " "
                    + hostOf(ex) + ex.getRequestURI().getPath() + " " + (note.length() > 0 ? note + " " : "")
                    + "-> " + code + " (" + body.length + " bytes)");
        }
    }

    private static String hostOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = ex.getRequestURI().getHost();
        }
        if (h == null) {
            return "";
        }
        return h.endsWith(":80") || h.endsWith(":443") ? h.substring(0, h.lastIndexOf(':')) : h;
    }

    private byte[] page(String path, Map<String, String> q) {
        String title = path.substring(1);
        if (q.containsKey("id")) {
            title += ": " + store.name(q.get("id"));
        }
        return ("<html><head><title>" + title + "</title></head><body><p>Stand-in page " + path
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the body into p (multipart or URL-encoded); returns the file part, if any. */
    private static Methods.Upload readBody(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            type = "";
        }
        if (type.toLowerCase().startsWith("multipart/") || startsWith(body, ("--" + BOUNDARY).getBytes(StandardCharsets.ISO_8859_1))) {
            String boundary = BOUNDARY;
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            }
            return Multipart.parse(body, boundary, p);
        }
        p.putAll(urlParams(new String(body, StandardCharsets.ISO_8859_1)));
        return null;
    }

    private static boolean startsWith(byte[] a, byte[] prefix) {
        if (a.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (a[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // a body cut short: keep what came
        }
        return out.toByteArray();
    }

    static Map<String, String> urlParams(String query) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return m;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), text(URLDecoder.decode(v, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1)));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /**
     * Text of a parameter: UTF-8, or ISO-8859-1 if it isn't valid UTF-8; UTF-8 that was encoded
     * twice (each byte of the first encoding taken as a character) is undone once.
     */
    static String text(byte[] bytes) {
        String s;
        try {
            s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
        boolean high = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xff) {
                return s;
            }
            high |= c >= 0x80;
        }
        if (high) {
            try {
                return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1))).toString();
            } catch (CharacterCodingException e) {
                return s;
            }
        }
        return s;
    }

    // ---- alone ----

    public static void main(String[] args) throws IOException {
        File data = new File("stubs/standin-data.txt");
        File keyStore = null;
        int httpPort = 80, httpsPort = 443;
        String bind = "127.0.0.1";
        boolean upgrade = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--data")) {
                data = new File(args[++i]);
            } else if (a.equals("--http-port")) {
                httpPort = Integer.parseInt(args[++i]);
            } else if (a.equals("--https-port")) {
                httpsPort = Integer.parseInt(args[++i]);
            } else if (a.equals("--keystore")) {
                keyStore = new File(args[++i]);
            } else if (a.equals("--bind")) {
                bind = args[++i];
            } else if (a.equals("--upgrade")) {
                upgrade = true;
            } else {
                System.err.println("usage: standin.RestServer [--data FILE] [--http-port N] [--https-port N]"
                        + " [--keystore FILE] [--bind ADDR] [--upgrade]");
                System.exit(2);
            }
        }
        if (keyStore == null) {
            keyStore = new File(data.getAbsoluteFile().getParentFile(), "standin-server.p12");
        }
        RestServer s = start(bind, httpPort, httpsPort, data, keyStore);
        if (upgrade) {
            s.setUpgradeAvailable(true);
        }
        System.out.println("stand-in REST server: http " + bind + ":" + s.httpPort() + ", https " + bind + ":"
                + s.httpsPort() + ", data " + data + ", upgrade " + (s.upgradeAvailable ? "available" : "none"));
    }
}
