/*
 * Receives the billing SDK's payment result and turns each result code into a statistics event and
 * a Runnable posted to the activity's UI thread. Codes 1 and 4 record the same event and run
 * success tasks. Code 3 runs the cancel task without recording anything, and any other code
 * records the failure event and runs the fail task.
 */
package com.privebex.android.payment.cm;

import android.app.Activity;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.PayStatistics;

final class PayCallbackHandler implements GameInterface.IPayCallback {
    final CmccPlugin plugin;
    final Activity activity;
    final PluginResultHandler handler;

    PayCallbackHandler(CmccPlugin plugin, Activity activity, PluginResultHandler handler) {
        this.plugin = plugin;
        this.activity = activity;
        this.handler = handler;
    }

    public final void onResult(int resultCode, String paycode, Object extra) {
        if (LogConfig.DEBUG) {
            Log.d("CmccPlugin", "resultCode:" + resultCode);
        }
        // Code 1 uses SmsResultWithParamTask, which adds cpparam to the result. Code 4 uses
        // SmsResultTask, which omits it.
        if (resultCode == 1) {
            PayStatistics.recordEventWithExtra(this.plugin.statsId, PayStatistics.codeX000105, this.plugin.statsExtra);
            this.activity.runOnUiThread(new SmsResultWithParamTask(this));
        } else if (resultCode == 4) {
            PayStatistics.recordEventWithExtra(this.plugin.statsId, PayStatistics.codeX000105, this.plugin.statsExtra);
            this.activity.runOnUiThread(new SmsResultTask(this));
        } else if (resultCode == 3) {
            // Cancel records no statistics event.
            this.activity.runOnUiThread(new PayCancelTask(this));
        } else {
            PayStatistics.recordEventWithExtra(this.plugin.statsId, PayStatistics.codeX000106, this.plugin.statsExtra);
            this.activity.runOnUiThread(new PayFailTask(this));
        }
    }
}
