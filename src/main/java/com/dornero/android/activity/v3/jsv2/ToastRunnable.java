/*
 * Shows the given text as a long toast in the owner's web view context. ConmonJs.toast posts it to
 * the main thread.
 */
package com.dornero.android.activity.v3.jsv2;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final ConmonJs owner;
    final String message;

    ToastRunnable(ConmonJs owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.webView.getContext(), this.message, Toast.LENGTH_LONG).show();
    }
}
