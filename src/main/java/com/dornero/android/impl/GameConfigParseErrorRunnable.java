/*
 * Reports a fixed ERROR message to the owning GameConfigCallback's handler when the game config
 * response was not valid JSON. Its creator posts it only when that handler is set.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;

final class GameConfigParseErrorRunnable implements Runnable {
    final GameConfigCallback holder;

    GameConfigParseErrorRunnable(final GameConfigCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.callback.onHandlePluginResult(new PluginResult2(
                        PluginResult2.Status.ERROR, "Parser game config error"));
    }
}
