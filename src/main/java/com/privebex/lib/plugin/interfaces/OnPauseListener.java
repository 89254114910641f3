package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

/** A payment plugin told when the game pauses. */
public interface OnPauseListener {
    void onPause(Activity activity);
}
