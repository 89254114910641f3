/*
 * Loads the current account from the server on the calling thread, then hands the outcome on
 * through plugin.post. When asked for, the loading bar opens before the blocking request and
 * closes inside the posted runnable. It therefore closes on success and on error alike, and even
 * when no listener is set.
 */
package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.Account;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ServerError;

/**
 * Fetches account/basic_info with the current token, caches the answer under that path and hands
 * the Account to the listener on the main thread.
 */
final class AccountInfoTask implements Runnable {
    final UserPlugin plugin;
    final boolean showLoading;
    final UserPlugin.AccountListener listener;

    AccountInfoTask(UserPlugin plugin, boolean showLoading, UserPlugin.AccountListener listener) {
        this.plugin = plugin;
        this.showLoading = showLoading;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (showLoading) {
            plugin.showLoadingBar(plugin.getActivity());
        }
        final Object result = TaskExecutor.request("GET", "account/basic_info", null, 0x1101, String.class, 15000L);
        // Only a real answer is cached, stamped with the current time; an error writes nothing to
        // the cache.
        if (!(result instanceof ServerError)) {
            CacheManager.getInstance().putAt("account/basic_info", (String) result, System.currentTimeMillis());
        }
        plugin.post(new Runnable() {
            public void run() {
                if (showLoading) {
                    plugin.closeLoadingBar();
                }
                if (listener == null) {
                    return;
                }
                if (result instanceof ServerError) {
                    listener.onError((ServerError) result);
                } else {
                    // The raw answer string is mapped to an Account only for the listener; the
                    // cache keeps the string.
                    listener.onSuccess(new JsonMapper().fromJson((String) result, Account.class));
                }
            }
        });
    }
}
