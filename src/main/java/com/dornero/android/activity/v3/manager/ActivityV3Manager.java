/*
 * Static state shared by the whole process: fetchActivityList fills an id-to-JSON map that
 * hasActivity, getActivityType and getActivityJsonById read, and a type-to-handler table fixed at
 * class load answers getActivityHandler. Lookups by id give null until a fetch that holds that id
 * has succeeded, so a FlowOrderActivityHandler launch needs that fetch first to find its page URL.
 */
package com.dornero.android.activity.v3.manager;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.activity.v3.bean.ActivityContent;
import com.dornero.android.activity.v3.impl.ActivityHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the activity list from the server, keeps each activity's JSON by id and maps the native
 * activity types to their handlers.
 */
public final class ActivityV3Manager {
    /**
     * Concurrent because the server callback writes it while other threads may read it; entries
     * are only added or overwritten, never removed, so ids from earlier fetches stay.
     */
    private static final Map<Integer, String> activities = new ConcurrentHashMap<Integer, String>();
    /**
     * Written only in the static block below and only read after that. Each type gets its own
     * handler instance, so each keeps the callback of its own last launch.
     */
    private static final Map<String, ActivityHandler> handlers = new HashMap<String, ActivityHandler>();

    static {
        handlers.put("tencent_awards_bag", new FlowOrderActivityHandler());
        handlers.put("sim_type_bag", new FlowOrderActivityHandler());
    }

    private ActivityV3Manager() {
    }

    /** GETs activity/list; OK carries the list (a JSON array) after its activities are kept, ERROR the reason. */
    public static void fetchActivityList(Map<String, String> params, final PluginResultHandler2 handler) {
        TaskExecutor.execute("GET", "activity/list", params, 0, null, new ServerCallback() {
            public void onSuccess(Object result) {
                try {
                    JSONArray list = new JSONArray(String.valueOf(result));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject activity = list.getJSONObject(i);
                        // A repeated id overwrites the earlier entry. An element without an
                        // integer id throws, which keeps the entries stored so far and sends ERROR
                        // instead of OK.
                        activities.put(activity.getInt("id"), activity.toString());
                    }
                } catch (Exception e) {
                    handler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, String.valueOf(e)));
                    return;
                }
                handler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, String.valueOf(result)));
            }

            public void onError(ServerError error) {
                handler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, error.err_detail));
            }
        });
    }

    public static boolean hasActivity(int activityId) {
        return activities.containsKey(activityId);
    }

    public static String getActivityType(int activityId) {
        String json = activities.get(activityId);
        // Parses the stored JSON again on every call; an id never fetched gives null instead of a
        // parse.
        return json == null ? null : new JsonMapper().fromJson(json, ActivityContent.class).type;
    }

    public static ActivityHandler getActivityHandler(String type) {
        return handlers.get(type);
    }

    /** The activity's JSON (id, type, h5_url, custom_event_id), or null when the list did not hold it. */
    public static String getActivityJsonById(int activityId) {
        return activities.get(activityId);
    }
}
