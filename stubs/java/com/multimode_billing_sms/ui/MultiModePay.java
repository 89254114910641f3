/*
 * Stand-in for China Unicom's multimode SMS billing SDK (com.multimode_billing_sms.ui.MultiModePay), with the
 * private fields that callers write by reflection. It sends no SMS and bills nothing: every payment answers
 * unpaid (code 2, failed) unless a test sets code to a paid one (1 or 3).
 */
package com.multimode_billing_sms.ui;

import android.content.Context;

public class MultiModePay {
    /** The code every payment answers; 2 (failed) unless a test sets another. */
    public static int code = 2;
    private static final MultiModePay INSTANCE = new MultiModePay();
    // The SDK's state of one payment: context, pay code, callback, description, refund policy, goods, order, price.
    private Context _$18;
    private String _$12;
    private SMSCallBack _$6;
    private String _$5, _$3, _$1, _$2, _$4;
    private boolean enableSend, supportOtherPay;

    public interface SMSCallBack {
        void ButtonCLick(int button);

        void SmsResult(int code, String message);
    }

    public static MultiModePay getInstance() {
        return INSTANCE;
    }

    public void setEnableSend(boolean enable) {
        enableSend = enable;
    }

    public void setSupportOtherPay(boolean support) {
        supportOtherPay = support;
    }

    public void sms(Context context, String smsDesc, String refundPolicy, String goodsName, String orderNum,
            String price, String payCode, SMSCallBack callback) {
        _$18 = context;
        _$5 = smsDesc;
        _$3 = refundPolicy;
        _$1 = goodsName;
        _$2 = orderNum;
        _$4 = price;
        _$12 = payCode;
        _$6 = callback;
        answer(true);
    }

    /** Tells the payment's callback the result: 4 (cancelled) when the user refused, 2 without a pay code. */
    void answer(boolean confirmed) {
        int result = !confirmed ? 4 : _$12 == null ? 2 : code;
        _$6.SmsResult(result, result == 1 || result == 3 ? "paid" : "payment failed");
    }

    public void DismissProgressDialog() {
    }
}
