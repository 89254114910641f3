/*
 * Server callback that reads its handler from a PendingCallbackHolder when the result arrives, not
 * when the request starts, so a handler placed on the holder after the request still receives the
 * outcome.
 */
package com.dornero.android.game;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;

final class WrappedResultCallback implements ServerCallback {
    final PendingCallbackHolder holder;

    WrappedResultCallback(final PendingCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(final ServerError error) {
        if (this.holder.callback != null) {
            PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
                    error.toString());
            this.holder.callback.onHandlePluginResult(result);
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        if (this.holder.callback != null) {
            // Success carries an empty string as its message, where PluginResultCallback sends OK
            // with no message at all.
            PluginResult2 result = new PluginResult2(PluginResult2.Status.OK, "");
            this.holder.callback.onHandlePluginResult(result);
        }
    }
}
