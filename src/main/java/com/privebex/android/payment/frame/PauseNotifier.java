/*
 * Forwards a pause to a single plugin, casting it to OnPauseListener when run. A plugin that does
 * not implement that interface makes run throw ClassCastException.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;

import com.privebex.lib.plugin.interfaces.OnPauseListener;
import com.s1.lib.plugin.interfaces.PluginInterface;

/** Tells one OnPauseListener plugin that the game paused. */
final class PauseNotifier implements Runnable {
    final PaymentPlugin plugin;
    final PluginInterface listener;
    final Activity activity;

    PauseNotifier(PaymentPlugin plugin, PluginInterface listener, Activity activity) {
        this.plugin = plugin;
        this.listener = listener;
        this.activity = activity;
    }

    public void run() {
        ((OnPauseListener) listener).onPause(activity);
    }
}
