/*
 * Turns results from the Tencent offline SDK's China Mobile HE callback into plugin results for
 * the TencentSmsPlugin that created it. It also records a matching PayStatistics event against the
 * plugin's current orderId and methodId. TencentSmsPlugin.onCreate registers it only when
 * carrierType is CMCC_FLAG, and pay must have set the order fields before a callback arrives.
 */
package com.privebex.android.payment.tencent_sms;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.tencent.unipay.offline.TencentUnipayHEMobilepayCallBack;

final class CmccPayCallback implements TencentUnipayHEMobilepayCallBack {
    final TencentSmsPlugin plugin;

    CmccPayCallback(TencentSmsPlugin tencentSmsPlugin) {
        this.plugin = tencentSmsPlugin;
    }

    /**
     * Code 1 is success, 2 is failure, and any other code is treated as a cancel. Success sends an
     * OK result carrying paymethod 112 straight to the handler. Failure and cancel go through
     * notifyPay with ERROR or CANCEL and the detail text as the message.
     */
    public final void onResult(int resultCode, String itemName, Object objectDetails) {
        String resultStr = "";

        switch (resultCode) {
            case 1:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmcc pay calback success");
                JsonParams resultData = new JsonParams();
                resultData.put("paymethod", "112");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
                // The handler is null until perform has stored one; in that case the result is
                // dropped but the statistics event is still recorded.
                if (this.plugin.resultHandler != null) {
                    this.plugin.resultHandler.onHandlePluginResult(pluginResult);
                }
                PayStatistics.recordEventWithExtra(this.plugin.orderId,
                        PayStatistics.codeX001402, this.plugin.methodId);
                resultStr = "购买道具：[" + itemName + "] 成功,详细信息如下：" + objectDetails.toString();
                break;
            case 2:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmcc pay calback fail");
                resultStr = "购买道具：[" + itemName + "] 失败,详细信息如下：" + objectDetails.toString();
                this.plugin.notifyPay("tencent_sms cmcc pay fial:"+resultStr, PluginResult.Status.ERROR);
                PayStatistics.recordEventWithExtra(this.plugin.orderId,
                        PayStatistics.codeX001403, this.plugin.methodId);
                break;
            default:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmcc pay calback cancel");
                resultStr = "购买道具：[" + itemName + "] 取消,详细信息如下：" + objectDetails.toString();
                this.plugin.notifyPay("tencent_sms cmcc pay cancel:" + resultStr, PluginResult.Status.CANCEL);
                PayStatistics.recordEventWithExtra(this.plugin.orderId,
                        PayStatistics.codeX001405, this.plugin.methodId);
                break;
        }
        LogUtil.debug("TencentSmsPlugin", "tencent cmcc pay ->>>"+resultStr);
    }
}
