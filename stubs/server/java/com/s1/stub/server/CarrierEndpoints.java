package com.s1.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The carrier channels' paths: get_cm_mp_switch (China Mobile MP or SMS, from data/carrier.json) and
 * sc_wirelessmusic (China Mobile online pay). The online pay answers unpaid (resCode 1) unless test code puts
 * resCode 0 in STATE "carrier.resCode"; its reply is signed with md5(url + time + the app's secret).
 */
public final class CarrierEndpoints {
    /** Requests of get_cm_mp_switch so far. */
    public static final AtomicInteger SWITCH_REQUESTS = new AtomicInteger();

    private CarrierEndpoints() {
    }

    private static JsonObject data() throws Exception {
        return JsonParser.parseString(SdkServer.readData("carrier.json")).getAsJsonObject();
    }

    static void install() {
        SdkServer.route("get_cm_mp_switch", r -> {
            SWITCH_REQUESTS.incrementAndGet();
            return SdkServer.ok("{\"status\":" + data().get("cm_mp_switch") + "}");
        });
        SdkServer.route("sc_wirelessmusic", r -> {
            JsonObject secrets = data().getAsJsonObject("secrets");
            String appKey = r.params().get("app_key");
            if (appKey == null || !secrets.has(appKey)) {
                return SdkServer.error(403, 403, "unknown app_key");
            }
            if (r.params().get("product_id") == null || r.params().get("price") == null) {
                return SdkServer.error(400, 400, "product_id and price are required");
            }
            int code = (Integer) SdkServer.STATE.getOrDefault("carrier.resCode", 1);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String url = "http://127.0.0.1:" + SdkServer.port() + "/" + r.path();
            byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    (url + time + secrets.get(appKey).getAsString()).getBytes(StandardCharsets.UTF_8));
            JsonObject reply = new JsonObject();
            reply.addProperty("resCode", code);
            reply.addProperty("resMsg", code == 0 ? "paid" : "not paid by the carrier");
            reply.addProperty("sign", String.format("%032x", new BigInteger(1, md5)));
            reply.addProperty("time", time);
            return SdkServer.ok(reply.toString());
        });
    }
}
