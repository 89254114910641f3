/*
 * Calls onAppInit with the given activity on a plugin already found to implement
 * OnAppInitListener. SkynetPlugin.initialize hands one of these to post for each matching plugin
 * instead of calling them inline.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;

final class InitListenerRunnable implements Runnable {
    final SkynetPlugin plugin;
    final PluginInterface listener;
    final Activity activity;

    InitListenerRunnable(final SkynetPlugin plugin, final PluginInterface listener, final Activity activity) {
        this.plugin = plugin;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The cast holds because initialize makes the instanceof check before posting.
        OnAppInitListener listener = (OnAppInitListener) this.listener;
        listener.onAppInit(this.activity);
    }
}
