/*
 * Stand-in for the content server (the app's /webservices/ API): answers every ApiService endpoint
 * from stubs/data/content.json, computing each answer from the request. Likes and comments are kept
 * in memory while it runs. It also serves each journal article's PDF full text, made on request with
 * the page count the data file names.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer implements HttpHandler {

    public static final String HOST = "www.service-one.example";
    private static final String BASE = "/webservices/";

    private final JsonObject data;

    public ContentServer() {
        this(new File("stubs/data/content.json"));
    }

    public ContentServer(File dataFile) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith(BASE)) {
            StubServer.send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        String[] parts = path.substring(BASE.length()).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        }
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        params.putAll(StubServer.params(new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (parts[0].equals("files") && parts.length == 2) {
            sendPdf(exchange, parts[1]);
            return;
        }
        JsonElement answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod(), parts, params);
        }
        StubServer.send(exchange, answer == null ? 404 : 200, "application/json;charset=utf-8",
                answer == null ? "" : new Gson().toJson(answer));
    }

    private JsonElement answer(String method, String[] p, Map<String, String> q) {
        String route = String.join("/", p);
        switch (route) {
            case "MobileApp/currentIssue/waike/sywk":
                return issue(array("issues").get(array("issues").size() - 1).getAsJsonObject());
            case "journal/article/latest":
                if (integer(q, "id") != data.get("journalId").getAsInt()) {
                    return error("unknown journal " + q.get("id"));
                }
                return paging(array("magazineDetails"), q);
            case "app/articles/tag":
                return news("articles", tagged(integer(q, "tag")), q);
            case "special/articles":
                return news("list", tagged(integer(q, "id")), q);
            case "special/list-tag-prefix":
                JsonArray tags = new JsonArray();
                for (JsonElement tag : array("tags")) {
                    if (tag.getAsJsonObject().get("tn").getAsString().equals(q.get("tn"))) {
                        JsonObject copy = tag.deepCopy().getAsJsonObject();
                        copy.addProperty("numOfArticle", tagged(copy.get("tagid").getAsInt()).size());
                        tags.add(copy);
                    }
                }
                return paging(tags, q);
            case "like-shareV2/isliked":
                return base(likes(integer(q, "id")).contains(new JsonPrimitive(q.get("username"))), "");
            case "like-shareV2/like":
                return like(method, q);
            case "like-shareV2/likenum":
                return article(integer(q, "id")) == null ? error("no article " + q.get("id"))
                        : success(total(likes(integer(q, "id")).size()));
            case "MobileApp/search":
                JsonArray types = new JsonArray();
                for (String category : new String[]{"magazine", "dynamic", "video"}) {
                    JsonArray found = search(category, q.get("keyword"));
                    JsonObject type = new JsonObject();
                    type.addProperty("category", category);
                    type.addProperty("title", title(category));
                    type.add("list", page(found, 1, integer(q, "size")));
                    types.add(type);
                }
                return success(types);
            case "interface/postcomment":
                return comment(q);
            case "MobileApp/getMagazine/waike/sywk":
                return overview();
            case "article":
                JsonObject found = article(integer(q, "id"));
                return found == null ? error("no article " + q.get("id")) : success(found);
            case "article/recommend/tag/simple":
                JsonArray related = new JsonArray();
                for (JsonElement article : array("articles")) {
                    JsonObject a = article.getAsJsonObject();
                    if (a.get("id").getAsInt() != integer(q, "id") && sharesTag(a, q.get("tagIds"))) {
                        related.add(a);
                    }
                }
                return success(related);
            case "article/block":
                return videoIndex(q);
        }
        if (p.length == 4 && route.startsWith("MobileApp/getMagazineContent/waike/")) {
            JsonObject detail = find(array("magazineDetails"), "id", number(p[3]));
            return detail == null ? error("no journal article " + p[3]) : detail;
        }
        if (p.length == 3 && route.startsWith("MobileApp/search/")) {
            if (title(p[2]) == null) {
                return error("unknown category " + p[2]);
            }
            return paging(search(p[2], q.get("keyword")), q);
        }
        if (p.length == 6 && route.startsWith("MobileApp/issue/waike/")) {
            for (JsonElement issue : array("issues")) {
                JsonObject i = issue.getAsJsonObject();
                if (i.get("issn").getAsString().equals(p[3]) && i.get("vol").getAsString().equals(p[4])
                        && number(i.get("issue").getAsString()) == number(p[5])) {
                    return issue(i);
                }
            }
            return error("no issue " + p[3] + "/" + p[4] + "/" + p[5]);
        }
        if (p.length == 3 && route.startsWith("app/article/")) {
            JsonObject found = article(number(p[2]));
            return found == null ? error("no article " + p[2]) : found;
        }
        if (p.length == 5 && route.startsWith("interface/gotcomment/")) {
            JsonArray comments = comments(number(p[2]));
            JsonObject list = new JsonObject();
            list.addProperty("status", 0);
            list.addProperty("rowcount", comments.size());
            list.add("contents", page(comments, number(p[3]), number(p[4])));
            return list;
        }
        return null;
    }

    // ---- answers -----------------------------------------------------------------------------

    private JsonObject issue(JsonObject issue) {
        JsonObject current = issue.deepCopy();
        current.remove("issn");
        current.addProperty("status", 0);
        return current;
    }

    private JsonObject overview() {
        JsonArray years = new JsonArray();
        JsonObject year = null;
        for (JsonElement element : array("issues")) {
            JsonObject issue = element.getAsJsonObject();
            if (year == null || !year.get("year").getAsString().equals(issue.get("year").getAsString())) {
                year = new JsonObject();
                year.addProperty("year", issue.get("year").getAsString());
                year.addProperty("vol", issue.get("vol").getAsString());
                year.add("books", new JsonArray());
                years.add(year);
            }
            JsonObject book = new JsonObject();
            book.addProperty("issue", issue.get("issue").getAsString());
            book.addProperty("date", issue.get("date").getAsString());
            year.getAsJsonArray("books").add(book);
        }
        JsonObject magazine = new JsonObject();
        magazine.add("sywk", years);
        JsonObject response = new JsonObject();
        response.addProperty("status", 0);
        response.add("magazine", magazine);
        return response;
    }

    private JsonObject videoIndex(Map<String, String> q) {
        JsonArray carousels = new JsonArray();
        for (JsonElement article : tagged(integer(q, "tagIds"))) {
            if (article.getAsJsonObject().has("appTop") && article.getAsJsonObject().get("appTop").getAsBoolean()) {
                carousels.add(article);
            }
        }
        JsonArray blocks = new JsonArray();
        for (String id : q.get("blockTagIds").split(",")) {
            JsonObject block = find(array("blocks"), "id", number(id));
            if (block != null) {
                JsonObject copy = block.deepCopy();
                copy.add("articles", tagged(number(id)));
                blocks.add(copy);
            }
        }
        JsonObject index = new JsonObject();
        index.add("carousels", carousels);
        index.add("blocks", blocks);
        return success(index);
    }

    private JsonObject like(String method, Map<String, String> q) {
        if (!"PUT".equals(method)) {
            return error("like needs PUT");
        }
        int id = integer(q, "id");
        if (article(id) == null) {
            return error("no article " + id);
        }
        JsonArray likes = likes(id);
        JsonPrimitive user = new JsonPrimitive(String.valueOf(q.get("username")));
        likes.remove(user);
        if (!"cancel".equals(q.get("ac"))) {
            likes.add(user);
        }
        return success(total(likes.size()));
    }

    private JsonObject comment(Map<String, String> q) {
        int id = integer(q, "articleid");
        String content = q.get("content");
        if (article(id) == null) {
            return base(false, "no article " + id);
        }
        if (q.get("username") == null || content == null || content.trim().isEmpty()) {
            return base(false, "username and content are needed");
        }
        JsonArray comments = comments(id);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", comments.size() + 1);
        comment.addProperty("username", q.get("username"));
        comment.addProperty("body", content);
        comment.addProperty("digg", 0);
        comment.addProperty("bury", 0);
        comments.add(comment);
        return base(true, "");
    }

    private JsonObject news(String key, JsonArray articles, Map<String, String> q) {
        JsonObject news = new JsonObject();
        news.add(key, page(articles, integer(q, "pge"), integer(q, "limit")));
        news.addProperty("rowcount", articles.size());
        return success(news);
    }

    private JsonObject paging(JsonArray items, Map<String, String> q) {
        JsonObject message = new JsonObject();
        message.addProperty("total", items.size());
        message.addProperty("limit", integer(q, "limit"));
        message.addProperty("pge", integer(q, "pge"));
        message.add("list", page(items, integer(q, "pge"), integer(q, "limit")));
        return success(message);
    }

    private void sendPdf(HttpExchange exchange, String id) throws IOException {
        JsonObject file = data.getAsJsonObject("files").getAsJsonObject(id);
        if (file == null) {
            StubServer.send(exchange, 404, "text/plain", "no file " + id);
            return;
        }
        String name = file.get("name").getAsString();
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        StubServer.send(exchange, 200, "application/pdf", pdf(file.get("pages").getAsInt()));
    }

    /** A plain PDF with the given number of blank pages. */
    static byte[] pdf(int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- data --------------------------------------------------------------------------------

    private JsonArray search(String category, String keyword) {
        JsonArray found = new JsonArray();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        JsonArray source = "magazine".equals(category) ? array("magazineDetails") : array("articles");
        for (JsonElement element : source) {
            JsonObject item = element.getAsJsonObject();
            boolean video = item.has("tags") && item.getAsJsonArray("tags").contains(new JsonPrimitive(33221));
            if ("video".equals(category) != video && !"magazine".equals(category)) {
                continue;
            }
            for (String field : new String[]{"title", "author", "description", "body"}) {
                if (item.has(field) && item.get(field).getAsString().contains(keyword)) {
                    // Search rows name their source as resultSource.
                    JsonObject row = item.deepCopy();
                    if (item.has("source")) {
                        row.add("resultSource", item.get("source"));
                    }
                    found.add(row);
                    break;
                }
            }
        }
        return found;
    }

    private static String title(String category) {
        switch (category) {
            case "magazine":
                return "期刊";
            case "dynamic":
                return "动态";
            case "video":
                return "视频";
            default:
                return null;
        }
    }

    private JsonArray tagged(int tag) {
        JsonArray found = new JsonArray();
        for (JsonElement article : array("articles")) {
            if (article.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
                found.add(article);
            }
        }
        return found;
    }

    private static boolean sharesTag(JsonObject article, String tagIds) {
        if (tagIds == null) {
            return false;
        }
        for (String tag : tagIds.split(",")) {
            if (!tag.isEmpty() && article.getAsJsonArray("tags").contains(new JsonPrimitive(number(tag)))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject article(int id) {
        return find(array("articles"), "id", id);
    }

    private JsonArray likes(int id) {
        return member(data.getAsJsonObject("likes"), String.valueOf(id));
    }

    private JsonArray comments(int id) {
        return member(data.getAsJsonObject("comments"), String.valueOf(id));
    }

    private static JsonArray member(JsonObject map, String key) {
        if (!map.has(key)) {
            map.add(key, new JsonArray());
        }
        return map.getAsJsonArray(key);
    }

    private JsonArray array(String key) {
        return data.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray items, String key, int value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsInt() == value) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Page pge (from 1) of limit items. */
    private static JsonArray page(JsonArray items, int pge, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(pge - 1, 0) * limit; i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonObject total(int total) {
        JsonObject message = new JsonObject();
        message.addProperty("total", total);
        return message;
    }

    private static JsonObject success(JsonElement message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("status", 0);
        envelope.add("message", message);
        return envelope;
    }

    private static JsonObject error(String text) {
        return base(false, text);
    }

    private static JsonObject base(boolean success, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.addProperty("status", success ? 0 : 1);
        envelope.addProperty("message", message);
        return envelope;
    }

    // ---- requests ----------------------------------------------------------------------------

    private static int integer(Map<String, String> q, String key) {
        return number(q.get(key));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
