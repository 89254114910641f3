package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

/** A payment plugin told when the game resumes. */
public interface OnResumeListener {
    void onResume(Activity activity);
}
