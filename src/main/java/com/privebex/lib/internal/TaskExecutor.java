/*
 * Sends HTTP requests to the SDK server with HttpURLConnection. A request either runs on a
 * four-thread daemon pool, with its outcome posted to a ServerCallback on the main thread, or runs
 * synchronously on the caller's thread. Every path ends in send. send adds the stored access_token
 * and token_secret, URL-encodes the parameters into the query string or a form body, and turns an
 * HTTP status of 400 or more into a ServerError. call wraps send so that no-network and I/O
 * failures also become ServerErrors. The first request overload instead returns the RequestResult
 * markers for those two cases.
 */
package com.privebex.lib.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.LogUtil;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's request layer: HTTP requests to the SDK server, asynchronous on a thread pool or synchronous. */
public final class TaskExecutor {
    /** Resolves request paths against the server base URL. */
    public static final class UrlConfig {
        /**
         * Absolute http(s) paths, and any path when no base is set, come back unchanged. Otherwise
         * exactly one slash joins base and path: base "s/" with "/p" gives "s/p", and base "s"
         * with "p" gives "s/p".
         */
        public String getUrl(String path, int flags) {
            if (path.startsWith("http://") || path.startsWith("https://") || LogConfig.serverUrl == null) {
                return path;
            }
            String base = LogConfig.serverUrl;
            if (base.endsWith("/") && path.startsWith("/")) {
                return base + path.substring(1);
            }
            return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
        }
    }

    /**
     * Shared resolver that send uses for every request URL.
     */
    public static final UrlConfig urlConfig = new UrlConfig();

    private static final String TAG = "TaskExecutor";
    /**
     * Codes for the ServerErrors that call builds itself: NO_NETWORK when isOnline fails,
     * TRANSPORT_ERROR when send throws.
     */
    private static final int NO_NETWORK = -75124;
    private static final int TRANSPORT_ERROR = -1;
    /**
     * Default timeout, applied to connecting and to reading, each on its own.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final AtomicInteger THREADS = new AtomicInteger();
    /**
     * Four daemon threads run up to four requests at once; further tasks wait in the pool's
     * unbounded queue, and the threads do not hold the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "sdk-request-" + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private TaskExecutor() {
    }

    /**
     * Work submitted to this pool shares its four threads with requests.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static void execute(String method, String path, Map<String, ?> params, int flags, Class<?> cls,
            ServerCallback cb) {
        execute(method, path, params, flags, cls, TIMEOUT_MS, cb);
    }

    public static void execute(final String method, final String path, final Map<String, ?> params, final int flags,
            final Class<?> cls, final int timeoutMs, final ServerCallback cb) {
        // Returns at once. call turns failures into ServerErrors, so the callback receives either
        // a reply or a ServerError, on the main thread.
        EXECUTOR.execute(() -> deliver(call(method, path, params, flags, cls, timeoutMs, null, null), cb));
    }

    /** Synchronous: the reply, a ServerError, RequestResult.FAILED (no network) or RequestResult.ERROR (I/O). */
    public static Object request(String method, String path, Map<String, ?> params, int flags, Class<?> cls) {
        // This overload checks connectivity itself instead of going through call, so its failures
        // come back as RequestResult markers, which callers compare by identity.
        if (!isOnline()) {
            return RequestResult.FAILED;
        }
        try {
            return send(method, path, params, flags, cls, TIMEOUT_MS, null, null);
        } catch (Exception e) {
            LogUtil.debug(TAG, path + " failed: " + e);
            return RequestResult.ERROR;
        }
    }

    /** Synchronous: the reply, or a ServerError (also for no network and I/O errors). */
    public static Object request(String method, String path, Map<String, ?> params, int flags, Class<?> cls,
            long timeoutMs) {
        // Runs on the caller's thread; send's exceptions, including Android's
        // NetworkOnMainThreadException, come back as a TRANSPORT_ERROR ServerError.
        return call(method, path, params, flags, cls, (int) timeoutMs, null, null);
    }

    /** Posts raw bytes of the given MIME type; the reply is a String. */
    public static void upload(final String mime, final byte[] data, final String path, final int flags,
            final ServerCallback cb) {
        // With params null, only the tokens are encoded, and they go into the URL because data is
        // set; cls is null, so the reply stays a String.
        EXECUTOR.execute(() -> deliver(call("POST", path, null, flags, null, TIMEOUT_MS, mime, data), cb));
    }

