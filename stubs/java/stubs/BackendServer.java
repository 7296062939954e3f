/*
 * Serves a test run: start binds the loopback port (0 picks any free port, which getPort then
 * reports), the app is pointed at url(), and requests(path) afterwards returns copies of the
 * fields each call sent. getPort and url work only between start and stop, and stop releases the
 * port and the handler threads.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end (the PHP server at TelemberPrefs.baseUrl) and, under "instagram/",
 * for Instagram's API: a small HTTP server on 127.0.0.1.
 * Each request path (runs of '/' folded into one, leading and trailing '/' dropped) is answered
 * with the file replyDir/PATH, read on every request and sent as is (text/html for a .html file, else
 * text/plain); a missing file gives 404.
 * "instagram/oauth/authorize" answers with a redirect to its redirect_uri plus "?code=".
 * The decoded form fields of every request (query and urlencoded body) are logged and kept.
 */
public class BackendServer {

    public static final String AUTHORIZE_PATH = "instagram/oauth/authorize";

    private final int requestedPort;
    private final File replyDir;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private int codeCount = 0;

    public BackendServer(int port, File replyDir) {
        this.requestedPort = port;
        this.replyDir = replyDir;
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The decoded form fields of each request received on path, in order. */
    public List<Map<String, String>> requests(String path) {
        synchronized (received) {
            List<Map<String, String>> list = received.get(normalize(path));
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void answer(HttpExchange exchange) throws IOException {
        // the request target as sent: "//Ranking/x.php" must not be read as a host name
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = normalize(URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8"));
        Map<String, String> fields = new LinkedHashMap<>();
        addFields(fields, q < 0 ? null : target.substring(q + 1));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            addFields(fields, body);
        }
        synchronized (received) {
            List<Map<String, String>> list = received.get(path);
            if (list == null) {
                list = new ArrayList<>();
                received.put(path, list);
            }
            list.add(fields);
        }
        System.out.println(exchange.getRequestMethod() + " /" + path + " " + fields);

        File file = new File(replyDir, path);
        // Redirects at once with a code, showing no login or consent page and checking neither
        // client_id nor redirect_uri, unlike Instagram, which has the user sign in and approve and
        // accepts only a registered redirect_uri. The code is the trimmed reply file when there is
        // one, else code1, code2 and so on, counted across all requests.
        if (path.equals(AUTHORIZE_PATH)) {
            String code = file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").trim() : "code" + nextCode();
            String redirect = fields.get("redirect_uri");
            exchange.getResponseHeaders().set("Location", redirect + "?code=" + code);
            exchange.sendResponseHeaders(302, -1);
        } else if (file.isFile()) {
            byte[] reply = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=UTF-8");
            if (reply.length == 0) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } else {
            byte[] reply = ("no reply file for " + path).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
    }

    private synchronized int nextCode() {
        return ++codeCount;
    }

    private static void addFields(Map<String, String> fields, String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Usage: port [replyDir]. Runs until killed. */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: BackendServer port [replyDir]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend");
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), dir);
        backend.start();
        System.out.println("BackendServer " + backend.url() + " answering from " + dir.getAbsolutePath());
    }
}
