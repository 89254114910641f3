/*
 * Handles the refresh request for a stale cached config. On success it stores the new response and
 * its time, then shows the notice from the response; on failure it shows from the older config it
 * was given. Either way, the display is posted to the activity's UI thread.
 */
package com.dornero.android.tencent.agsdk;

import android.app.Activity;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

final class GameConfigCallback implements ServerCallback {
    final AGSdkPlugin plugin;
    final Activity activity;
    final int noticeType;
    final String notice;
    final String configJson;

    GameConfigCallback(AGSdkPlugin plugin, Activity activity,
            int noticeType, String notice, String configJson) {
        this.plugin = plugin;
        this.activity = activity;
        this.noticeType = noticeType;
        this.notice = notice;
        this.configJson = configJson;
    }

    @Override
    public final void onError(ServerError error) {
        LogUtil.d("AGSdkPlugin", "showAGSDKNotice requestGameConfigData error : " + error.toString());
        // On failure the fallback is ShowNoticeRunnable, which uses configJson, so a failed
        // refresh never hides a notice that the old config allowed.
        activity.runOnUiThread(new ShowNoticeRunnable(this));
    }

    @Override
    public final void onSuccess(Object o) {
        // Storing the fetch time resets the one-day window checked by showAGSDKNotice.
        PrefUtil.putString("agsdk_plugin_game_config_data", o.toString());
        PrefUtil.putLong("agsdk_plugin_game_config_data_req_time",
                System.currentTimeMillis());
        activity.runOnUiThread(new ShowNoticeWithConfigRunnable(this, o));
    }
}
