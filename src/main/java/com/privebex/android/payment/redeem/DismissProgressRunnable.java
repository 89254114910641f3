package com.privebex.android.payment.redeem;

/** Hides the progress dialog once the server answered. */
final class DismissProgressRunnable implements Runnable {
    final RedeemResultCallback callback;

    DismissProgressRunnable(RedeemResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        if (callback.plugin.progressDialog != null) callback.plugin.progressDialog.dismiss();
    }
}
