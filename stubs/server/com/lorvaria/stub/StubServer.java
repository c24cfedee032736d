package com.lorvaria.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for every back end the app and its SDKs call (the cleaner service, the scene SDK, the reader's
 * score-task API, the game list). The code's own hosts are placeholders (*.example); the JVM's HTTP proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=the port here) send each request to this one server,
 * which answers by path. State lives in memory; every answer is computed from the request and that state.
 *
 * Start: {@code mvn -q test-compile exec:java -Dexec.mainClass=com.lorvaria.stub.StubServer -Dexec.classpathScope=test}
 * Tests and the launch class call {@link #ensureRunning()}, which starts it in-process when nothing listens.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18765;
    public static final Gson GSON = new Gson();

    /** One incoming request. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** A form field (application/x-www-form-urlencoded body) or, failing that, a query parameter. */
        public String param(String name) {
            Map<String, String> form = parseQuery(bodyText());
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** One answer. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound(String what) {
            return new Response(404, "text/plain; charset=utf-8", ("no route for " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route answers the requests whose path starts with its prefix. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static volatile StubServer running;

    private final List<Map.Entry<String, Route>> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;

    public StubServer() {
        // each back end adds its routes here
        CleanerApi.register(this);
        SceneApi.register(this);
        ReaderApi.register(this);
        GameApi.register(this);
    }

    /** Adds a route; the longest matching prefix wins. */
    public synchronized void route(String pathPrefix, Route route) {
        routes.add(new java.util.AbstractMap.SimpleEntry<>(pathPrefix, route));
        routes.sort((a, b) -> b.getKey().length() - a.getKey().length());
    }

    /** The paths requested so far, in order, as "METHOD host/path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), parseQuery(uri.getRawQuery()),
                headers, readAll(exchange.getRequestBody()));
        Response response;
        try {
            response = dispatch(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Answers one request by its path (also usable without a socket). */
    public Response dispatch(Request request) throws Exception {
        Route match = null;
        synchronized (this) {
            log.add(request.method + " " + request.host + request.path);
            for (Map.Entry<String, Route> e : routes) {
                if (request.path.startsWith(e.getKey())) {
                    match = e.getValue();
                    break;
                }
            }
        }
        return match == null ? Response.notFound(request.path) : match.handle(request);
    }

    public static int port() {
        return Integer.getInteger("stub.server.port", DEFAULT_PORT);
    }

    /** The server of this JVM, started on {@link #port()} unless something already listens there. */
    public static synchronized StubServer ensureRunning() {
        if (running != null) return running;
        StubServer s = new StubServer();
        try (Socket probe = new Socket("127.0.0.1", port())) {
            running = s; // another process serves: keep a local instance for direct dispatch only
            return s;
        } catch (IOException notListening) {
            try {
                s.start(port());
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start on " + port(), e);
            }
        }
        running = s;
        return s;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
        new StubServer().start(port);
        System.out.println("stub server listening on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
    }
}
