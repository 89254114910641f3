/*
 * Turns a server request's outcome into a plugin result. An error becomes an ERROR result carrying
 * the error's text, and success becomes a bare OK result that leaves out the response.
 */
package com.dornero.android.game;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class PluginResultCallback implements ServerCallback {
    final GamePlugin plugin;
    final PluginResultHandler2 callback;

    PluginResultCallback(final GamePlugin plugin,
            final PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onError(final ServerError error) {
        // With no handler, both outcomes are dropped without any report.
        if (callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                            PluginResult2.Status.ERROR, error.toString()));
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        // The response object is not read; only the fact of success is passed on.
        if (callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.OK));
        }
    }
}
