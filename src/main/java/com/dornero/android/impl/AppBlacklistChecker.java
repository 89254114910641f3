/*
 * Decides whether to start a background scan against a list of app names from the backend, keeping
 * the list in preferences for a day. checkBlacklist returns at once unless the app holds
 * GET_TASKS. It then uses the cached list if it is fresh, or asks the server through
 * ServerRequests.requestBlacklist. checkApps parses the list into the shared volatile field and,
 * when the list is not empty, starts a dedicated HandlerThread and sends its handler a first
 * message. reportBlacklistHit sends a report event and shows a warning on the UI thread.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.os.HandlerThread;

import com.calbedex.track.CalbeDexAPI;
import com.privebex.lib.util.PrefUtil;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppBlacklistChecker {
    private static final String TAG = "AppBlackListChecker";

    static final int CHECK_DELAY_MS = 10000;

    /**
     * 86,400,000 ms; the long suffix on 24 makes the last multiplication a long one.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24l;

    private static final String BLACKLIST_CONFIG_KEY = "skynet_impl_app_blacklist";
    private static final String BLACKLIST_REQ_TIME_KEY = "skynet_impl_req_time";

    /**
     * Set by checkBlacklist only after the permission check passes; being static, it holds the
     * loader from the most recent such call.
     */
    static com.s1.lib.internal.ResourceManager resourceLoader;
    // apk名单列表
    static volatile List<String> blacklist;

    /**
     * 解析服务端返回的apk列表信息
     */
    private static List<String> parseBlacklist(String data) {
        // Expects a JSON object whose "result" key holds an array, so {"result":["a","b"]} gives
        // the list [a, b]. A missing "result" key or text that is not a JSON object throws
        // JSONException, which is logged and turns into a null return.
        try {
            JSONObject json = new JSONObject(data);
            if (json != null) {
                JSONArray blackList = json.getJSONArray("result");
                List<String> blackListArray = new ArrayList<String>();
                if (blackList != null) {
                    for (int i = 0; i < blackList.length(); i++) {
                        blackListArray.add(blackList.getString(i));
                    }
                    LogUtil.info(TAG, "server config apk blackList == "
                        + blackListArray.toString());
                    return blackListArray;
                }// end if (blackList != null)
            }// end if (json != null)
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "parser game config error!");
        }
        return null;
    }

    /**
     * 检查apk列表
     */
    public static void checkBlacklist(
            com.s1.lib.internal.ResourceManager resourceLoader, Activity context) {

        // Without GET_TASKS nothing happens: no cache read, no fetch, and resourceLoader is left
        // as it was.
        boolean hasPermission = NetworkUtils.hasPermission(context,
            "android.permission.GET_TASKS");
        if (!hasPermission)
            return;

        AppBlacklistChecker.resourceLoader = resourceLoader;

        String data = PrefUtil.getString(BLACKLIST_CONFIG_KEY);
        boolean ok = true;
        // An absent or empty cached list goes straight to the server with BlacklistOnlyCallback. A
        // stale but present list is handed to BlacklistCallback together with the activity.
        if (data == null || "".equals(data)) {
            ok = false;
        }

        if (ok) {
            long reqTime = PrefUtil.getLong(BLACKLIST_REQ_TIME_KEY);
            long now = System.currentTimeMillis();
            // Only -1 marks a missing time. Any other value is compared: a very old time or one
            // after now (a clock set back) refetches.
            if (-1 != reqTime && reqTime <= now && (now - reqTime) < ONE_DAY_MILLIS) {
                checkApps(context, data);
            } else {
                BlacklistCallback serverCB = new BlacklistCallback(context,
                    data);
                // Passing null adds no query parameters beyond the fixed ones that
                // requestBlacklist sets.
                ServerRequests.requestBlacklist(null, serverCB);
            }
        } else {
            BlacklistOnlyCallback serverCB = new BlacklistOnlyCallback(context);
            ServerRequests.requestBlacklist(null, serverCB);
        }
    }

    static void checkApps(Activity activity, String data) {
        // The field is replaced, never emptied in place nor set to null, as a watchdog thread
        // started earlier may be scanning it; an unparsable list becomes an empty one.
        List<String> parsed = parseBlacklist(data);
        blacklist = parsed != null ? parsed : new ArrayList<String>();
        // Each call with a non-empty list starts a new HandlerThread; an empty or unparsable list
        // starts none.
        if (blacklist.size() > 0) {
            HandlerThread watchdogThread = new HandlerThread(
                "apk_backlist_check_thread");
            watchdogThread.start();
            final BlacklistWatchdogHandler handler = new BlacklistWatchdogHandler(
                watchdogThread.getLooper(), activity);
            // The first message, with what = 0, is sent without delay to the handler bound to the
            // new thread's looper.
            handler.sendEmptyMessage(0);
        }
    }

    static void reportBlacklistHit(Activity activity, String appName) {
        // The report event is sent even when activity is null. The warning runnable is posted to
        // the UI thread only when there is an activity, since dialog work must run there.
        CalbeDexAPI.onActionReportEvent(9030);
        if (activity != null)
            activity.runOnUiThread(new BlacklistWarningRunnable(appName, activity));
    }
}
