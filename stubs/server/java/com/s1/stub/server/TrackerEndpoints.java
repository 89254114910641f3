package com.s1.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stands in for the tracker's server (com.calbedex). POST dlog/event accepts one event map, a JSON
 * object with a "method", keeps it in memory (EVENTS, readable by tests), prints it and answers 200 "{}".
 * GET dlog/address is the CDN-address request: it answers the stand-in's own address, as the
 * tracker's RequestConfig expects it: "01" + an 8-character DES key + the upper-case hex DES/ECB
 * cipher text of {"result":{"action_sat":"http://127.0.0.1:port/","exp":ADDRESS_EXP}}.
 */
public final class TrackerEndpoints {
    /** Events received, oldest first; each maps field -> value as text (null for JSON null). */
    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());
    /** Seconds the tracker may keep the address: 30 days. */
    public static final int ADDRESS_EXP = 30 * 24 * 3600;
    private static final String KEY = "stub8key";

    private TrackerEndpoints() {
    }

    /** Routes the tracker's paths on SdkServer bound to this port, with an empty event list. */
    public static void install(int port) {
        EVENTS.clear();
        String address = "{\"result\":{\"action_sat\":\"http://127.0.0.1:" + port + "/\",\"exp\":" + ADDRESS_EXP + "}}";
        SdkServer.route("dlog/address", r -> SdkServer.ok("01" + KEY + encrypt(address)));
        SdkServer.route("dlog/event", TrackerEndpoints::event);
    }

    private static SdkServer.Reply event(SdkServer.Request r) {
        JsonElement root = r.body().length == 0 ? null
                : JsonParser.parseString(new String(r.body(), StandardCharsets.UTF_8));
        if (!"POST".equals(r.method()) || root == null || !root.isJsonObject() || !root.getAsJsonObject().has("method")) {
            return SdkServer.error(400, 400, "an event is a POSTed JSON object with a method");
        }
        Map<String, String> event = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            event.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        EVENTS.add(event);
        System.out.println("  [tracker] " + event);
        return SdkServer.ok("{}");
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes())));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
