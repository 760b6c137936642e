/*
 * Stand-in for the image upload server (UploadService): takes a multipart POST /upload with the
 * form fields and the file part "uploadFile", keeps the file in its folder under the next id and
 * answers {"id": <id>}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer implements HttpHandler {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final File folder;

    public UploadServer() {
        try {
            folder = Files.createTempDirectory("uploads").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The kept files, named "<id>-<file name>". */
    public File getFolder() {
        return folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/upload")
                || type == null || !type.contains("boundary=")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = StubServer.readAll(in);
        }
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String fileData = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            Matcher matcher = NAME.matcher(part.substring(0, end));
            if (!matcher.find()) {
                continue;
            }
            String value = part.substring(end + 4, part.length() - 2);
            if (matcher.group(3) != null && matcher.group(1).equals("uploadFile")) {
                fileName = matcher.group(3);
                fileData = value;
            } else {
                fields.put(matcher.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fileData == null || fileData.isEmpty() || isEmpty(fields.get("ac")) || isEmpty(fields.get("u"))) {
            StubServer.send(exchange, 400, "application/json", "{\"error\":\"uploadFile, ac and u are required\"}");
            return;
        }
        long id;
        synchronized (this) {
            String[] kept = folder.list();
            id = 1 + (kept == null ? 0 : kept.length);
            Files.write(new File(folder, id + "-" + new File(fileName).getName()).toPath(),
                    fileData.getBytes(StandardCharsets.ISO_8859_1));
        }
        StubServer.send(exchange, 200, "application/json", "{\"id\":" + id + "}");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
