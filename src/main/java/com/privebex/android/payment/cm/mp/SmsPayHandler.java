/*
 * Billing callback that pays a product through China Mobile's SDK, using the billing code for the
 * product's price. setSmsCodeMap must be called before pay. pay keeps the handler, ids and cpParam
 * in fields that onResult later reads, so a second pay before the first result replaces them.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.utils.RandomUtil;

import java.util.HashMap;

/** Pays the code of the product's price by SMS through China Mobile's SDK; codes 1 and 4 are paid, 3 cancelled. */
class SmsPayHandler implements GameInterface.IPayCallback {
    /**
     * Passed to doBilling as its SMS flag; the no-argument constructor sets true, and MpPayHandler
     * sets false.
     */
    private final boolean useSms;
    private HashMap<Double, String> smsCodeMap;
    private PluginResultHandler handler;
    private String id, methodId, cpParam;

    SmsPayHandler() {
        this(true);
    }

    SmsPayHandler(boolean useSms) {
        this.useSms = useSms;
    }

    void setSmsCodeMap(HashMap<Double, String> smsCodeMap) {
        this.smsCodeMap = smsCodeMap;
    }

    void pay(HashMap<String, Object> params, PluginResultHandler handler) {
        this.handler = handler;
        id = (String) params.get("id");
        methodId = (String) params.get("methodid");
        PayStatistics.recordEventWithExtra(id, PayStatistics.codeX001101, methodId);
        // The price must be a Float in params. It is widened to Double to match the map keys, so
        // 6.0f looks up key 6.0.
        String code = smsCodeMap.get(Double.valueOf((Float) params.get("price")));
        if (code == null) {
            // A price with no code goes through onResult with code 0, so it takes the failure
            // path: the X001106 event, then ERROR with "not_supported".
            onResult(0, null, "not_supported");
            return;
        }
        // The order id if present, else 16 random characters; on success it is returned as
        // cpparam.
        cpParam = params.get("order.id") != null ? (String) params.get("order.id") : RandomUtil.randomString(16);
        // Always billed with the repeat flag true, unlike CmccPlugin's type-2 case.
        GameInterface.doBilling((Activity) params.get("context"), useSms, true, code, cpParam, this);
    }

    @Override
    public void onResult(int resultCode, String billingIndex, Object extra) {
        PluginResult result;
        // Result codes 1 and 4 both count as paid.
        if (resultCode == 1 || resultCode == 4) {
            PayStatistics.recordEventWithExtra(id, PayStatistics.codeX001105, methodId);
            JsonParams data = new JsonParams();
            data.put("cpparam", cpParam);
            result = new PluginResult(PluginResult.Status.OK, data);
        } else {
            PayStatistics.recordEventWithExtra(id, PayStatistics.codeX001106, methodId);
            // extra becomes the message; a null extra becomes the text "null".
            result = new PluginResult(resultCode == 3 ? PluginResult.Status.CANCEL : PluginResult.Status.ERROR,
                    String.valueOf(extra));
        }
        // With no handler, the result is dropped after its statistic is recorded.
        if (handler != null) handler.onHandlePluginResult(result);
    }
}
