/*
 * Listener for the full payment-list dialog. Cancelling reports a CANCEL result. Choosing a method
 * calls preparePayment with that id and price, then records a price statistic for the standard
 * price points. It then counts the method click with source typeCode02 and puts pay_from and the
 * current balance into payParams. Finally it starts the payment plugin, which runs after those
 * parameters are set.
 */
package com.privebex.android.payment.frame.ui;

import android.text.TextUtils;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;

/**
 * 支付列表点击回调处理
 * */
final class PaymentMethodListener implements PaymentDialogListener {

    final PriveBexActivity activity;

    PaymentMethodListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    private void recordPriceEvent(float price, String methodName) {
        String priceType = "";
        if (price == 10.0F) {
            priceType = PayStatistics.typeCode10;
        } else if (price == 30.0F) {
            priceType = PayStatistics.typeCode30;
        } else if (price == 50.0F) {
            priceType = PayStatistics.typeCode50;
        } else if (price == 100.0F) {
            priceType = PayStatistics.valueCode100;
        } else if (price == 200.0F) {
            priceType = PayStatistics.valueCode200;
        } else if (price == 500.0F) {
            priceType = PayStatistics.valueCode500;
        }
        if (!TextUtils.isEmpty(priceType)) {
            PayStatistics.recordEventFull(activity.payInfo.product.id, PayStatistics.codeS000102, priceType, methodName);
        }
    }

    @Override
    public final void onCancel() {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.CANCEL);
        activity.notifyTransaction(pluginResult);
    }

    @Override
    public final void onSelect(int methodID, float price) {
        activity.preparePayment(methodID, price);
        String methodName = methodID + "";
        String priceType = "";
        // Only the exact prices 10, 30, 50, 100, 200 and 500 map to a code. Any other price, such
        // as 25.0, leaves priceType empty and skips the full event, but the method click is still
        // counted below.
        if (price == 10.0F) {
            priceType = PayStatistics.typeCode10;
        } else if (price == 30.0F) {
            priceType = PayStatistics.typeCode30;
        } else if (price == 50.0F) {
            priceType = PayStatistics.typeCode50;
        } else if (price == 100.0F) {
            priceType = PayStatistics.valueCode100;
        } else if (price == 200.0F) {
            priceType = PayStatistics.valueCode200;
        } else if (price == 500.0F) {
            priceType = PayStatistics.valueCode500;
        }
        if (!TextUtils.isEmpty(priceType)) {
            PayStatistics.recordEventFull(activity.payInfo.product.id, PayStatistics.codeS000102, priceType, methodName);
        }

        //记录渠道点击数
        activity.countWithMethod(methodID, PayStatistics.typeCode02);
        //打点时的来源
        activity.payParams.put("pay_from", PayStatistics.typeCode02);
        // activity.balance holds the balance that the profile-loading code copied from the last
        // parsed reply.
        activity.payParams.put("balance", activity.balance);
        //启动支付流程
        activity.startPaymentPlugin();
    }

}
