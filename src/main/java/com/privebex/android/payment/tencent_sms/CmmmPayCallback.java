/*
 * Receives billing results from the Tencent SDK's China Mobile MM channel for TencentSmsPlugin,
 * which registers it in onCreate when carrierType is CMMM_FLAG. Each result is reported to the
 * plugin's resultHandler and logged as a PayStatistics event against the orderId and methodId
 * stored by pay. Success passes the SDK trade id back as ext_trade_id, while the other outcomes
 * carry only the paymethod or an error message.
 */
package com.privebex.android.payment.tencent_sms;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.tencent.unipay.offline.TencentUnipayMMMobilepayCallBack;

import java.util.HashMap;

final class CmmmPayCallback implements TencentUnipayMMMobilepayCallBack {
    final TencentSmsPlugin plugin;

    CmmmPayCallback(TencentSmsPlugin tencentSmsPlugin) {
        this.plugin = tencentSmsPlugin;
    }

    /**
     * 1001 is success, 1214 is timeout, and every other code is failure. A timeout still reaches
     * the caller with OK status, but its statistics event is codeX001404 rather than the success
     * code codeX001402.
     */
    public final void onBillingFinish(int resultCode, HashMap hashMap, String resultMessage) {
        String detailsStr = "";
        switch (resultCode) {
            case 1001:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback success");
                detailsStr = "订购结果：订购成功";
                String payCode;
                String tradeId = null;
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback success");
                HashMap<String, Object> resultMap = hashMap;
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback success");
                // With a null map, tradeId stays null, so ext_trade_id is put as null and
                // detailsStr keeps the bare success text.
                if (resultMap != null) {
                    payCode = (String) resultMap.get("Paycode");
                    // A blank Paycode such as "  " trims to length 0 and is left out of the log
                    // text; the same check guards TradeID below.
                    if ((payCode != null) && (payCode.trim().length() != 0))
                        detailsStr = "订购结果：订购成功" + ",Paycode:" + payCode;
                    tradeId = (String) resultMap.get("TradeID");
                    if ((tradeId != null) && (tradeId.trim().length() != 0))
                        detailsStr = detailsStr + ",tradeid:" + tradeId;
                    LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback success result = " + detailsStr);
                }

                JsonParams resultData = new JsonParams();
                resultData.put("ext_trade_id", tradeId);
                resultData.put("paymethod", "111");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultData);

                if (this.plugin.resultHandler != null) {
                    this.plugin.resultHandler.onHandlePluginResult(pluginResult);
                }
                PayStatistics.recordEventWithExtra(this.plugin.orderId,
                        PayStatistics.codeX001402, this.plugin.methodId);
                break;
            case 1214:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback timeout");
                detailsStr = "订购结果：" + resultMessage;
                JsonParams timeoutData = new JsonParams();
                timeoutData.put("paymethod", "111");
                PluginResult timeoutResult = new PluginResult(PluginResult.Status.OK, timeoutData);
                if (this.plugin.resultHandler != null) {
                    this.plugin.resultHandler.onHandlePluginResult(timeoutResult);
                }
                PayStatistics.recordEventWithExtra(this.plugin.orderId,
                        PayStatistics.codeX001404, this.plugin.methodId);
                break;
            default:
                LogUtil.debug("TencentSmsPlugin", "tencent_sms cmmm pay calback fail");
                detailsStr = "订购结果：" + resultMessage;
                // Failures go through notifyPay, so the handler receives ERROR with the log text
                // as its message rather than a JsonParams.
                this.plugin.notifyPay("tencent_sms cmmm pay fail:" + detailsStr, PluginResult.Status.ERROR);
                PayStatistics.recordEventWithExtra(this.plugin.orderId,PayStatistics.codeX001403,this.plugin.methodId);
                break;
        }
        LogUtil.debug("TencentSmsPlugin", detailsStr);
    }

    /**
     * Only logs the SDK's init message.
     */
    public final void onInitFinish(String message) {
        LogUtil.debug("TencentSmsPlugin", "mm onInitFinish:" + message);
    }
}
