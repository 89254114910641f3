/*
 * Listener for the remembered-method confirmation dialog. An id of -1 switches to the full payment
 * list at the same price. Any other id starts payment with activity.rememberedMethodId, tagging
 * pay_from and the click count with typeCode03. Cancelling reports CANCEL.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;

/**
 * 支持支付选择上次支付引导框点击回调
 * */
final class PaymentSelectListener implements PaymentDialogListener {

    final PriveBexActivity activity;

    PaymentSelectListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    /**
     * 以用户点击的金额，用记住的支付方式发起支付
     *
     * @param paymentMethodID 支付方式 或 -1
     * @param price           金额
     */
    @Override
    public final void onSelect(int paymentMethodID, float price) {
        if (paymentMethodID == -1) {//用户点击了更换支付方式
            activity.showPaymentList(price);
        } else {
            //准备重新交易，价格用当前显示框的价格，不用缓存的
            //使用记住的支付方式，触发交易流程
            activity.preparePayment(activity.rememberedMethodId, price);
            activity.payParams.put("pay_from", PayStatistics.typeCode03);
            //记录记住的渠道点击数
            activity.countWithMethod(activity.rememberedMethodId, PayStatistics.typeCode03);
            //直接进行支付
            activity.startPaymentPlugin();
        }
    }

    @Override
    public final void onCancel() {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.CANCEL);
        activity.notifyTransaction(pluginResult);
    }

}
