package com.s1.stub.server;

/** The game's own paths: its gift config and a date source (the glue's gift_url and date_urls settings). */
public final class GameEndpoints {
    private GameEndpoints() {
    }

    public static void install() {
        // The gift config of data/gift.json, which the game parses.
        SdkServer.route("gift.json", r -> SdkServer.ok(SdkServer.readData("gift.json")));
        // The game reads only the Date header, which every reply carries.
        SdkServer.route("date", r -> SdkServer.ok("{}"));
    }
}
