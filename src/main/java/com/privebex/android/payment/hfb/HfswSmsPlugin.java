/*
 * Starts a payment through HFSWPay from a parameter map and tracks it with statistics events.
 * pay() resets the per-payment fields, registers an SMS broadcast receiver, then hands the request
 * map to HFSWPay with an HfswResultListener, which later reads orderId, methodId and smsStatus,
 * may set paidFailed, and calls unregisterSmsReceiver. Because these fields live on the plugin
 * instance, it holds the state of one payment at a time, and a new pay() overwrites it.
 */
package com.privebex.android.payment.hfb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;
import com.umpay.huafubao.HFSWPay;

import java.util.HashMap;
import java.util.Map;

public class HfswSmsPlugin extends AbstractPaymentPlugin {
    private static final String TAG = "HfbSmsPlugin";
    /**
     * Created lazily and reused while registered; set back to null on unregister, so the next
     * payment builds a new one.
     */
    private BroadcastReceiver smsReceiver;
    private static final int RETRY_LIMIT = 100;

    String orderId = "";
    String methodId = "";
    int smsStatus = 888;
    boolean paidFailed = false;

    private void registerSmsReceiver() {
        if (null == smsReceiver) {
            smsReceiver = new HfswSmsReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("SMS_SEND_ACTION");
        registerNotExported(smsReceiver, filter);
    }

    final void unregisterSmsReceiver() {
        if (null != smsReceiver) {
            try {
                getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception e) {

            }
            smsReceiver = null;
        }
        // Records the extra event only while smsStatus still holds the 888 that pay() set and no
        // failure was reported; an unregister error is ignored so this check still runs.
        if (888 == smsStatus
                && !paidFailed) {
            PayStatistics.recordEventWithExtra(orderId,
                    PayStatistics.codeX000904, methodId);
        }
    }

    @Override
    public boolean isEnabled() {
        try {
            // The false argument loads the class without initializing it, so availability is
            // checked without running the SDK's static code.
            Class.forName("com.umpay.huafubao.HFSWPay", false, this.getClass().getClassLoader());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onInitialize(Context context) {
        LogUtil.debug(TAG, "onInitialize");
    }

    @Override
    public void pay(HashMap<String, Object> param, final PluginResultHandler handler) {
        orderId = (String) param.get("id");
        methodId = (String) param.get("methodid");
        // Reset before anything else so flags from an earlier payment cannot reach this payment's
        // events or result.
        smsStatus = 888;
        paidFailed = false;
        PayStatistics.recordEventWithExtra(orderId,
                PayStatistics.codeX000901, methodId);

        Activity callContext = (Activity) param.get("context");
        String merId = (String) param.get("merId");
        String goodsId = (String) param.get("goodsId");
        param.get("order.id");
        // Turns the decimal price string into an integer count of hundredths, rounded: "1.5"
        // gives "150". A missing or non-numeric price throws here, before the check below.
        String amount = Math.round(Float.parseFloat((String) param.get("goodsPrice")) * 100) + "";
        String goodsInf = (String) param.get("desc");
        String goodsName = (String) param.get("name");
        // A missing merchant or goods id ends here with ERROR "not_supported", and no receiver is
        // registered.
        if (!TextUtils.isEmpty(merId) && !TextUtils.isEmpty(goodsId)
                && !TextUtils.isEmpty(amount)) {
            registerSmsReceiver();
            // Random 16-character token sent as merPriv; on success HfswResultListener returns the
            // same value as "cpparam", so the caller can match the result to this request.
            String cpParam = RandomUtil.randomString(16);
            Map<String, String> map = new HashMap<>();
            map.put("merId", merId);
            map.put("goodsId", goodsId);
            map.put("goodsName", goodsName);
            map.put("amount", amount);
            map.put("merPriv", cpParam);
            map.put("goodsInf", goodsInf);
            if (LogConfig.DEBUG) {
                LogUtil.info(TAG, "upload map info ==" + map.toString());
            }
            final HFSWPay hfPay = new HFSWPay(callContext, new HfswResultListener(this, cpParam, handler));
            hfPay.setRequest(map);
        } else {
            if (null != handler) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.ERROR, "not_supported");
                handler.onHandlePluginResult(result);
            }
        }
    }

}
