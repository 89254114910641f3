package com.s1.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the activity server: the activity list (data/activities.json, whatever list type is
 * asked), each activity's extra info, the user data kept in memory per activity and user (the
 * access_token, or "guest"), reported game data, the server time and the activity page.
 */
final class ActivityEndpoints {
    private ActivityEndpoints() {
    }

    static void install() {
        SdkServer.route("activity/list", r -> SdkServer.ok(SdkServer.readData("activities.json")));
        SdkServer.route("activity/extra_info", r -> {
            JsonElement activity = activity(r);
            return activity == null ? noActivity() : SdkServer.ok(activity.getAsJsonObject().has("extra_info")
                    ? activity.getAsJsonObject().get("extra_info").toString() : "{}");
        });
        SdkServer.route("activity/user_info", r -> activity(r) == null ? noActivity()
                : SdkServer.ok(SdkServer.json(userData(r, "activity_user/" + r.params().get("activity_id")))));
        SdkServer.route("activity/user_info_v2", r -> activity(r) == null ? noActivity() : SdkServer.ok(
                "{\"result\":" + SdkServer.json(userData(r, "activity_user/" + r.params().get("activity_id"))) + "}"));
        SdkServer.route("activity/game_data",
                r -> SdkServer.ok(SdkServer.json(userData(r, "game_data/" + r.params().get("type")))));
        SdkServer.route("get_server_time", r -> SdkServer.ok("{\"server_time\":" + System.currentTimeMillis() / 1000 + "}"));
        SdkServer.route("activity/page.html", r -> SdkServer.ok(SdkServer.readData("activity_page.html")));
    }

    private static JsonElement activity(SdkServer.Request r) throws Exception {
        for (JsonElement activity : JsonParser.parseString(SdkServer.readData("activities.json")).getAsJsonArray()) {
            if (activity.getAsJsonObject().get("id").getAsString().equals(r.params().get("activity_id"))) {
                return activity;
            }
        }
        return null;
    }

    private static SdkServer.Reply noActivity() {
        return SdkServer.error(404, 404, "no such activity");
    }

    /** The user's record under key; a POST first stores its params in it. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> userData(SdkServer.Request r, String key) {
        String user = r.params().getOrDefault("access_token", "guest");
        Map<String, String> data = (Map<String, String>) SdkServer.STATE.computeIfAbsent(key + "/" + user,
                k -> new LinkedHashMap<String, String>());
        synchronized (data) {
            if ("POST".equals(r.method())) {
                data.putAll(r.params());
                data.keySet().removeAll(java.util.List.of("activity_id", "access_token", "token_secret"));
            }
            return new LinkedHashMap<>(data);
        }
    }
}
