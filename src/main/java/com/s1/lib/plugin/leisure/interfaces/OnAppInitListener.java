package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

/** A plugin told, on the main thread, that the SDK was initialised in the activity. */
public interface OnAppInitListener {
    void onAppInit(Activity activity);
}
