/*
 * Maps China Unicom payment results from the Tencent offline SDK, delivered for a CuPayTask, onto
 * the owning TencentSmsPlugin's result handler and PayStatistics. Code 0 is success and 2 is
 * timeout, and both are returned as OK with paymethod 113. Any other code is sent as ERROR through
 * notifyPay.
 */
package com.privebex.android.payment.tencent_sms;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.tencent.unipay.offline.TencentUnipayCallBack;

final class CuPayCallback implements TencentUnipayCallBack {
    final CuPayTask cuTask;

    CuPayCallback(CuPayTask task) {
        this.cuTask = task;
    }

    public final void OnResult(int resultCode, String resultMsg) {

        LogUtil.info("TencentSmsPlugin", "resultCode:" + resultCode + "  reslutMsg:" + resultMsg);
        JsonParams resultData = null;
        PluginResult pluginResult = null;
        // Unlike the China Telecom callback, there is no failureNotified guard here, so each
        // failing callback for the same order notifies the handler and records codeX001403 again.
        if (resultCode == 0) {
            LogUtil.debug("TencentSmsPlugin", "tencent_sms cu pay callback success");
            resultData = new JsonParams();
            resultData.put("paymethod", "113");
            pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
            if (this.cuTask.plugin.resultHandler != null)
                this.cuTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
            PayStatistics.recordEventWithExtra(this.cuTask.plugin.orderId,PayStatistics.codeX001402,this.cuTask.plugin.methodId);
        } else {
            // A timeout is reported as OK, so the caller cannot tell it from success by status;
            // only the statistics event, codeX001404, differs.
            if (resultCode == 2) {
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cu pay callback timeout");
                resultData = new JsonParams();
                resultData.put("paymethod", "113");
                pluginResult = new PluginResult(PluginResult.Status.OK, resultData);

                if (this.cuTask.plugin.resultHandler != null)
                    this.cuTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
    			PayStatistics.recordEventWithExtra(this.cuTask.plugin.orderId,PayStatistics.codeX001404,this.cuTask.plugin.methodId);
            } else {
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cu pay callback fail or cancel");
                this.cuTask.plugin.notifyPay("tencent_sms cu pay callback fail or cancel", PluginResult.Status.ERROR);
                PayStatistics.recordEventWithExtra(this.cuTask.plugin.orderId,PayStatistics.codeX001403,this.cuTask.plugin.methodId);
            }
        }
    }
}
