/*
 * Posted work that hands a payment result string to the listener's onPayMoney2 when run; with a
 * null listener it does nothing.
 */
package com.dornero.android.activity.v3.jsv2;

final class JsPayMoneyRunnable implements Runnable {
    final ConmonJsV2 owner;
    final ConmonJs.JsListener listener;
    final String result;

    JsPayMoneyRunnable(ConmonJsV2 owner, ConmonJs.JsListener listener, String result) {
        this.owner = owner;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.listener != null)
            this.listener.onPayMoney2(this.result);
    }
}
