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
 * bind360GameOutSession: binds a Qihoo login token to an SDK account (one account per token, made on
 * the first bind) and answers a fresh SDK token with the account's Qihoo user info.
 */
public final class QihooEndpoints {
    static final Map<String, UserEndpoints.Account> BOUND = new ConcurrentHashMap<>();

    private QihooEndpoints() {
    }

    public static void install() {
        route("bind360GameOutSession", r -> {
            String token = r.params().getOrDefault("token", "");
            if (token.isEmpty()) {
                return error(401, 1005, "invalid Qihoo token");
            }
            UserEndpoints.Account a = BOUND.computeIfAbsent(token, t -> {
                UserEndpoints.Account account = new UserEndpoints.Account();
                synchronized (UserEndpoints.ACCOUNTS) {
                    account.id = String.valueOf(100001 + UserEndpoints.ACCOUNTS.size());
                    account.nickname = "qihoo" + account.id;
                    account.udid = r.params().getOrDefault("udid", "");
                    UserEndpoints.ACCOUNTS.put(account.id, account);
                }
                return account;
            });
            String key = UUID.randomUUID().toString().replace("-", "");
            UserEndpoints.TOKENS.put(key, a);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("token_key", key);
            result.put("token_secret", UUID.randomUUID().toString().replace("-", ""));
            result.put("360_user_info", Map.of("id", "360" + a.id, "name", a.nickname, "avatar", ""));
            return ok(json(Map.of("result", result)));
        });
    }
}
