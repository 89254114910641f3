/*
 * Bridges a token request to the account fetch: a received token is saved and account info is
 * fetched with the owner's callback, while an error is forwarded to that callback if there is one.
 */
package com.dornero.android.user.frame;

import com.s1.lib.internal.ServerError;

final class TokenCallback implements com.s1.lib.internal.TokenHelper.TokenListener {
    final TokenLoginTask parent;

    TokenCallback(TokenLoginTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onTokenGot(String key, String secret) {
        parent.owner.plugin.saveToken(key, secret);
        parent.owner.plugin.getAccountInfo(parent.owner.callback, false);
    }

    @Override
    public final void onError(ServerError error) {
        if (parent.owner.callback != null) {
            parent.owner.callback.onError(error);
        }
    }

}
