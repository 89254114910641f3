/*
 * Turns the payment SDK's pre-payment verdict into a plugin result for the handler passed to
 * HfswSmsPlugin.pay, and closes out that payment on the plugin. Success records one statistics
 * event and returns OK with the plugin's current smsStatus and the cpParam that was sent as
 * merPriv. Failure records another event and returns ERROR. A null handler still gets the
 * statistics.
 */
package com.privebex.android.payment.hfb;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.PayStatistics;
import com.umpay.huafubao.HFSWPayListener;

final class HfswResultListener implements HFSWPayListener {
    final HfswSmsPlugin plugin;
    final String cpParam;
    final PluginResultHandler handler;

    HfswResultListener(HfswSmsPlugin plugin, String cpParam, PluginResultHandler handler) {
        this.plugin = plugin;
        this.cpParam = cpParam;
        this.handler = handler;
    }

    public final void onResult(boolean prePaySuccess) {
        if (prePaySuccess) {
            PayStatistics.recordEventWithExtra(plugin.orderId, PayStatistics.codeX000902, plugin.methodId);
            JsonParams map = new JsonParams();
            map.put("sms_statue", Integer.valueOf(plugin.smsStatus));
            map.put("cpparam", cpParam);
            if (null != handler) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.OK, map);
                handler.onHandlePluginResult(result);
            }
        } else {
            PayStatistics.recordEventWithExtra(plugin.orderId, PayStatistics.codeX000903, plugin.methodId);
            // Set before unregisterSmsReceiver runs below, so that method's extra event, which
            // needs smsStatus still at 888 and no failure, is skipped after a failed payment.
            plugin.paidFailed = true;
            if (null != handler) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.ERROR);
                handler.onHandlePluginResult(result);
            }
        }
        plugin.unregisterSmsReceiver();
    }

}
