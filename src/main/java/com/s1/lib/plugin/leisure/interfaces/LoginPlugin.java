package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;

/** A login way (u_list) that the user plugin hands the login to. */
public interface LoginPlugin {
    void login(Activity activity, String extraInfo, PluginResultHandler2 callback);
}
