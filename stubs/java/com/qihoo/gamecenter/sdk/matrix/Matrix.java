/*
 * Stand-in for the Qihoo 360 game SDK's Matrix (com.qihoo.gamecenter.sdk.matrix): the SDK's entry
 * point. It opens no screen and calls no server: each call answers its callback on the main thread
 * with what the SDK gives for the Intent's function_code. Login answers a signed-in token built from
 * the app key and the package; pay answers unpaid
 * (error_code -1) unless test code sets payErrorCode; exit answers that the user chose to quit;
 * submitted scores (516) are kept in memory per leaderboard (topnid), and the friend leaderboard
 * (522, which names no leaderboard) answers the page asked for (start, count) of the leaderboard
 * last submitted to, best score first; the other calls answer success with no data.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Matrix {
    /** Test code only: the error_code that pay answers (0 = paid). */
    public static int payErrorCode = -1;
    /** The Intent of the last execute or invokeActivity call, for test code to read. */
    public static Intent lastIntent;
    private static final Map<String, List<Long>> SCORES = new HashMap<String, List<Long>>();
    private static String lastBoard;

    private Matrix() {
    }

    public static void init(Activity activity) {
    }

    public static void destroy(Context context) {
    }

    public static String getVersion(Context context) {
        return "1.0.0";
    }

    /** The app key from the manifest meta-data QHOPENSDK_APPKEY, "" when absent. */
    public static String getAppKey(Context context) {
        try {
            Object key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("QHOPENSDK_APPKEY");
            return key == null ? "" : String.valueOf(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        answer(context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        answer(context, intent, callback);
    }

    private static void answer(Context context, Intent intent, final IDispatcherCallback callback) {
        final String data;
        lastIntent = intent;
        switch (intent.getIntExtra("function_code", 0)) {
            case 257:
                data = "{\"errno\":0,\"data\":{\"access_token\":\"" + getAppKey(context) + "." + context.getPackageName()
                        + "\",\"expires_in\":\"36000\",\"scope\":\"basic\"}}";
                break;
            case 1025:
                data = "{\"error_code\":" + payErrorCode + ",\"error_msg\":\"" + (payErrorCode == 0 ? "paid" : "not paid") + "\"}";
                break;
            case 2050:
                data = "{\"which\":2}";
                break;
            case 516:
                String score = intent.getStringExtra("score");
                if (score == null || !score.matches("-?\\d{1,18}")) {
                    data = "{\"errno\":1,\"errmsg\":\"invalid score\"}";
                    break;
                }
                lastBoard = intent.getStringExtra("topnid");
                if (!SCORES.containsKey(lastBoard)) {
                    SCORES.put(lastBoard, new ArrayList<Long>());
                }
                SCORES.get(lastBoard).add(Long.parseLong(score));
                data = "{\"errno\":0}";
                break;
            case 522:
                List<Long> board = SCORES.containsKey(lastBoard) ? new ArrayList<Long>(SCORES.get(lastBoard))
                        : new ArrayList<Long>();
                Collections.sort(board, Collections.<Long>reverseOrder());
                int start = Integer.parseInt(intent.getStringExtra("start"));
                int end = Math.min(board.size(), start + Integer.parseInt(intent.getStringExtra("count")));
                StringBuilder page = new StringBuilder();
                for (int i = start; i < end; i++) {
                    page.append(page.length() == 0 ? "" : ",").append("{\"rank\":").append(i + 1)
                            .append(",\"score\":").append(board.get(i)).append('}');
                }
                data = "{\"errno\":0,\"data\":[" + page + "]}";
                break;
            case 526:
                data = "{\"errno\":0,\"data\":[]}";
                break;
            default:
                data = "{\"errno\":0}";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }
}
