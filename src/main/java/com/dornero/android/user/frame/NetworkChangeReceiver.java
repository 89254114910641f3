package com.dornero.android.user.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.s1.lib.utils.NetworkUtils;

/** Restarts the background login when the network comes back while no user is logged in. */
final class NetworkChangeReceiver extends BroadcastReceiver {
    final UserPlugin plugin;

    NetworkChangeReceiver(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!plugin.isAuthorized() && NetworkUtils.isNetworkAvailable(context)) {
            plugin.resetLogin();
        }
    }
}
