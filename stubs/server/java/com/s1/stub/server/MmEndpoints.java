package com.s1.stub.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MM payment channel's path: change_mm_deploies, the stop windows of the MM companies (a JSON array, the n-th
 * entry {"start_time","end_time"} in epoch seconds for company n). None is set; a test may put another reply in
 * STATE under "mm.stop_config".
 */
public final class MmEndpoints {
    /** The parameters of each change_mm_deploies request, in order. */
    public static final List<Map<String, String>> STOP_CONFIG_REQUESTS = new CopyOnWriteArrayList<>();

    private MmEndpoints() {
    }

    static void install() {
        SdkServer.route("change_mm_deploies", r -> {
            STOP_CONFIG_REQUESTS.add(r.params());
            return SdkServer.ok(String.valueOf(SdkServer.STATE.getOrDefault("mm.stop_config", "[]")));
        });
    }
}
