/*
 * Stand-in for the portrait confirm dialog of China Unicom's multimode SMS billing SDK: it shows nothing and
 * answers at once that the user confirmed.
 */
package com.multimode_billing_sms.ui;

import android.content.Context;

public class PSmsEnSureDialog {
    private final PSmsEnSureResultListener listener;

    public interface PSmsEnSureResultListener {
        void onEnsureResult(boolean confirmed);
    }

    public PSmsEnSureDialog(Context context, String smsDesc, String refundPolicy, String goodsName, String orderNum,
            String price, PSmsEnSureResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) listener.onEnsureResult(true);
    }
}
