package com.s1.stub.server;

import static com.s1.stub.server.SdkServer.error;
import static com.s1.stub.server.SdkServer.json;
import static com.s1.stub.server.SdkServer.ok;
import static com.s1.stub.server.SdkServer.route;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user endpoints: accounts in memory (device accounts, registered names, passwords), tokens,
 * account info, update_security and openid_sessionid. Requests carry the token as access_token.
 */
public final class UserEndpoints {
    static final String GAME_ID = "1001";
    static final String NICK_RULE = "[a-zA-Z][a-zA-Z0-9]{5,31}";

    /** One account: its player fields and password ("" when none is set). */
    static final class Account {
        String id, nickname, password = "", phone = "", udid = "";
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();

    private UserEndpoints() {
    }

    public static void install() {
        route("account/device_token", r -> {
            String udid = r.params().getOrDefault("udid", "");
            for (Account a : ACCOUNTS.values()) {
                if (!udid.isEmpty() && udid.equals(a.udid)) {
                    return token(a);
                }
            }
            Account a = create(null);
            a.udid = udid;
            return token(a);
        });
        route("account/register", r -> {
            Map<String, String> p = r.params();
            if ("1".equals(p.get("is_default_nick"))) {
                return token(create(null));
            }
            String nick = p.getOrDefault("nickname", ""), pwd = p.getOrDefault("password", "");
            if (!nick.matches(NICK_RULE)) {
                return error(400, 1001, "invalid nickname");
            }
            if (pwd.length() < 6 || pwd.length() > 32) {
                return error(400, 1002, "invalid password");
            }
            if (byName(nick) != null) {
                return error(400, 1003, "nickname already taken");
            }
            Account a = create(nick);
            a.password = pwd;
            return token(a);
        });
        route("account/login", r -> {
            Account a = byName(r.params().getOrDefault("login_name", ""));
            if (a == null || a.password.isEmpty() || !a.password.equals(r.params().get("login_password"))) {
                return error(401, 1004, "wrong user name or password");
            }
            return token(a);
        });
        route("account/basic_info", r -> {
            Account a = TOKENS.get(r.params().getOrDefault("access_token", ""));
            if (a == null) {
                return error(401, 1005, "invalid token");
            }
            Map<String, Object> player = new LinkedHashMap<>();
            player.put("id", a.id);
            player.put("nickname", a.nickname);
            player.put("avatar_url", "");
            player.put("phone", a.phone);
            player.put("current_device_udid", a.udid);
            player.put("has_password", !a.password.isEmpty());
            return ok(json(Map.of("player", player, "game", Map.of("id", GAME_ID))));
        });
        route("account/update_security", r -> {
            Map<String, String> p = r.params();
            Account a = TOKENS.get(p.getOrDefault("access_token", ""));
            String nick = p.getOrDefault("nickname", ""), pwd = p.getOrDefault("new_password", "");
            if (a == null) {
                return error(401, 1005, "invalid token");
            }
            if (!a.password.isEmpty() && !a.password.equals(p.get("old_password"))) {
                return error(400, 1006, "wrong old password");
            }
            if (!nick.matches(NICK_RULE) || pwd.length() < 6 || pwd.length() > 32) {
                return error(400, 1001, "invalid nickname or password");
            }
            Account other = byName(nick);
            if (other != null && other != a) {
                return error(400, 1003, "nickname already taken");
            }
            a.nickname = nick;
            a.password = pwd;
            return ok("{}");
        });
        route("account/openid_sessionid", r -> {
            Account a = TOKENS.get(r.params().getOrDefault("access_token", ""));
            if (a == null || !a.id.equals(r.params().get("player_id"))) {
                return error(401, 1005, "invalid token");
            }
            return ok(json(Map.of("openid", "open" + a.id, "sessionid", UUID.randomUUID().toString())));
        });
    }

    static synchronized Account create(String nickname) {
        Account a = new Account();
        a.id = String.valueOf(100001 + ACCOUNTS.size());
        a.nickname = nickname != null ? nickname : "player" + a.id;
        ACCOUNTS.put(a.id, a);
        return a;
    }

    private static Account byName(String nickname) {
        for (Account a : ACCOUNTS.values()) {
            if (a.nickname.equalsIgnoreCase(nickname)) {
                return a;
            }
        }
        return null;
    }

    static SdkServer.Reply token(Account a) {
        String key = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(key, a);
        return ok(json(Map.of("token_key", key, "token_secret", UUID.randomUUID().toString().replace("-", ""))));
    }
}
