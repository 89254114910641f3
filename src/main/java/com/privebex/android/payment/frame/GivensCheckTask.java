/*
 * Requests the givens through a blocking call whose return value is the reply. The parsed and raw
 * reply go to the syncer, and the check time is stamped in preferences. The syncer is activated on
 * every path, success or failure.
 */
package com.privebex.android.payment.frame;

import android.content.SharedPreferences;

import com.privebex.android.payment.frame.bean.Givens;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;

import java.util.HashMap;

/** Fetches the givens (paymentprofile/givens), stores them when they changed, notes the check time and releases the waiting calls. */
final class GivensCheckTask implements Runnable {
    final GivensSyncer syncer;
    final SharedPreferences prefs;

    GivensCheckTask(GivensSyncer syncer, SharedPreferences prefs) {
        this.syncer = syncer;
        this.prefs = prefs;
    }

    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", SdkEnvironment.getInstance().getConfigValue("consumer_key"));
        params.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue("game_type"));
        Object reply = TaskExecutor.request("GET", "paymentprofile/givens", params, 0, String.class, 15000L);
        // A reply that is not a String skips the save and leaves last_givens_check_t unchanged.
        if (reply instanceof String) {
            try {
                syncer.saveIfChanged(syncer.givens, new JsonMapper().fromJson((String) reply, Givens.class), (String) reply);
                // The timestamp is written only after saveIfChanged returns, so a reply that fails
                // to parse throws first and keeps the old time.
                prefs.edit().putLong("last_givens_check_t", System.currentTimeMillis()).commit();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // activate runs even after a failed fetch or parse, so the calls waiting on the syncer are
        // released without a fresh reply.
        syncer.activate();
    }
}
