/*
 * Serves the competition SDK's HTTP calls through one synchronized dispatch method, so requests
 * read and change the in-memory maps one at a time. Dispatch merges the URL query and the form
 * body into one parameter map, where a body value replaces a query value of the same name. It then
 * finds the caller by cookie and hands both to answer, which picks the handler by exact path; any
 * exception thrown there becomes ret -1 carrying the exception text. When a handler returns the
 * player as a fourth element, dispatch sends that player's token in a Set-Cookie header. Places
 * are recomputed on every call by sorting a competition's nickname-to-score map by score, highest
 * first, and the stable sort keeps tied nicknames in insertion order.
 */
package com.s1.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the competition server of the competition SDK (com.zl.bulogame.game.sdk): the
 * /mixtop/* and /member/reg paths and the crash upload /dataupload/android_collapse.php. Every
 * reply is {ret, msg, result}. Competitions, their seeded ranks (nickname -> score), prize places,
 * notices and rules come from data/competition.json; players, uploaded scores, prize applications
 * and crash reports live in memory. A player is known by the accessToken cookie that register and
 * uploadRankeyv2 set, and owns the seeded ranks under their nickname.
 */
public final class CompetitionEndpoints {
    /** Crash reports received, oldest first. */
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Player> players = new LinkedHashMap<>();
    /** competition id -> nickname -> best score; seeded from the data file. */
    private final Map<Integer, Map<String, Integer>> scores = new LinkedHashMap<>();
    /** "competitionId:uid" -> phone. */
    private final Map<String, String> applied = new LinkedHashMap<>();
    private final JsonObject data;

    private static final class Player {
        final int uid;
        final String nickname;
        final String uuid;
        final String token = UUID.randomUUID().toString().replace("-", "");

        Player(int uid, String nickname, String uuid) {
            this.uid = uid;
            this.nickname = nickname;
            this.uuid = uuid;
        }
    }

