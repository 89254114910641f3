/*
 * Server callback that checks whether a remembered payment method can still be offered. The reply
 * is parsed into activity.chargeMethodsWrapper, and its balance is copied to activity.balance for
 * later payment steps. The first listed method whose flag overlaps both the locally supported
 * flags and the remembered method's flag goes to showLastPaymentDialog. With no match, an empty
 * list or a null wrapper, showPaymentList is used instead. A price of -1 is replaced by the stored
 * last payment price.
 */
package com.privebex.android.payment.frame.ui;

import android.widget.Toast;

import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeMethodsWrapper;
import com.privebex.lib.bean.PaymentMethod;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 记住上次支付方式
 * */
final class LastPaymentCheckCallback implements ServerCallback {

    final PriveBexActivity activity;
    final PaymentMethod method;
    final float price;

    LastPaymentCheckCallback(PriveBexActivity activity, PaymentMethod method, float price) {
        this.activity = activity;
        this.method = method;
        this.price = price;
    }

    @Override
    public final void onError(ServerError serverError) {
        Toast.makeText(activity, activity.resourceLoader.getString("NETWORK_ERROR"), Toast.LENGTH_SHORT).show();
        activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR, serverError.toString()));
    }

    @Override
    public final void onSuccess(Object object) {
        String result = (String) object;
        LogUtil.debug("PriveBexActivity", result);
        com.google.gson.Gson jsonUtil = new com.google.gson.Gson();
        boolean isLastPaymentAvail = false;
        try {
            Object parsed = jsonUtil.fromJson(result, (Type) ChargeMethodsWrapper.class);
            // The wrapper is stored on the activity even when it is empty, replacing any earlier
            // one. A parse failure returns early, so neither dialog is shown.
            activity.chargeMethodsWrapper = (ChargeMethodsWrapper) com.google.gson.internal.Primitives.wrap(ChargeMethodsWrapper.class)
                    .cast(parsed);
        } catch (Exception exp) {
            exp.printStackTrace();
            activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR, exp.getMessage()));
            return;
        }
        ChargeMethod lastPaymentMethod = null;
        if (activity.chargeMethodsWrapper != null && activity.chargeMethodsWrapper.result != null
                && activity.chargeMethodsWrapper.result.size() != 0) {
            ArrayList<ChargeMethod> paymentProfileList = activity.chargeMethodsWrapper.result;
            activity.balance = activity.chargeMethodsWrapper.balance;
            long supportedFlags = (Long) SdkEnvironment.getInstance().getAttribute("supported_p_list");

            for (int i = 0; i < paymentProfileList.size(); i++) {
                ChargeMethod targetPaymentMethod = paymentProfileList.get(i);
                boolean isClientMethodSupport = false;
                long methodFlag = targetPaymentMethod.getFlag();
                if ((methodFlag & supportedFlags) != 0) {//本地支持
                    isClientMethodSupport = true;
                }
                // Both checks must pass. Example: with local flags 0b0110 and remembered flag
                // 0b0100, a server method with flag 0b0100 matches. A server method with 0b0010 is
                // supported locally but does not overlap the remembered flag, so it does not
                // match.
                if (isClientMethodSupport && (method.flag & targetPaymentMethod.getFlag()) != 0) {
                    isLastPaymentAvail = true;
                    lastPaymentMethod = targetPaymentMethod;
                    break;
                }
            }
        }
        float payPrice = price;
        // For -1, the value saved under KEY_LAST_PAYMENT_PRICE is passed to whichever dialog is
        // shown.
        if (price == -1) {
            payPrice = PrefUtil.getFloat(PaymentPlugin.KEY_LAST_PAYMENT_PRICE);
        }
        //上次交易的支付方式可以用，记住的数据，调用接口获取到返回的数据后，检查支付方式是否可用
        if (isLastPaymentAvail) {
            //显示上次支付方式的确认框
            activity.showLastPaymentDialog(lastPaymentMethod, payPrice);
        } else {
            //上次交易的支付方式不可用，显示支付列表
            activity.showPaymentList(payPrice);
        }
    }
}
