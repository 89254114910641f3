package com.dornero.android.user.frame;

/** Starts (or retries) the background login with the init listener. */
final class BackgroundLoginRunnable implements Runnable {
    final UserPlugin plugin;

    BackgroundLoginRunnable(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.backgroundLogin(plugin.backgroundLoginListener, true);
    }
}
