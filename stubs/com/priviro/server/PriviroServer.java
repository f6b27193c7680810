// Stand-in for the Priviro API server (not available here): a small HTTP server on loopback that keeps
// the API's data in memory, seeded from data.json (accounts) and catalog.json (the shops' catalog) beside
// it, and answers the paths of
// com.priviro.services.network.RestService. Messages it would send (SMS codes, emails) go to its outbox
// and its log.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriviroServer {

    static final ObjectMapper JSON = new ObjectMapper();

    /** The API's data: each collection is an array of JSON objects. */
    public final ObjectNode data;
    /** Access tokens and the users they stand for. */
    final Map<String, String> sessions = new HashMap<>();
    /** The SMS and emails the server would have sent, newest last. */
    public final List<String> outbox = new ArrayList<>();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 1000;

    public static PriviroServer start() throws IOException {
        PriviroServer server = new PriviroServer();
        server.http.start();
        return server;
    }

    private PriviroServer() throws IOException {
        data = JSON.createObjectNode();
        load("data.json");
        load("catalog.json");
        load("chats.json");
        load("settings.json");
        load("payments.json");
        load("bookings.json");
        load("professionals.json");
        load("business.json");
        load("pro_settings.json");
        // Each answer goes out at once: by default its headers and body wait on the client's acknowledgement (some 40 ms a call)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        Accounts.register(this);
        // Before other handlers of the bookings and relationships paths: it passes on what is not a VaniteePay payment or scan
        Payments.register(this);
        Feed.register(this);
        Offers.register(this);
        Shops.register(this);
        Search.register(this);
        Chats.register(this);
        Settings.register(this);
        Bookings.register(this);
        Wallets.register(this);
        Professionals.register(this);
        Business.register(this);
        ProSettings.register(this);
    }

    /** Adds the collections of a data file beside this class to the data. */
    void load(String file) throws IOException {
        try (InputStream in = PriviroServer.class.getResourceAsStream(file)) {
            data.setAll((ObjectNode) JSON.readTree(in));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** What a handler answers for a call on its path that another handler of the path answers (e.g. another kind of booking). */
    static final Object NEXT = new Object();

    interface Handler {
        Object handle(Request request);
    }

    /** An answer sent as it is, not inside {"data": ...} (as WordPress's posts are). */
    static class Bare {
        final Object body;

        Bare(Object body) {
            this.body = body;
        }
    }

    /** An answer other than success: its HTTP status and the error body the app reads. */
    static class ApiError extends RuntimeException {
        final int status;
        final String error;
        /** The form field at fault, if any */
        String field;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A call to the API: its path's parameters, its query and its form fields. */
    class Request {
        final Map<String, String> params = new HashMap<>();

        String get(String name) {
            return params.get(name);
        }

        String require(String name, String label) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw invalid(name, "The " + label + " field is required.");
            }
            return value.trim();
        }

        /** The signed-in user that the access token stands for. */
        ObjectNode user() {
            String userId = sessions.get(params.get("access_token"));
            if (userId == null) {
                throw new ApiError(401, "unauthorized", "Please log in again.");
            }
            return find("users", userId);
        }
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    ArrayNode collection(String name) {
        return (ArrayNode) data.get(name);
    }

    ObjectNode find(String collection, String id) {
        for (JsonNode item : collection(collection)) {
            if (id.equals(item.path("_id").asText())) {
                return (ObjectNode) item;
            }
        }
        throw new ApiError(404, "not_found", "Not found.");
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** A time as the API writes it (such times sort as text). */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static ApiError invalid(String field, String message) {
        ApiError error = new ApiError(422, "invalid", message);
        error.field = field;
        return error;
    }

    void send(String message) {
        outbox.add(message);
        System.out.println("[Priviro server] would send: " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        JsonNode body = JSON.createObjectNode();
        int status = 200;
        try {
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] content = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(content, contentType.substring(contentType.indexOf("boundary=") + 9), request.params);
            } else {
                parse(new String(content, "UTF-8"), request.params);
            }
            String token = exchange.getRequestHeaders().getFirst("access_token");
            if (token != null && !request.params.containsKey("access_token")) {
                request.params.put("access_token", token);
            }
            // A POST may stand for another method, named in its "_method" field
            String method = exchange.getRequestMethod().equals("POST") && request.params.containsKey("_method")
                    ? request.params.get("_method").toUpperCase() : exchange.getRequestMethod();
            // A path names its route first: "bookings/pending" rather than "bookings/{id}", whichever came first
            List<Map.Entry<Route, Map<String, String>>> matches = new ArrayList<>();
            for (Route route : routes) {
                Map<String, String> params = route.match(method, path);
                if (params != null) {
                    matches.add(new AbstractMap.SimpleEntry<>(route, params));
                }
            }
            matches.sort(Comparator.comparingInt(match -> match.getValue().size()));
            Object result = NEXT;
            for (Map.Entry<Route, Map<String, String>> match : matches) {
                request.params.putAll(match.getValue());
                result = match.getKey().handler.handle(request);
                if (result != NEXT) {
                    break;
                }
            }
            if (result == NEXT) {
                throw new ApiError(404, "not_found", "No such API path.");
            }
            if (result instanceof String) {
                ((ObjectNode) body).put("message", (String) result);
            } else if (result instanceof Bare) {
                body = JSON.valueToTree(((Bare) result).body);
            } else {
                ((ObjectNode) body).set("data", JSON.valueToTree(result));
            }
            body = withImageUrls(body);
        } catch (ApiError e) {
            status = e.status;
            ObjectNode error = JSON.createObjectNode();
            error.put("error", e.error);
            error.put("message", e.getMessage());
            if (e.field != null) {
                error.putObject("errors").putArray(e.field).add(e.getMessage());
            }
            body = error;
        }
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data names its images by their path here ("/images/..."): the app gets their full address. */
    private JsonNode withImageUrls(JsonNode node) {
        if (node.isTextual() && node.asText().startsWith("/images/")) {
            return JSON.getNodeFactory().textNode(url() + node.asText().substring(1));
        }
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            object.fields().forEachRemaining(field -> field.setValue(withImageUrls(field.getValue())));
        } else if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                ((ArrayNode) node).set(i, withImageUrls(node.get(i)));
            }
        }
        return node;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a multipart form's text parts; a file part is kept as its size in bytes. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String value = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            boolean file = part.substring(0, headersEnd).contains("filename=");
            into.put(name.group(1), file ? String.valueOf(value.length())
                    : new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
