/*
 * Decides whether to show a third-party notice, gated by the is_invoke_agsdk config value and by a
 * server game config cached in preferences. showAGSDKNotice uses a cached config under a day old
 * directly; otherwise it fetches a fresh one through requestGameConfigData with one of two
 * callbacks. Those callbacks store the response and its fetch time, then post startShowAGSDKNotice
 * to the UI thread. startShowAGSDKNotice reads result.sdk_switcher and shows the notice unless
 * agsdk_notice_lock says otherwise. When enabled, the static onActivity methods forward activity
 * lifecycle events to the SDK, and onActivityCreate also installs its listener.
 */
package com.dornero.android.tencent.agsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.leisure.interfaces.NoticeInterface;
import com.privebex.lib.util.PrefUtil;
import com.tencent.agsdk.api.AGSDKApi;
import com.tencent.agsdk.module.notice.eMSG_NOTICETYPE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AGSdkPlugin extends Plugin implements NoticeInterface {
    private static final String TAG = "AGSdkPlugin";
    @Override
    protected void onInitialize(Context context) {}

    /**
     * Reads is_invoke_agsdk from the shared environment. Only a case-insensitive "true" enables
     * it, so an empty value or any other text disables it.
     */
    private static boolean isInvoke() {
        boolean isInvoke = true;
        try {
            String is_invoke_agsdk = SdkEnvironment.getInstance().getConfigValue("is_invoke_agsdk");
            if (!TextUtils.isEmpty(is_invoke_agsdk)
                    && is_invoke_agsdk.equalsIgnoreCase("true")) {
                isInvoke = true;
            } else {
                isInvoke = false;
            }
        } catch (Exception e) {
            // keeps the default of true when the config can't be read
        }
        return isInvoke;
    }
    
    /**
     * Runs the same test through the activity-bound environment but catches nothing, so a failure
     * while reading the config propagates to the calling lifecycle hook or notice method.
     */
    private static boolean isInvoke(Activity activity) {
        boolean isInvoke = false;
        
            String is_invoke_agsdk = SdkEnvironment.getInstance(activity).getConfigValue("is_invoke_agsdk");
            if (!TextUtils.isEmpty(is_invoke_agsdk)
                    && is_invoke_agsdk.equalsIgnoreCase("true")) {
                isInvoke = true;
            }
        
        return isInvoke;
    }

    @Override
    public void showAGSDKNotice(final Activity activity, final int type,
            final String argsStr, HashMap<String, Object> extra) {
        if(!isInvoke(activity)){
            return ;
        }
        // The cached config and its fetch time are written only by GameConfigCallback and
        // NoCacheConfigCallback when a request succeeds.
        final String  config_data=  PrefUtil.getString("agsdk_plugin_game_config_data");
        if(config_data==null || "".equals(config_data)) {
            // With nothing cached there is nothing to fall back on, so the notice appears only if
            // this request succeeds.
            requestGameConfigData(2, extra, new NoCacheConfigCallback(this, activity, type, argsStr));
            return;
        }
        long config_data_req_time = PrefUtil.getLong("agsdk_plugin_game_config_data_req_time");
        long currentTimeMillis = System.currentTimeMillis();
        // A cached config is reused without a request when its fetch time is known (not -1) and is
        // less than ONE_DAY_MILLIS old. For example, a fetch 23 hours ago gives 82,800,000 <
        // 86,400,000 and shows at once, while one 25 hours ago falls through to a refresh. A clock
        // set backwards gives a negative difference, which counts as fresh.
        if(-1 != config_data_req_time && (currentTimeMillis - config_data_req_time) < ONE_DAY_MILLIS) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    startShowAGSDKNotice(activity, type, argsStr, config_data);
                }
            });
            return;
        }
        // For a stale cache, the cached config is passed along so that GameConfigCallback can
        // still show from it if the refresh fails.
        requestGameConfigData(2, extra, new GameConfigCallback(this, activity, type, argsStr, config_data));
    }

    @Override
    public void hideScrollNotice(final Activity activity) {
        if (isInvoke(activity)) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    AGSDKApi.hideNoticeBar();
                }
            });
        }
    }

    /**
     * Shows the notice directly, without consulting any config.
     */
    private void startShowAGSDKNotice(Activity activity, int type,
            String argsStr) {
        AGSDKApi.showNotice(eMSG_NOTICETYPE.getEnum(type), argsStr);
    }
    
    /**
     * Runs on the UI thread, posted by showAGSDKNotice and the callback runnables. If result or
     * sdk_switcher is missing, nothing is shown, and any parse error is printed and the notice
     * skipped.
     */
    void startShowAGSDKNotice(final Activity activity, final int type,
            final String argsStr, final String configData) {
        try {
            JSONObject jsonObject = new JSONObject(configData);
            if (!jsonObject.has("result")) {
                return;
            }

            JSONObject result = jsonObject.getJSONObject("result");
            
            if (!result.has("sdk_switcher")) {
                return;
            }
            JSONObject sdk_switcher;
            try {
                sdk_switcher = result.getJSONObject("sdk_switcher");
                if (sdk_switcher.has("agsdk_notice_lock")) {
                    int agsdk_notice_lock = sdk_switcher
                            .getInt("agsdk_notice_lock");
                    // Only a lock value of exactly 0 shows the notice. Any other number suppresses
                    // it, while a missing key lets it show.
                    if (agsdk_notice_lock == 0) {
                        AGSDKApi.showNotice(
                                eMSG_NOTICETYPE.getEnum(type), argsStr);
                    }
                } else {
                    AGSDKApi.showNotice(eMSG_NOTICETYPE.getEnum(type),
                            argsStr);
                }
            } catch (Exception e) {
                // sdk_switcher can also come as an array
                if( null != result.getJSONArray("sdk_switcher")) {
                    // An array-valued sdk_switcher shows the notice whatever it contains. If the
                    // value is neither an object nor an array, or agsdk_notice_lock is not an int,
                    // getJSONArray throws into the outer catch and nothing is shown.
                    AGSDKApi.showNotice(eMSG_NOTICETYPE.getEnum(type),
                            argsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Entries from extra are copied last, so on a key clash they override consumer_key, channel_id
     * and source_type. The source type goes in as text, e.g. 2 becomes "2".
     */
    private void requestGameConfigData(int sourceType, Map<String, ?> extra, ServerCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("consumer_key", SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", SdkEnvironment.getInstance().getChannelId());
        params.put("source_type", "" + sourceType);
        if (extra != null) {
            for (String key : extra.keySet()) {
                params.put(key, extra.get(key));
            }
        }
        TaskExecutor.execute("GET", "game_config",
                params, 4353, null, callback);
    }

    /**
     * Re-reads the config on each create and, when enabled, registers a new AGSdkListener every
     * time.
     */
    public static void onActivityCreate(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onCreate(activity);
            AGSDKApi.setListener(new AGSdkListener());
        }
    }

    public static void onActivityRestart(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onRestart(activity);
        }
    }

    public static void onActivityResume(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onResume(activity);
        }
    }

    public static void onActivityStop(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onStop(activity);
        }
    }

    public static void onActivityPause(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onPause(activity);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        if (isInvoke(activity)) {
            AGSDKApi.onDestroy(activity);
        }
    }

    /**
     * Uses the context-free check, so unlike the other lifecycle hooks it still forwards the
     * intent when the config cannot be read.
     */
    public static void onActivityNewIntent(Intent intent) {
        if (isInvoke()) {
            AGSDKApi.onNewIntent(intent);
        }
    }
    
    /**
     * Equals 86,400,000 ms. The int product fits before it is widened to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000; 
}
