/*
 * Implements ServerCallback with empty bodies, so fire-and-forget requests such as reportPayClick
 * can pass a callback and ignore both outcomes.
 */
package com.privebex.lib.stats;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

/**
 * Used to ignore async request callback
 *
 */
final class NoOpCallback implements ServerCallback {
    @Override
    public final void onError(ServerError err) {

    }

    @Override
    public final void onSuccess(Object data) {

    }
}
