/*
 * Stand-in for the app update server (host test-server.example, the test environment's address):
 * GET /api/update/check compares the version code the app sends (vc) with the release in
 * stubs/data/update.json and answers have_update with the message, version and download URLs;
 * /download/<apk> and /download/<channel>/<apk> serve the release's file (HEAD or GET), the latter
 * only for a channel the data file lists.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer implements HttpHandler {

    private final File dataDir;
    private final JsonObject release;

    public UpdateServer(File dataDir) {
        this.dataDir = dataDir;
        try {
            release = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "update.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String apk = release.get("apk").getAsString();
        if (path.equals("/api/update/check")) {
            Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
            int versionCode = Integer.parseInt(query.getOrDefault("vc", "0"));
            JsonObject answer = new JsonObject();
            boolean newer = release.get("version_code").getAsInt() > versionCode;
            answer.addProperty("have_update", newer);
            if (newer) {
                String base = "http://" + exchange.getRequestURI().getHost() + "/download/";
                answer.add("message", release.get("message"));
                answer.add("version", release.get("version"));
                answer.addProperty("channel_url", base + query.get("channel") + "/" + apk);
                answer.addProperty("default_url", base + apk);
            }
            StubServer.send(exchange, 200, "application/json", answer.toString());
            return;
        }
        JsonArray channels = release.getAsJsonArray("channels");
        String[] parts = path.split("/");
        boolean found = path.equals("/download/" + apk) || (parts.length == 4 && path.endsWith("/" + apk)
                && channels.contains(new JsonPrimitive(parts[2])));
        if (!found) {
            StubServer.send(exchange, 404, "text/plain", "not found: " + path);
        } else {
            StubServer.send(exchange, 200, "application/vnd.android.package-archive",
                    Files.readAllBytes(new File(dataDir, apk).toPath()));
        }
    }
}
