package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;

/** Qihoo's account as the Qihoo pay channel sees it. */
public interface QihooInterface {
    void init();

    boolean isAuthorized();

    void login(Activity activity, String extraInfo, PluginResultHandler2 callback);

    String getQihooUserId();
}
