/*
 * Stores the server's MP switch. On success, the response's status string and the current time go
 * into preferences under the keys CMMpPlugin reads.
 */
package com.privebex.android.payment.cm.mp;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class MpConfigCallback implements ServerCallback {
    final CMMpPlugin plugin;

    MpConfigCallback(CMMpPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onError(ServerError error) {
        // Only logs the error. The timestamp stays unchanged, so the next pay call sends the
        // request again.
        LogUtil.error("CMSmsPlugin", error.toString());
    }

    @Override
    public final void onSuccess(Object response) {
        JSONObject json;
        String status = "";
        LogUtil.debug("CMSmsPlugin", (String) response);
        try {
            json = new JSONObject((String) response);
            status = json.optString("status");
            // A missing status is stored as an empty string, which CMMpPlugin treats as the SMS
            // path. If parsing fails, neither key is written.
            PrefUtil.putString("CM_MP_CONFIG", status);
            PrefUtil.putLong("CM_MP_CONFIG_TIME", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
