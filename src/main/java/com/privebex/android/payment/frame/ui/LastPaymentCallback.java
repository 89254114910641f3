/*
 * Server callback that picks between a one-method confirmation and the full payment list once
 * payment profiles arrive. A server error shows a toast and reports an ERROR result. On success
 * the reply is parsed with Gson into a ChargeMethodsWrapper. If the balance covers the price and
 * method 132 is locally supported, activity.lastMethodId becomes 132. Any lastMethodId other than
 * -1 then goes to showLastPayment, and -1 goes to showPaymentList. Parse failures and empty lists
 * report ERROR through notifyTransaction.
 */
package com.privebex.android.payment.frame.ui;

import android.widget.Toast;

import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeMethodsWrapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 记住上次支付方式
 * */
final class LastPaymentCallback implements ServerCallback {

    final PriveBexActivity activity;
    final float price;

    LastPaymentCallback(PriveBexActivity activity, float price) {
        this.activity = activity;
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
        try {
            Object parsed = jsonUtil.fromJson(result, (Type) ChargeMethodsWrapper.class);
            // Primitives.wrap returns a non-primitive class unchanged, so this is a plain checked
            // cast of the Gson result. A null reply parses to null and reaches the error branch.
            ChargeMethodsWrapper wrapper = (ChargeMethodsWrapper) com.google.gson.internal.Primitives.wrap(ChargeMethodsWrapper.class)
                    .cast(parsed);
            // With a null wrapper or an empty result list, no payment UI is shown and an error
            // result is sent.
            if (wrapper != null && wrapper.result != null && wrapper.result.size() != 0) {
                ArrayList<ChargeMethod> profileList = wrapper.result;
                String balanceReturn = wrapper.balance;
                LogUtil.debug("PriveBexActivity", "showLastPayment requestPaymentProfile balance:"
                        + balanceReturn);
                // The attribute is unboxed directly, so a missing "supported_p_list" throws
                // NullPointerException, and the catch below turns it into an ERROR result.
                long supportedFlags = (Long) SdkEnvironment.getInstance().getAttribute("supported_p_list");
                // 乐点大于用户选择的价格,直接使用乐点支付
                LogUtil.debug("PriveBexActivity", "getLdbBalanceFromServer price=" + price);
                // A balance of "-1" skips the check, and a non-numeric balance throws into the
                // catch. Example: balance "12.5" with price 10 qualifies; balance "8" does not.
                if (!"-1".equals(balanceReturn) && Float.valueOf(balanceReturn) >= price) {
                    for (int i = 0; i < profileList.size(); i++) {
                        ChargeMethod method = profileList.get(i);
                        // A method counts only if its id is 132 and its flag shares a bit with the
                        // supported flags. The first match ends the scan.
                        if ((method.identifier == 132) && (method.getFlag() & supportedFlags) != 0) {
                            LogUtil.debug("PriveBexActivity", "showLastPayment ldb balance >= price");
                            activity.lastMethodId = 132;
                            break;
                        }
                    }
                }

                // 不是乐点支付,就用记住的上次的支付
                if (activity.lastMethodId != -1) {
                    activity.showLastPayment(activity.lastMethodId, price);
                } else {
                    // 上次找的支付方式，没找到，就显示支付列表
                    activity.showPaymentList(price);
                }
            } else {
                activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR,
                        activity.resourceLoader.getString("no_propriate_pay_method")));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR, exp.getMessage()));
        }
    }

}
