package com.s1.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The payment SDK's paths: the game's items and methods, the payment profile and notice, givens, redeem codes,
 * orders and the statistics. Data from data/payment.json; a test may put another "payment.givens" JSON, or another
 * "payment.profile" method list, in STATE.
 */
public final class PaymentEndpoints {
    /** Event lines received at stats/upload, in order (each printed). */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /** Orders made through payments/create, and pay clicks, as their parameters. */
    public static final List<Map<String, String>> ORDERS = new CopyOnWriteArrayList<>(), CLICKS = new CopyOnWriteArrayList<>();
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger ORDER_IDS = new AtomicInteger(50000);

    private PaymentEndpoints() {
    }

    private static JsonObject data() throws Exception {
        return JsonParser.parseString(SdkServer.readData("payment.json")).getAsJsonObject();
    }

    static void install() {
        SdkServer.route("paymentprofile/items", r -> SdkServer.ok(data().get("items").toString()));
        SdkServer.route("paymentprofile/methods", r -> SdkServer.ok("{\"flag\":" + data().get("game_flag") + "}"));
        SdkServer.route("paymentprofile", r -> {
            JsonObject profile = new JsonObject();
            profile.add("result", JsonParser.parseString(String.valueOf(
                    SdkServer.STATE.getOrDefault("payment.profile", data().get("profile").toString()))));
            profile.add("balance", data().get("balance"));
            return SdkServer.ok(profile.toString());
        });
        SdkServer.route("paymentprofile/notice", r -> SdkServer.ok("{\"result\":" + data().get("notice") + "}"));
        SdkServer.route("paymentprofile/givens", r -> SdkServer.ok(String.valueOf(
                SdkServer.STATE.getOrDefault("payment.givens", data().get("givens").toString()))));
        SdkServer.route("promotioncode/active", PaymentEndpoints::redeem);
        SdkServer.route("payments/create", r -> {
            String id = "P" + ORDER_IDS.incrementAndGet();
            ORDERS.add(r.params());
            return SdkServer.ok("{\"id\":\"" + id + "\",\"ref_no\":\"" + id + "\"" + PayChannelEndpoints.prepay(r.params()) + "}");
        });
        SdkServer.route("stats/upload", r -> {
            for (String line : new String(r.body(), "UTF-8").split("\n")) {
                if (!line.isEmpty()) {
                    EVENTS.add(line);
                    System.out.println("  [stats] " + line);
                }
            }
            return SdkServer.ok("{\"err_code\":0,\"err_msg\":\"\",\"result\":\"ok\"}");
        });
        SdkServer.route("ogame_payclick_statistic", r -> {
            CLICKS.add(r.params());
            return SdkServer.ok("{\"result\":\"ok\"}");
        });
    }

    /** 3001 unknown code, 3002 another game's, 3003 expired, 3004 used already, 3007 price error; else the product. */
    private static SdkServer.Reply redeem(SdkServer.Request r) throws Exception {
        String code = r.params().getOrDefault("code", "");
        JsonObject entry = data().getAsJsonObject("codes").getAsJsonObject(code);
        if (entry == null) return SdkServer.error(400, 3001, "no such code");
        if (entry.has("app_key") && !entry.get("app_key").getAsString().equals(r.params().get("app_key"))) {
            return SdkServer.error(400, 3002, "code of another game");
        }
        if (LocalDate.parse(entry.get("expires").getAsString()).isBefore(LocalDate.now())) {
            return SdkServer.error(400, 3003, "code expired");
        }
        if (entry.has("price_error")) return SdkServer.error(400, 3007, "price error");
        if (!USED_CODES.add(code)) return SdkServer.error(400, 3004, "code used");
        return SdkServer.ok("{\"promotion_type\":" + entry.get("promotion_type") + ",\"product\":{\"identifier\":\""
                + entry.get("product").getAsString() + "\"}}");
    }
}
