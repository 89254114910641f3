/*
 * Handles the config request made when nothing is cached. A successful response is stored with its
 * fetch time and then used to show the notice on the UI thread.
 */
package com.dornero.android.tencent.agsdk;

import android.app.Activity;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

final class NoCacheConfigCallback implements ServerCallback {
    final AGSdkPlugin plugin;
    final Activity activity;
    final int noticeType;
    final String notice;
    
    NoCacheConfigCallback(AGSdkPlugin plugin, Activity activity,
            int noticeType, String notice) {
        this.plugin = plugin;
        this.activity = activity;
        this.noticeType = noticeType;
        this.notice = notice;
    }

    @Override
    public final void onError(ServerError error) {
        // Only logs, because there is no cached config to fall back on, so no notice is shown.
        LogUtil.d("AGSdkPlugin", "showAGSDKNotice requestGameConfigData error : " + error.toString());
    }
    
    @Override
    public final void onSuccess(Object o) {
        // This becomes the cache that later showAGSDKNotice calls reuse for a day.
        PrefUtil.putString("agsdk_plugin_game_config_data", o.toString());
        PrefUtil.putLong("agsdk_plugin_game_config_data_req_time",
                System.currentTimeMillis());
        activity.runOnUiThread(new NoCacheShowNoticeRunnable(this, o));
    }
}
