package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;

/** China Telecom's channel: its exit goes through the carrier. */
public interface CTPaymentInterface {
    void showExit(Activity activity, PluginResultHandler handler);
}
