package com.dornero.android.user.frame;

/** Shows the login dialog on the main thread. */
final class ShowLoginRunnable implements Runnable {
    final UserPlugin plugin;

    ShowLoginRunnable(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.showLoginView();
    }
}
