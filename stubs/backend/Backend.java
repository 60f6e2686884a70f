/*
 * Stand-in for the app backend (the API host, the upload host): a small HTTP server on a loopback
 * port answering {"result":..,"msg":..,"data":..} from in-memory state seeded from backend.json.
 * Each area adds its paths in its own Routes file, listed once in ROUTES below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    /** The routes files, one per area. */
    private static final Routes[] ROUTES = {
            new CoreRoutes(),
            new ImRoutes(),
            new StartRoutes(),
            new CircleRoutes(),
            new RoomRoutes(),
            new OverlayRoutes(),
            new CallRoutes(),
            new SettingsRoutes(),
            new MyRoutes(),
            new ChatRoutes(),
            new HallRoutes(),
    };

    public interface Routes {
        void register(Backend backend);
    }

    public interface Route {
        /** The reply to send as JSON (usually ok(data) or fail(result, msg)), or a file's bytes. */
        Object handle(Request request) throws Exception;
    }

    public static class Part {
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    public class Request {
        public String method;
        public String path;
        /** Query, form and multipart text fields. */
        public final Map<String, String> params = new HashMap<String, String>();
        /** Multipart file parts by field name. */
        public final Map<String, Part> files = new HashMap<String, Part>();
        public final Map<String, String> headers = new HashMap<String, String>();

        public String param(String name) {
            return params.get(name);
        }

        /** The user whose uid and token the request carries, or null. */
        public JsonObject user() {
            String uid = params.get("uid");
            JsonObject user = findUser("uid", uid);
            return user != null && user.get("token").getAsString().equals(params.get("token")) ? user : null;
        }
    }

    public static final Gson gson = new Gson();

    /** The in-memory state: the data file's top-level keys, changed by the routes. */
    public final JsonObject state;
    /** Uploaded files by the key their upload answered. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final HttpServer server;

    private Backend() throws IOException {
        InputStream seed = Backend.class.getResourceAsStream("/backend.json");
        state = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        for (Routes area : ROUTES) {
            area.register(this);
        }
    }

    /** Starts a backend with fresh state on a free loopback port. */
    public static Backend start() {
        try {
            Backend backend = new Backend();
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the custom host the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A plain page for the app's web view. */
    public static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    public static JsonObject ok(Object data) {
        return reply(1, "", data);
    }

    public static JsonObject fail(int result, String msg) {
        return reply(result, msg, null);
    }

    /** The reply to a request without a valid uid and token. */
    public static JsonObject notSignedIn() {
        return fail(-1, "请先登录");
    }

    public static JsonObject reply(int result, String msg, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", msg);
        reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return reply;
    }

    public JsonArray list(String key) {
        if (!state.has(key)) {
            state.add(key, new JsonArray());
        }
        return state.getAsJsonArray(key);
    }

    /** The first user whose field equals value, or null. */
    public JsonObject findUser(String field, String value) {
        for (JsonElement user : list("users")) {
            JsonElement v = user.getAsJsonObject().get(field);
            if (v != null && value != null && v.getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(request.headers.get("content-type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        Route route = routes.get(request.path);
        if (route == null && request.path.startsWith("/imgs/") && files.containsKey(request.path.substring(6))) {
            route = r -> files.get(r.path.substring(6)); // the image host /cfg hands out as "cdn"
        }
        int status = 200;
        Object reply;
        if (route == null) {
            System.err.println("backend stand-in: no route for " + request.path);
            status = 404;
            reply = fail(-404, "no route " + request.path);
        } else {
            try {
                reply = route.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = fail(-500, String.valueOf(e));
            }
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : reply instanceof String && ((String) reply).startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        // No keep-alive: a stopped server's port can come back to a later one, where a pooled connection fails.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.fileName = fileName;
                part.data = data;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                request.files.put(name, part);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    // ---- JSON helpers the routes share ----

    public static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static String text(String value) {
        return value == null ? "" : value;
    }

    public static String text(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public static JsonArray array(JsonObject o, String field) {
        if (!o.has(field)) {
            o.add(field, new JsonArray());
        }
        return o.getAsJsonArray(field);
    }
}
