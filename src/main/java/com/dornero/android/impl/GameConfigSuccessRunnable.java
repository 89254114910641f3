/*
 * Passes the "result" value from the game config response to the owning GameConfigCallback's
 * handler as an OK result. The value may be an empty string, and the handler must be non-null.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;

final class GameConfigSuccessRunnable implements Runnable {
    final GameConfigCallback holder;
    final String message;

    GameConfigSuccessRunnable(final GameConfigCallback holder, final String message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void run() {
        holder.callback
                .onHandlePluginResult(new PluginResult2(
                                PluginResult2.Status.OK,
                                this.message));
    }
}
