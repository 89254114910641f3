/*
 * Requests the game's enabled method flags once. On success they are applied to MethodsSyncer and
 * then saved. On error, or on a reply that does not parse, the flags loaded earlier stay in
 * effect.
 */
package com.privebex.android.payment.frame;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

/** At start, asks the server which payment methods the game enables (paymentprofile/methods) for MethodsSyncer. */
final class StartupTask {
    private StartupTask() {
    }

    static void start() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", SdkEnvironment.getInstance().getConfigValue("consumer_key"));
        params.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue("game_type"));
        TaskExecutor.execute("GET", "paymentprofile/methods", params, 0, null, new ServerCallback() {
            public void onSuccess(Object result) {
                try {
                    // The reply must be a JSON object with a numeric flag. For example, {"flag":
                    // 5} makes supported_p_list the local flags ANDed with 5. A missing key
                    // throws, and nothing is saved.
                    MethodsSyncer.setGameFlag(new JSONObject((String) result).getLong("flag"));
                    // Saved after setGameFlag so that p_game_flag holds the value just applied.
                    MethodsSyncer.save(SdkEnvironment.getInstance().getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored.
            public void onError(ServerError error) {
            }
        });
    }
}
