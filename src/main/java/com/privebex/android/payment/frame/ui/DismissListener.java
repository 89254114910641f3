/*
 * Reports any dismissal of the owning PaymentDialog to that dialog's listener as onCancel. With no
 * listener set, dismissal does nothing.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

/**
 * dialog 消失的回调
 * */
final class DismissListener implements DialogInterface.OnDismissListener {

    final PaymentDialog dialog;

    DismissListener(PaymentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onCancel();
        }
    }

}
