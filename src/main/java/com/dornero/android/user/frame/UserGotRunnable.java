/*
 * Shows a short toast that welcomes the current player by nickname, formatted into the
 * "chat_welcome" string.
 */
package com.dornero.android.user.frame;

import android.widget.Toast;

/** Greets the user whose account was just loaded. */
final class UserGotRunnable implements Runnable {
    final UserPlugin plugin;

    UserGotRunnable(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // With no account or no player yet, no toast is shown at all.
        if (plugin.getAccount() != null && plugin.getAccount().player != null) {
            Toast.makeText(plugin.getApplicationContext(),
                    String.format(plugin.getString("chat_welcome"), plugin.getAccount().player.nickname),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
