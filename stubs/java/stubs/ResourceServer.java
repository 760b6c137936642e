/*
 * Stand-in for the hybrid resource server (host rds.example): answers the patch request with the
 * newest release of the project in stubs/data/hybrid.json when it is newer than the version the
 * request carries, and serves that release as a zip, made here, with its signature, made with the
 * private key that matches the app's asset hybrid.cer. A request from a version that is itself a
 * release gets a portion package (the changed files and a config.json), any other a complete one.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ResourceServer implements HttpHandler {

    private static final Pattern PATCH = Pattern.compile("/api/resource/([^/]+)/patch");
    private static final Pattern FILE = Pattern.compile("/files/([^/]+)/(\\d+)-(\\d+)\\.zip(\\.sign)?");

    private final JsonObject projects;
    private final PrivateKey key;

    /** A stand-in whose packages are signed with key. */
    public ResourceServer(File data, PrivateKey key) {
        try {
            projects = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.key = key;
    }

    /** The stand-in with its data file and key from stubs/data. */
    public ResourceServer() {
        this(new File("stubs/data/hybrid.json"), readKey(new File("stubs/data/hybrid_key.pem")));
    }

    private static PrivateKey readKey(File pem) {
        try {
            String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher patch = PATCH.matcher(path);
        Matcher file = FILE.matcher(path);
        try {
            if (patch.matches() && "POST".equals(exchange.getRequestMethod())) {
                answerPatch(exchange, patch.group(1));
            } else if (file.matches() && projects.has(file.group(1))) {
                byte[] zip = makeZip(projects.getAsJsonArray(file.group(1)),
                        Integer.parseInt(file.group(2)), Integer.parseInt(file.group(3)));
                if (zip == null) {
                    StubServer.send(exchange, 404, "text/plain", "no such package");
                } else if (file.group(4) != null) {
                    StubServer.send(exchange, 200, "text/plain", sign(zip));
                } else {
                    StubServer.send(exchange, 200, "application/zip", zip);
                }
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answerPatch(HttpExchange exchange, String project) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        int version = request.getAsJsonObject("resource").get("version").getAsInt();
        JsonObject answer = new JsonObject();
        JsonArray releases = projects.getAsJsonArray(project);
        if (releases == null) {
            answer.addProperty("status", 404);
        } else {
            int newest = releases.get(releases.size() - 1).getAsJsonObject().get("version").getAsInt();
            if (newest <= version) {
                answer.addProperty("status", 304);
            } else {
                boolean portion = release(releases, version) != null;
                String url = "http://" + exchange.getRequestURI().getHost() + "/files/" + project + "/"
                        + (portion ? version : 0) + "-" + newest + ".zip";
                JsonObject result = new JsonObject();
                result.addProperty("patch_url", url);
                result.addProperty("sign_url", url + ".sign");
                result.addProperty("type", portion ? "portion" : "complete");
                result.addProperty("resource_version", newest);
                answer.addProperty("status", 200);
                answer.add("result", result);
            }
        }
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static JsonObject release(JsonArray releases, int version) {
        for (JsonElement release : releases) {
            if (release.getAsJsonObject().get("version").getAsInt() == version) {
                return release.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The release "to" as a zip: whole when "from" is 0, else its files that differ from release
     * "from", with config.json listing each as add, modify or delete.
     */
    private static byte[] makeZip(JsonArray releases, int from, int to) throws IOException {
        JsonObject target = release(releases, to);
        JsonObject base = from == 0 ? new JsonObject() : release(releases, from);
        if (target == null || base == null) {
            return null;
        }
        Map<String, String> entries = new TreeMap<>();
        JsonObject files = target.getAsJsonObject("files");
        JsonObject baseFiles = from == 0 ? new JsonObject() : base.getAsJsonObject("files");
        JsonArray config = new JsonArray();
        for (String name : files.keySet()) {
            String content = files.get(name).getAsString();
            if (!baseFiles.has(name) || !baseFiles.get(name).getAsString().equals(content)) {
                entries.put(name, content);
                config.add(entry(name, baseFiles.has(name) ? "modify" : "add"));
            }
        }
        for (String name : baseFiles.keySet()) {
            if (!files.has(name)) {
                config.add(entry(name, "delete"));
            }
        }
        if (from != 0) {
            entries.put("config.json", new Gson().toJson(config));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(315532800000L);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject entry(String file, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("file", file);
        entry.addProperty("type", type);
        return entry;
    }

    /** Base64 of the SHA1withRSA signature over the zip's SHA-1 as lower-case hex. */
    private String sign(byte[] zip) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(zip)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(hex.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