    private CompetitionEndpoints() throws IOException {
        data = JsonParser.parseString(SdkServer.readData("competition.json")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("competitions")) {
            Map<String, Integer> seeded = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> s : e.getAsJsonObject().getAsJsonObject("ranks").entrySet()) {
                seeded.put(s.getKey(), s.getValue().getAsInt());
            }
            scores.put(e.getAsJsonObject().get("id").getAsInt(), seeded);
        }
    }

    /**
     * Answers the competition paths on the given server, beside SdkServer's own "/" context, with
     * fresh in-memory state.
     */
    public static CompetitionEndpoints install(HttpServer server) throws IOException {
        CompetitionEndpoints endpoints = new CompetitionEndpoints();
        for (String prefix : new String[] {"/mixtop/", "/member/", "/dataupload/"}) {
            server.createContext(prefix, endpoints::dispatch);
        }
        return endpoints;
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Player me = players.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
        Object[] reply;
        try {
            reply = answer(ex.getRequestURI().getPath(), p, me);
        } catch (Exception e) {
            reply = reply(-1, String.valueOf(e), null);
        }
        if (reply.length > 3) {
            ex.getResponseHeaders().add("Set-Cookie", "accessToken=" + ((Player) reply[3]).token + "; Path=/");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ret", reply[0]);
        body.put("msg", reply[1]);
        body.put("result", reply[2] == null ? new LinkedHashMap<>() : reply[2]);
        byte[] out = SdkServer.json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {ret, msg, result} and, to set the player's cookie, the player. */
    private Object[] answer(String path, Map<String, String> p, Player me) {
        if (path.equals("/dataupload/android_collapse.php")) {
            crashReports.add(p.getOrDefault("data", ""));
            return reply(0, "ok", null);
        }
        if (path.equals("/member/reg")) {
            return register(p);
        }
        if (path.equals("/mixtop/getActiveGame")) {
            JsonObject active = null;
            for (JsonElement e : data.getAsJsonArray("competitions")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("marketid").getAsString().equals(p.get("marketid"))
                        && (active == null || c.get("status").getAsInt() == 1)) {
                    active = c;
                }
            }
            if (active == null) {
                return reply(4, "no competition", null);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[] {"status", "id", "name", "marketid", "createtime", "startTime",
                    "endTime", "prizeintro", "ruleintro"}) {
                r.put(k, plain(active.get(k)));
            }
            r.put("banner", map(active.getAsJsonObject("banner")));
            return reply(0, "ok", r);
        }
        JsonObject c = competition(p.get("id"), p.get("marketid"));
        if (c == null) {
            return reply(4, "no such competition", null);
        }
        int id = c.get("id").getAsInt();
        switch (path) {
            case "/mixtop/getTopN": {
                List<Object> list = new ArrayList<>();
                int rank = 0;
                for (Map.Entry<String, Integer> e : ranking(id)) {
                    if (++rank > data.get("topN").getAsInt()) {
                        break;
                    }
                    list.add(row(rank, e.getKey(), e.getValue()));
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("list", list);
                r.put("total", scores.get(id).size());
                return reply(0, "ok", r);
            }
            case "/mixtop/getNotice":
                return reply(0, "ok", map(c.getAsJsonObject("notice")));
            case "/mixtop/getRule": {
                Map<String, Object> r = new LinkedHashMap<>();
                for (String k : new String[] {"id", "name", "ruleintro", "prizeintro"}) {
                    r.put(k, plain(c.get(k)));
                }
                return reply(0, "ok", r);
            }
            case "/mixtop/uploadRankeyv2":
                return upload(c, p, me);
            default:
                break;
        }
        if (me == null) {
            return reply(2, "not logged in", null);
        }
        switch (path) {
            case "/mixtop/getMyTopN":
                return reply(0, "ok", row(place(id, me.nickname), me.nickname, score(id, me.nickname)));
            case "/mixtop/getMyPrizeList": {
                List<Object> list = new ArrayList<>();
                int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Integer.MAX_VALUE;
                JsonArray all = data.getAsJsonArray("competitions");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject each = all.get(i).getAsJsonObject();
                    if (list.size() < limit && each.get("marketid").getAsString().equals(p.get("marketid"))
                            && each.get("id").getAsInt() <= id) {
                        list.add(prize(each, me));
                    }
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("list", list);
                return reply(0, "ok", r);
            }
            case "/mixtop/applyPrize":
                if (!String.valueOf(p.get("phone")).matches("1\\d{10}")) {
                    return reply(5, "bad phone number", null);
                }
                if (!prize(c, me).get("prizeStatus").equals(2)) {
                    return reply(1, "no prize to apply for", null);
                }
                applied.put(id + ":" + me.uid, p.get("phone"));
                return reply(0, "ok", null);
            default:
                return reply(404, "no such path: " + path, null);
        }
    }

    /** ret 0 registered (again, for the same name on the same device); 1 name taken; 3 the device has another name. */
    private Object[] register(Map<String, String> p) {
        String nickname = p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty()) {
            return reply(2, "empty nickname", null);
        }
        Player player = null;
        for (Player each : players.values()) {
            if (each.nickname.equals(nickname) && !each.uuid.equals(p.get("UUID"))) {
                return reply(1, "nickname taken", null);
            }
            if (each.uuid.equals(p.get("UUID"))) {
                if (!each.nickname.equals(nickname)) {
                    return reply(3, "device already registered", null);
                }
                player = each;
            }
        }
        if (player == null) {
            player = new Player(10000 + players.size() + 1, nickname, p.getOrDefault("UUID", ""));
            players.put(player.token, player);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", player.uid);
        r.put("nickname", player.nickname);
        return new Object[] {0, "ok", r, player};
    }

    /** ret 0 kept (best score counts), 3 the competition is over; the uploader is registered if new. */
    private Object[] upload(JsonObject c, Map<String, String> p, Player me) {
        if (c.get("status").getAsInt() != 1) {
            return reply(3, "competition is over", null);
        }
        if (me == null) {
            Object[] reg = register(p);
            if (!reg[0].equals(0)) {
                return reg;
            }
            me = (Player) reg[3];
        }
        int id = c.get("id").getAsInt();
        int score = Math.max(score(id, me.nickname), Integer.parseInt(p.get("rankval")));
        scores.get(id).put(me.nickname, score);
        int level = 0;
        String levelname = "";
        for (JsonElement e : data.getAsJsonArray("levels")) {
            if (score >= e.getAsJsonObject().get("score").getAsInt()) {
                level++;
                levelname = e.getAsJsonObject().get("name").getAsString();
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("place", place(id, me.nickname));
        r.put("score", score);
        r.put("uid", me.uid);
        r.put("nickname", me.nickname);
        r.put("level", level);
        r.put("levelname", levelname);
        return new Object[] {0, "ok", r, me};
    }

    /** Prize status: 0 not taken part, 1 no prize (yet), 2 available, 3 applied for. */
    private Map<String, Object> prize(JsonObject c, Player me) {
        int id = c.get("id").getAsInt();
        int place = place(id, me.nickname);
        boolean won = c.get("status").getAsInt() != 1 && place <= c.get("prizePlaces").getAsInt();
        int status = place == 0 ? 0 : !won ? 1 : applied.containsKey(id + ":" + me.uid) ? 3 : 2;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("prizeStatus", status);
        r.put("durationTime", c.get("startTime").getAsString() + " - " + c.get("endTime").getAsString());
        r.put("compitionName", c.get("name").getAsString());
        r.put("ranking", place);
        r.put("joinNumber", scores.get(id).size());
        r.put("score", score(id, me.nickname));
        return r;
    }

    private JsonObject competition(String id, String marketid) {
        for (JsonElement e : data.getAsJsonArray("competitions")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id) && c.get("marketid").getAsString().equals(marketid)) {
                return c;
            }
        }
        return null;
    }

    private List<Map.Entry<String, Integer>> ranking(int id) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.get(id).entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    /** 1-based place, 0 when the nickname has no score. */
    private int place(int id, String nickname) {
        List<Map.Entry<String, Integer>> list = ranking(id);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(nickname)) {
                return i + 1;
            }
        }
        return 0;
    }

    private int score(int id, String nickname) {
        return scores.get(id).getOrDefault(nickname, 0);
    }

    private static Map<String, Object> row(int rank, String nickname, int score) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rank", rank);
        r.put("nickname", nickname);
        r.put("score", score);
        return r;
    }

    private static Object[] reply(int ret, String msg, Object result) {
        return new Object[] {ret, msg, result};
    }

    private static Map<String, Object> map(JsonObject o) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            r.put(e.getKey(), plain(e.getValue()));
        }
        return r;
    }

    private static Object plain(JsonElement e) {
        return e.getAsJsonPrimitive().isNumber() ? (Object) e.getAsInt() : e.getAsString();
    }

    private static String cookie(String header) {
        for (String part : (header == null ? "" : header).split(";")) {
            if (part.trim().startsWith("accessToken=")) {
                return part.trim().substring("accessToken=".length());
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : (s == null ? "" : s).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
