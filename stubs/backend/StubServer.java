/*
 * Backend stand-in: a small HTTP server on 127.0.0.1 that answers the app's /v1/... requests from
 * its state in memory (seeded from seed.json), in place of the real backend, which can't be had.
 * Start it alone with `mvn -q compile exec:java` (port 8080, or -Dexec.args=PORT); the tests start
 * it in-process on a free port. Each *Api class registers the endpoints of one part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private static volatile String publicUrl = "http://127.0.0.1:8080";

    public volatile Db db = new Db();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        Dynamics.register(this);
        HomeApi.register(this);
        RecommendApi.register(this);
        DiscoverApi.register(this);
        OrderApi.register(this);
        ProfileApi.register(this);
        SettingApi.register(this);
        WalletApi.register(this);
    }

    /** Starts a server on the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        publicUrl = server.url();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The address of the server started last, for URLs of uploaded files. */
    public static String publicUrl() {
        return publicUrl;
    }

    /** Goes back to the seeded state. */
    public void reset() {
        db = new Db();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/uploads/") && db.uploads.containsKey(path.substring(9))) {
            reply = db.uploads.get(path.substring(9));
            type = "application/octet-stream";
        } else {
            Object answer;
            Handler handler = routes.get(path);
            try {
                if (handler == null) {
                    status = 404;
                    throw new ApiError(404, "no such path: " + path);
                }
                Req req = new Req(path, db);
                parse(exchange, req);
                synchronized (req.db) {
                    answer = handler.handle(req);
                }
            } catch (ApiError e) {
                Map<String, Object> error = new HashMap<>();
                error.put("error_msg", e.getMessage());
                error.put("error_code", e.code);
                answer = error;
            }
            reply = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parse(HttpExchange exchange, Req req) throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || body.length == 0) return;
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void parseForm(String form, Req req) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body on its boundary: text parts become fields, parts with a filename files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            if (name == null) continue;
            String filename = attribute(headers, "filename");
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename == null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                req.files.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(new Req.Upload(filename, data));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
