package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler2;

/** Base of the login-way plugins; the sns token calls do nothing unless a way has such a token. */
public abstract class LoginAbstract extends Plugin implements LoginPlugin {
    public void clearSnsToken() {
    }

    public void getSnsToken(Activity activity, String extraInfo, PluginResultHandler2 callback) {
    }
}