    private static void deliver(final Object result, final ServerCallback cb) {
        // Without a callback, the request still runs but its outcome is dropped.
        if (cb == null) {
            return;
        }
        // Posting to the main looper lets callbacks touch UI; a fresh Handler each time needs no
        // shared state.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only ServerError instances go to onError; any other value, a String or a mapped
            // object, goes to onSuccess.
            if (result instanceof ServerError) {
                cb.onError((ServerError) result);
            } else {
                cb.onSuccess(result);
            }
        });
    }

    private static boolean isOnline() {
        Context context = SdkEnvironment.getInstance().getContext();
        // With no context, connectivity cannot be checked, so the request is attempted.
        return context == null || NetworkUtils.isNetworkAvailable(context);
    }

    private static Object call(String method, String path, Map<String, ?> params, int flags, Class<?> cls,
            int timeoutMs, String mime, byte[] data) {
        if (!isOnline()) {
            return new ServerError(NO_NETWORK, "network unavailable");
        }
        try {
            return send(method, path, params, flags, cls, timeoutMs, mime, data);
        } catch (Exception e) {
            LogUtil.debug(TAG, path + " failed: " + e);
            return new ServerError(TRANSPORT_ERROR, String.valueOf(e));
        }
    }

    /** Sends one request; returns the parsed reply or, for an HTTP error status, a ServerError. */
    private static Object send(String method, String path, Map<String, ?> params, int flags, Class<?> cls,
            int timeoutMs, String mime, byte[] data) throws IOException {
        // Tokens are merged before encoding, so each request carries them whenever SdkEnvironment
        // holds them.
        String query = encode(withTokens(params));
        boolean get = "GET".equalsIgnoreCase(method);
        String url = urlConfig.getUrl(path, flags);
        // GET requests and raw uploads carry parameters in the URL, joined with & if the path
        // already has a ?. For example, GET "a?x=1" with token t gives "a?x=1&access_token=t".
        if ((get || data != null) && !query.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        // A raw upload sends its bytes and GET sends no body; other methods send the form-encoded
        // query, which is empty bytes when there are no parameters.
        byte[] body = data != null ? data : get ? null : query.getBytes(StandardCharsets.UTF_8);
        LogUtil.debug(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HttpURLConnection accepts only upper-case method names such as POST and throws for
            // any other.
            conn.setRequestMethod(method.toUpperCase());
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", data != null ? mime
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // getInputStream throws for error statuses, so their body is read from the error
            // stream instead.
            String reply = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            LogUtil.debug(TAG, status + " " + reply);
            if (status >= 400) {
                return toError(status, reply);
            }
            if (cls == null || cls == String.class) {
                return reply;
            }
            return new JsonMapper().fromJson(reply, cls);
        } finally {
            // Disconnecting in finally releases the connection even when writing or reading
            // throws.
            conn.disconnect();
        }
    }

    /**
     * Copies params into an insertion-ordered map, so the encoded order follows the caller's map.
     * access_token and token_secret are then added from SdkEnvironment unless the caller already
     * set those keys. The caller's map is left as it was.
     */
    private static Map<String, Object> withTokens(Map<String, ?> params) {
        Map<String, Object> all = new LinkedHashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        SdkEnvironment env = SdkEnvironment.getInstance();
        for (String key : new String[] {"access_token", "token_secret"}) {
            Object value = env.getAttribute(key);
            if (value != null && !all.containsKey(key)) {
                all.put(key, value);
            }
        }
        return all;
    }

    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // A null value drops its key entirely, not even "key=".
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Form encoding turns a space into + and escapes & and =, so "a b&c" is sent as
            // a+b%26c.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the response has no body; that reads as "".
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // For a non-empty buffer, read blocks until at least one byte arrives, so the loop
            // ends only at end of stream (-1).
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A JSON object with err_code yields that code and err_detail, or the whole body when
     * err_detail is absent or null. For example, 403 with {"err_code":1001,"err_detail":"bad"}
     * gives (1001, "bad"). Anything else keeps the HTTP status: 502 with an HTML page gives (502,
     * page), and an empty body parses to JSON null and does the same. Malformed JSON, or an
     * err_code that is not a number, throws a RuntimeException here and also falls back to the
     * status.
     */
    private static ServerError toError(int status, String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("err_code")) {
                JsonObject o = json.getAsJsonObject();
                JsonElement detail = o.get("err_detail");
                return new ServerError(o.get("err_code").getAsInt(),
                        detail == null || detail.isJsonNull() ? body : detail.getAsString());
            }
        } catch (RuntimeException e) {
            // not a JSON error answer: fall through
        }
        return new ServerError(status, body);
    }
}
