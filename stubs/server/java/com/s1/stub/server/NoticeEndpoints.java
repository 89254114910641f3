package com.s1.stub.server;

/** The notice list and the game config (with the AGSDK notice switch) of the server stand-in. */
public final class NoticeEndpoints {
    private NoticeEndpoints() {
    }

    public static void install() {
        // The notices of data/notices.json, for any channel and device.
        SdkServer.route("casual_notice/list", r -> SdkServer.ok(SdkServer.readData("notices.json")));
        // The game config of data/game_config.json; source_type 2 asks for the AGSDK notice switch.
        SdkServer.route("game_config", r -> SdkServer.ok(SdkServer.readData("game_config.json")));
    }
}
