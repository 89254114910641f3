/*
 * Web dialog whose back action, after the base WebDialog handling, has the owning
 * ActivityInternal's callback return to the game with an empty message and code 0.
 */
package com.dornero.android.activity.v3;

import android.content.Context;

import com.dornero.android.activity.v3.dialog.WebDialog;

final class ActivityWebDialog extends WebDialog {
    final ActivityInternal owner;

    ActivityWebDialog(ActivityInternal owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onBack() {
        super.onBack();
        if (owner.activity != null) {
            owner.activity.runOnUiThread(new ReturnToGameRunnable(owner, owner.callback, "", 0));
        }
    }
}
