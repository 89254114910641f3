package com.dornero.android.user.sina;

import android.view.View;

/** The title bar's back button cancels the auth dialog, which answers CANCEL through its cancel listener. */
final class BackClickListener implements View.OnClickListener {
    final SinaPlugin.AuthDialog dialog;

    BackClickListener(SinaPlugin.AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
