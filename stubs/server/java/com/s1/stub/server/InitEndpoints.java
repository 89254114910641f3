package com.s1.stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The init plugin's endpoints: version check and update download, apk blacklist, charge points (game_config: NoticeEndpoints). */
final class InitEndpoints {
    private InitEndpoints() {
    }

    static void install(HttpServer server) {
        // The newest release; its download url is made absolute for this server.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        SdkServer.route("version/checkupdate", r -> SdkServer.ok(SdkServer.readData("update.json")
                .replace("\"url\":\"", "\"url\":\"" + base)));
        SdkServer.route("games/apk_blacklist", r -> SdkServer.ok(SdkServer.readData("apk_blacklist.json")));
        SdkServer.route("payments/spec_charge_point", r -> SdkServer.ok(SdkServer.readData("charge_points.json")));
        // The update package, with Content-Length; "Range: bytes=N-" resumes it from byte N.
        server.createContext("/update/", ex -> {
            byte[] apk = apk();
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-")
                    ? Math.min(apk.length, Integer.parseInt(range.substring(6, range.length() - 1))) : 0;
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(Arrays.copyOfRange(apk, from, apk.length));
            }
        });
    }

    /** The update package: 300 KB of text, so that a download reports progress and can be resumed. */
    private static byte[] apk() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 300 * 1024) {
            sb.append("FishOutOfWater 1.1 update package ").append(sb.length()).append('\n');
        }
        return sb.substring(0, 300 * 1024).getBytes(StandardCharsets.US_ASCII);
    }
}
