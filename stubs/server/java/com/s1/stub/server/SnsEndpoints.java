package com.s1.stub.server;

import static com.s1.stub.server.SdkServer.error;
import static com.s1.stub.server.SdkServer.json;
import static com.s1.stub.server.SdkServer.ok;
import static com.s1.stub.server.SdkServer.route;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Sina authorization and the SDK server's Sina and Weixin paths. Sina: the login
 * redirect (the stand-in's own authorization page), the page itself, which signs a new Sina user in
 * and redirects to a callback URL with "#access_token=...&expires_in=...", and the exchange of that
 * token for the SDK's token of the account bound to the Sina user. Weixin: the share template, red
 * packages (counted per app key) and their count, the template image, the deprecated message
 * template and the sign-in code exchange. Templates are in data/weixin_share.json.
 */
public final class SnsEndpoints {
    static final Map<String, String> SINA_USERS = new ConcurrentHashMap<>();
    static final Map<String, UserEndpoints.Account> SINA_ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, Integer> RED_PACKAGES = new ConcurrentHashMap<>();

    private SnsEndpoints() {
    }

    /** Routes the paths on the given server, beside SdkServer's own "/" context. */
    public static void install(HttpServer server) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        route("social/sina/redirect", r -> ok(json(Map.of("redirect", base + "social/sina/authorize"))));
        server.createContext("/social/sina/authorize", ex -> {
            String token = "sina" + UUID.randomUUID().toString().replace("-", "");
            String uid = String.valueOf(2000001 + SINA_USERS.size());
            SINA_USERS.put(token, uid);
            ex.getResponseHeaders().set("Location",
                    base + "social/sina/callback#access_token=" + token + "&expires_in=86400&uid=" + uid);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        route("social/sina/token", r -> {
            String uid = SINA_USERS.get(r.params().getOrDefault("sina_token", ""));
            if (uid == null) {
                return error(401, 1101, "invalid sina token");
            }
            return UserEndpoints.token(SINA_ACCOUNTS.computeIfAbsent(uid, u -> UserEndpoints.create(null)));
        });
        route("sns/wechat_share_info", r -> ok(template("share").replace("{server}", base)));
        route("sns/wechat_redbag", r -> {
            RED_PACKAGES.merge(r.params().getOrDefault("consumer_key", ""), 1, Integer::sum);
            return ok(template("redbag").replace("{server}", base)
                    .replace("{rwd_num}", r.params().getOrDefault("rwd_num", "0")));
        });
        route("sns/wechat_redbag_count", r -> ok(json(Map.of("count",
                RED_PACKAGES.getOrDefault(r.params().getOrDefault("consumer_key", ""), 0)))));
        server.createContext("/sns/wechat_share_image", SnsEndpoints::image);
        route("get_weixin_template", r -> ok("{\"data\":" + template(r.params().getOrDefault("type", "5")) + "}"));
        route("sns/oauth2/access_token", r -> {
            String code = r.params().getOrDefault("code", "");
            if (!code.startsWith("code_" + r.params().get("appid") + "_")) {
                return error(400, 40029, "invalid code");
            }
            return ok(json(Map.of("access_token", "wx" + UUID.nameUUIDFromBytes(code.getBytes()).toString().replace("-", ""),
                    "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", "o" + Integer.toHexString(code.hashCode()), "scope", "snsapi_userinfo")));
        });
    }

    /** The named part of data/weixin_share.json as JSON text. */
    private static String template(String name) throws IOException {
        JsonObject all = JsonParser.parseString(SdkServer.readData("weixin_share.json")).getAsJsonObject();
        return all.has(name) ? all.get(name).toString() : "{}";
    }

    private static void image(HttpExchange ex) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get(System.getProperty("sdk.server.data", "stubs/server/data"), "weixin_share.png"));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }
}
