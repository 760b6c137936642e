/*
 * Stand-in servers: one HTTP server on loopback that the app reaches as its HTTP proxy
 * (http.proxyHost/http.proxyPort), handing each request to the stand-in for its Host. The files that
 * the data names (pictures, avatars, the share thumbnail) are served for every host from
 * stubs/data/files/<host>/<path>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    private static final File FILES = new File("stubs/data/files");

    private final Map<String, HttpHandler> hosts = new LinkedHashMap<>();
    private HttpServer server;

    public StubServer() {
    }

    /** Hands the requests for host to handler. */
    public StubServer route(String host, HttpHandler handler) {
        hosts.put(host, handler);
        return this;
    }

    /** Starts on 127.0.0.1:port (0 for any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestURI().getHost();
                if (host == null) {
                    host = exchange.getRequestHeaders().getFirst("Host");
                }
                if (host != null && host.contains(":")) {
                    host = host.substring(0, host.indexOf(':'));
                }
                HttpHandler handler = host == null ? null : hosts.get(host);
                File file = new File(FILES, host + exchange.getRequestURI().getPath());
                try {
                    if (file.isFile()) {
                        send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()),
                                Files.readAllBytes(file.toPath()));
                    } else if (handler == null) {
                        send(exchange, 404, "text/plain", "no stand-in for " + host);
                    } else {
                        handler.handle(exchange);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** Makes this JVM's HTTP clients (OkHttp, HttpURLConnection) reach the stand-ins. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A HEAD answer has no body.
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The name=value pairs of a query string or a form body; null or empty gives none. */
    public static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts every stand-in on the given port (default 8089) and serves until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stubs = all();
        System.out.println("stand-in servers on 127.0.0.1:" + stubs.start(port));
    }

    /** Every stand-in server, each under the host the app calls. */
    public static StubServer all() {
        StubServer stubs = new StubServer();
        stubs.route(ContentServer.HOST, new ContentServer());
        stubs.route(LoginServer.HOST, new LoginServer());
        stubs.route("test-server.example", new UpdateServer(new File("stubs/data")));
        stubs.route("rds.example", new ResourceServer());
        stubs.route("i.dxy.net", new UploadServer());
        return stubs;
    }
}
