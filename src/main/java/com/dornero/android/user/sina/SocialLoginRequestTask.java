package com.dornero.android.user.sina;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;

import java.util.HashMap;

/** Asks the server for the Sina authorization page (GET social/sina/redirect); the callback hears a SocialLoginInfo on the main thread. */
final class SocialLoginRequestTask implements Runnable {
    final HashMap<String, Object> params;
    final ServerCallback callback;
    final SinaPlugin plugin;

    SocialLoginRequestTask(HashMap<String, Object> params, ServerCallback callback, SinaPlugin plugin) {
        this.params = params;
        this.callback = callback;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        TaskExecutor.execute("GET", "social/sina/redirect", params, 0, SocialLoginInfo.class, callback);
    }
}
