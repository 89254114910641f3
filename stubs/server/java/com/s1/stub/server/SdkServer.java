package com.s1.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the SDK's server: answers the SDK's requests on 127.0.0.1 from in-memory state and data files. */
public final class SdkServer {
    /** One request: method, path (no leading '/'), query and form parameters merged, raw body. */
    public record Request(String method, String path, Map<String, String> params, byte[] body) { }

    /** One answer: HTTP status and JSON body. */
    public record Reply(int status, String body) { }

    /** Answers the requests for one path. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** In-memory state the endpoints share (accounts, tokens, orders, ...). */
    public static final Map<String, Object> STATE = new ConcurrentHashMap<>();
    private static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
    private static volatile HttpServer server;
    /** When set (the start sets its server's), the data files' 127.0.0.1:18080 reads as this address. */
    public static volatile String dataAddress;

    static {
        route("echo", r -> ok(json(r.params())));
        route("error", r -> error(400, Integer.parseInt(r.params().getOrDefault("code", "0")),
                r.params().get("detail")));
        // A licence server's authenticity check: this stand-in always answers that the build is not genuine,
        // with the update download of InitEndpoints on this server as the genuine build's download.
        route("app/init", r -> ok("{\"fake\":true,\"down_url\":\"http://127.0.0.1:" + port()
                + "/update/FishOutOfWater-1.1.apk\"}"));
        UserEndpoints.install();
        ActivityEndpoints.install();
        PaymentEndpoints.install();
        NoticeEndpoints.install();
        QihooEndpoints.install();
        CarrierEndpoints.install();
        MmEndpoints.install();
        PayChannelEndpoints.install();
        GameEndpoints.install();
    }

    public static void route(String path, Endpoint endpoint) {
        ROUTES.put(path, endpoint);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::dispatch);
        TrackerEndpoints.install(server.getAddress().getPort());
        CompetitionEndpoints.install(server);
        SnsEndpoints.install(server);
        InitEndpoints.install(server);
        server.start();
        return server.getAddress().getPort();
    }

    /** The bound port, for replies signed over their own URL; unlocked, as stop() waits for the request that asks. */
    public static int port() {
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sdk.server.port", 18080));
        System.out.println("SdkServer listening on http://127.0.0.1:" + port + "/");
    }

    public static Reply ok(String json) {
        return new Reply(200, json);
    }

    public static Reply error(int status, int code, String detail) {
        return new Reply(status, "{\"err_code\":" + code + ",\"err_detail\":" + json(detail) + "}");
    }

    /** Reads a data file under the directory named by system property sdk.server.data; see dataAddress. */
    public static String readData(String name) throws IOException {
        String data = Files.readString(Paths.get(System.getProperty("sdk.server.data", "stubs/server/data"), name));
        return dataAddress == null ? data : data.replace("127.0.0.1:18080", dataAddress);
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    public static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':')
                        .append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Endpoint endpoint = ROUTES.get(path);
            reply = endpoint == null ? error(404, 404, "no such path: " + path)
                    : endpoint.handle(new Request(ex.getRequestMethod(), path, params, body));
        } catch (Exception e) {
            reply = error(500, 500, String.valueOf(e));
        }
        byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply.body().startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : (s == null ? "" : s).split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
