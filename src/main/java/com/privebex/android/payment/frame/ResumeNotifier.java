/*
 * Forwards a resume to a single plugin, casting it to OnResumeListener when run. A plugin that
 * does not implement that interface makes run throw ClassCastException.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;

import com.privebex.lib.plugin.interfaces.OnResumeListener;
import com.s1.lib.plugin.interfaces.PluginInterface;

/** Tells one OnResumeListener plugin that the game resumed. */
final class ResumeNotifier implements Runnable {
    final PaymentPlugin plugin;
    final PluginInterface listener;
    final Activity activity;

    ResumeNotifier(PaymentPlugin plugin, PluginInterface listener, Activity activity) {
        this.plugin = plugin;
        this.listener = listener;
        this.activity = activity;
    }

    public void run() {
        ((OnResumeListener) listener).onResume(activity);
    }
}
