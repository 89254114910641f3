package com.privebex.android.impl.ui;

/** Starts the game once the splash is over. */
final class GameStartRunnable implements Runnable {
    final SkynetSplashActivity activity;

    GameStartRunnable(SkynetSplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startGameAndFinish();
    }
}
