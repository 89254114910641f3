package com.s1.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The notice list and the game config (with the AGSDK notice switch) of the server stand-in. */
public final class NoticeEndpoints {
    private NoticeEndpoints() {
    }

    public static void install() {
        // The notices of data/notices.json, for any channel and device.
        SdkServer.route("casual_notice/list", r -> SdkServer.ok(SdkServer.readData("notices.json")));
        // The game config of data/game_config.json for the source_type asked (2: the AGSDK notice switch), as
        // "result"; an unknown type is an error status, which the SDK's callers take as onError.
        SdkServer.route("game_config", r -> {
            JsonElement config = JsonParser.parseString(SdkServer.readData("game_config.json")).getAsJsonObject()
                    .get(r.params().getOrDefault("source_type", ""));
            return config == null ? SdkServer.error(400, 1201, "unknown source_type")
                    : SdkServer.ok("{\"result\":" + config + "}");
        });
    }
}
