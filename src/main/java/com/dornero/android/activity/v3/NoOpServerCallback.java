/*
 * Server callback that ignores both success and error, used when ActivityInternal posts extra
 * info, so that request's outcome never reaches the game.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

final class NoOpServerCallback implements ServerCallback {

    final ActivityInternal owner;

    NoOpServerCallback(ActivityInternal owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(ServerError error) {

    }

    @Override
    public final void onSuccess(Object result) {

    }
}
