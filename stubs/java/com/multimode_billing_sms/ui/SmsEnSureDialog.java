/*
 * Stand-in for the landscape confirm dialog of China Unicom's multimode SMS billing SDK: it shows nothing and
 * answers at once that the user confirmed.
 */
package com.multimode_billing_sms.ui;

import android.content.Context;

public class SmsEnSureDialog {
    private final SmsEnSureResultListener listener;

    public interface SmsEnSureResultListener {
        void onEnsureResult(boolean confirmed);
    }

    public SmsEnSureDialog(Context context, String smsDesc, String refundPolicy, String goodsName, String orderNum,
            String price, SmsEnSureResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) listener.onEnsureResult(true);
    }
}
