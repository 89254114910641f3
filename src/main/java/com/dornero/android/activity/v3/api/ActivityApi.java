package com.dornero.android.activity.v3.api;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-activity requests of the activity server. Each sends the params with activity_id and
 * hands the raw JSON reply to the callback on the main thread.
 */
public final class ActivityApi {
    private ActivityApi() {
    }

    public static void getActivityExtraInfo(int activityId, Map<String, Object> params, ServerCallback callback) {
        send("GET", "activity/extra_info", activityId, params, callback);
    }

    public static void getUserInfo(int activityId, Map<String, Object> params, ServerCallback callback) {
        send("GET", "activity/user_info", activityId, params, callback);
    }

    public static void postUserInfo(int activityId, Map<String, Object> params, ServerCallback callback) {
        send("POST", "activity/user_info", activityId, params, callback);
    }

    /** Like postUserInfo; the reply carries the stored data under "result". */
    public static void postUserInfoV2(int activityId, Map<String, Object> params, ServerCallback callback) {
        send("POST", "activity/user_info_v2", activityId, params, callback);
    }

    private static void send(String method, String path, int activityId, Map<String, Object> params,
            ServerCallback callback) {
        Map<String, Object> all = new HashMap<String, Object>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("activity_id", activityId);
        TaskExecutor.execute(method, path, all, 0, null, callback);
    }
}
