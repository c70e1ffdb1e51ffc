// Stand-in for the app's backend (R.string.HOST + "/chat-api-ws/...") and for the link shortener
// that services/ShortnerURL posts to: neither server can be had here. Configuration, news and
// videos come from the JSON data file named on the command line (stubs/backend/data.json is a
// small one); users and messages live in memory.
//   java backend.BackendStub <data file> [port, 8765 by default]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonStructure;

public class BackendStub {
    public static final int DEFAULT_PORT = 8765;
    /** Items in one page of news, videos or messages. */
    public static final int PAGE = 10;
    public static final String SHORTENER_PATH = "/urlshortener/v1/url";

    private final HttpServer server;
    private final JsonObject data;
    private final String base;
    /** Users by source and email. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** Messages of each source, oldest first. */
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    private int lastMessageId;

    public BackendStub(int port, InputStream dataFile) throws IOException {
        data = Json.createReader(dataFile).readObject();
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new BackendStub(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, new FileInputStream(args[0]));
        System.out.println("Backend stand-in on port " + (args.length > 1 ? args[1] : DEFAULT_PORT));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonStructure body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                JsonObject request = Json.createReader(exchange.getRequestBody()).readObject();
                if (path.equals(SHORTENER_PATH)) {
                    status = 200;
                    body = shorten(request.getString("longUrl"));
                } else {
                    status = post(path.split("/"), request);
                }
            } else {
                body = get(Arrays.asList(path.split("/", -1)));
                status = body == null ? 404 : 200;
            }
        } catch (RuntimeException e) {
            status = 400;
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** path: "", "chat-api-ws", resource, [version,] operation, source, then the operation's own. */
    private JsonStructure get(List<String> path) {
        int at = path.get(3).equals("v2.0") ? 4 : 3;
        String operation = path.get(2) + "/" + path.get(at);
        JsonObject sourceData = data.getJsonObject(path.get(at + 1));
        List<String> rest = path.subList(at + 2, path.size());
        String first = rest.isEmpty() ? null : rest.get(0);
        List<String> none = Collections.emptyList();
        if (operation.equals("messages/get")) {
            return messages(path.get(at + 1), first == null ? 0 : Integer.parseInt(first));
        } else if (sourceData == null) {
            return null;
        }
        boolean withoutContent = operation.endsWith("WithoutContent");
        switch (operation.replace("WithoutContent", "")) {
            case "initialconfig/get":
                return sourceData.getJsonObject("config");
            case "videos/get":
                return page(sourceData, "videos", first, none, false);
            case "news/get":
                return page(sourceData, "news", first, none, withoutContent);
            case "news/getSoccer":
                return page(sourceData, "news", null, rest, withoutContent);
            case "news/getSoccerFromDate":
                return page(sourceData, "news", first, rest.subList(1, rest.size()), withoutContent);
            case "news/getToNotify":
                for (JsonObject item : sorted(sourceData, "news")) {
                    if (item.getString("data").compareTo(first) > 0) {
                        return item;
                    }
                }
                return Json.createObjectBuilder().add("id", 0).add("title", "").build();
            default:
                return null;
        }
    }

    /**
     * One page of news or videos, newest first: only items older than before, when given; only
     * the named outlets' items, when any is named.
     */
    private JsonStructure page(JsonObject sourceData, String kind, String before, List<String> outlets,
                               boolean withoutContent) {
        List<String> named = new ArrayList<>(outlets);
        named.removeIf(String::isEmpty);
        JsonArrayBuilder page = Json.createArrayBuilder();
        int count = 0;
        for (JsonObject item : sorted(sourceData, kind)) {
            if (count < PAGE && (before == null || item.getString("data").compareTo(before) < 0)
                    && (named.isEmpty() || named.contains(item.getString("source", "")))) {
                JsonObjectBuilder copy = Json.createObjectBuilder(item);
                page.add(withoutContent ? copy.remove("content") : copy);
                count++;
            }
        }
        return page.build();
    }

    /** The items of one kind, newest first by their "data" ("yyyy-MM-dd HH:mm"). */
    private List<JsonObject> sorted(JsonObject sourceData, String kind) {
        List<JsonObject> items = new ArrayList<>(sourceData.getJsonArray(kind).getValuesAs(JsonObject.class));
        items.sort((a, b) -> b.getString("data").compareTo(a.getString("data")));
        return items;
    }

    /**
     * Newest first: the newest page, or, from a message id, the page older than it with all newer
     * messages.
     */
    private JsonStructure messages(String source, int fromId) {
        List<JsonObject> all = messages.getOrDefault(source, new ArrayList<>());
        JsonArrayBuilder result = Json.createArrayBuilder();
        int older = 0;
        for (int i = all.size() - 1; i >= 0 && older < PAGE; i--) {
            if (fromId == 0 || all.get(i).getInt("id") < fromId) {
                older++;
            }
            result.add(all.get(i));
        }
        return result.build();
    }

    /** path: "", "chat-api-ws", resource, "post", source[, "update"]; answers the status. */
    private int post(String[] path, JsonObject request) {
        String source = path[4];
        if (path[2].equals("messages")) {
            JsonObject user = users.get(source + " " + request.getJsonObject("user").getString("email"));
            if (user == null) {
                return 401;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            messages.computeIfAbsent(source, s -> new ArrayList<>()).add(Json.createObjectBuilder()
                    .add("id", ++lastMessageId)
                    .add("message", request.getString("message"))
                    .add("date2", format.format(new Date()))
                    .add("user", user)
                    .build());
            return 201;
        }
        String key = source + " " + request.getString("email");
        boolean update = path.length > 5 && path[5].equals("update");
        if (update != users.containsKey(key)) {
            return update ? 404 : 409;
        }
        users.put(key, request);
        return 201;
    }

    /** The same short URL, on this server, for the same long URL. */
    private JsonObject shorten(String longUrl) {
        // Opening one of these short URLs on this server does not redirect: a GET for /s/N has too
        // few path parts, so get throws and handle answers 400. The real shortener's short links
        // redirect to the long URL.
        String id = shortUrls.computeIfAbsent(longUrl, url -> base + "/s/" + (shortUrls.size() + 1));
        return Json.createObjectBuilder().add("id", id).add("longUrl", longUrl).build();
    }
}
