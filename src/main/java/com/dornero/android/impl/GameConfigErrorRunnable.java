/*
 * Delivers a server error to the handler of the GameConfigCallback that created it, as an ERROR
 * result with the error's text. It reads the handler at run time and expects it to be non-null.
 */
package com.dornero.android.impl;

import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;

final class GameConfigErrorRunnable implements Runnable {
    final GameConfigCallback holder;
    final ServerError error;

    GameConfigErrorRunnable(final GameConfigCallback holder, final ServerError error) {
        this.holder = holder;
        this.error = error;
    }

    @Override
    public final void run() {
        holder.callback.onHandlePluginResult(new PluginResult2(
                PluginResult2.Status.ERROR, this.error.toString()));
    }
}
