/*
 * Builds GET requests for three backend endpoints: game config, the app blacklist and charge point
 * config. Each request starts from the app key and channel id, adds its own fixed fields, then
 * copies the caller's extra entries on top, so a caller key with the same name replaces a built-in
 * one. All three go through TaskExecutor with the same flag value and no result class, unlike the
 * init request.
 */
package com.dornero.android.impl;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public final class ServerRequests {
    public static void requestGameConfig(final int sourceType,
            final Map<String, String> commonParams, final ServerCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", com.s1.lib.internal.SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", com.s1.lib.internal.SdkEnvironment.getInstance().getChannelId());
        // sourceType is sent as decimal text, so 3 becomes "3".
        params.put("source_type", "" + sourceType);
        // A null map adds nothing. A caller entry with a null value replaces the built-in value
        // with null.
        if (commonParams != null) {
            for (String key : commonParams.keySet()) {
                params.put(key, commonParams.get(key));
            }
        }

        TaskExecutor.execute("GET", "game_config", params, 4353, null,
            callback);
    }

    public static void requestBlacklist(final Map<String, String> commonParams,
            final ServerCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", com.s1.lib.internal.SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", com.s1.lib.internal.SdkEnvironment.getInstance().getChannelId());
        // The blacklist request always sends sdk_valid as "1", unless a caller entry overrides it.
        params.put("sdk_valid", "1");
        if (commonParams != null) {
            for (String key : commonParams.keySet()) {
                params.put(key, commonParams.get(key));
            }
        }

        TaskExecutor.execute("GET", "games/apk_blacklist", params, 4353, null, callback);
    }

    public static void requestChargePointConfig(
            final Map<String, String> commonParams,
            final ServerCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", com.s1.lib.internal.SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", com.s1.lib.internal.SdkEnvironment.getInstance().getChannelId());
        // Concatenating with an empty string turns whatever getSimCardType returns into text.
        params.put("sim_card_type", ""
                + NetworkUtils.getSimCardType(com.s1.lib.internal.SdkEnvironment.getInstance().getContext()));

        // Applied last, so a caller's sim_card_type, consumer_key or channel_id wins over the
        // computed one.
        if (commonParams != null) {
            for (String key : commonParams.keySet()) {
                params.put(key, commonParams.get(key));
            }
        }

        TaskExecutor.execute("GET", "payments/spec_charge_point", params, 4353, null, callback);
    }
}
