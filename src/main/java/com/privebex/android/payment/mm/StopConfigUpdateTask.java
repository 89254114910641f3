/*
 * Background job that fetches the stop config from the server at most once per 24 hours and stores
 * it encrypted where MMConfigManager.loadStopConfig reads it. The last check time lives in a
 * separate private preferences file. The config goes to default shared preferences under the same
 * key and cipher key that MMConfigManager uses.
 */
package com.privebex.android.payment.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.utils.CipherUtil;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.internal.RequestResult;
import com.s1.lib.internal.SdkEnvironment;

import java.util.HashMap;
import java.util.Map;

final class StopConfigUpdateTask implements Runnable {

    final Context context;

    StopConfigUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SharedPreferences sp = context.getSharedPreferences(
                "privebex_mm_stop", Context.MODE_PRIVATE);
        long lastCheckTime = sp.getLong("last_p_mm_stop_config_check_time", -1);
        long updateInterval = System.currentTimeMillis() - lastCheckTime;
        // -1 means never checked. Otherwise 24 hours is 86,400,000 ms, so a check 10 hours ago
        // (36,000,000 ms) is skipped.
        boolean update = (lastCheckTime == -1 || updateInterval >= 1000 * 60 * 60 * 24);
        if (update) {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("app_key", SdkEnvironment.getInstance().getAppKey());
            dataMap.put("channel_id", SdkEnvironment
                    .getInstance().getChannelId());
            dataMap.put("app_version", NetworkUtils.getGameVersion(context));
            final Object data = TaskExecutor.request("GET", "change_mm_deploies",
                    dataMap, android.R.raw.loaderror, null);
            // The check time advances on any result other than FAILED or ERROR, including a
            // non-string one that stores nothing, so that result also waits a day before the next
            // try.
            if (data != RequestResult.FAILED
                    && data != RequestResult.ERROR) {
                long now = System.currentTimeMillis();
                sp.edit().putLong("last_p_mm_stop_config_check_time", now).commit();
            }
            if (data instanceof String) {
                // Only trimmed and encrypted here; the content is parsed later, by loadStopConfig.
                String plainText = ((String) data).trim();
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                CipherUtil cipherUtil = new CipherUtil(MMConfigManager.cipherKey);
                String cipherText = cipherUtil.encrypt(plainText);
                sharedPreferences.edit().putString("p_server_mm_stop_config",
                        cipherText).commit();
            }
        } else {
            if(LogConfig.DEBUG) {
                Log.i(TAG, "p_mm_stop_config update checked in less than 24h");
            }
        }
    }

    private static final String TAG = "MMConfigManager";

}
