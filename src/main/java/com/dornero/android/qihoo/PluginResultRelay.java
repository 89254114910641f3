/*
 * Relays any plugin result to the owning InvitedFriendsTask's listener as onFinish(""), ignoring
 * status and content; the listener is read from the task when the result arrives, not at
 * construction.
 */
package com.dornero.android.qihoo;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class PluginResultRelay implements PluginResultHandler2 {
    final InvitedFriendsTask owner;

    PluginResultRelay(InvitedFriendsTask invitedFriendsTask) {
        this.owner = invitedFriendsTask;
    }

    @Override // com.s1.lib.plugin.PluginResultHandler2
    public final void onHandlePluginResult(PluginResult2 pluginResult) {
        if (this.owner.listener != null) {
            this.owner.listener.onFinish("");
        }
    }
}
