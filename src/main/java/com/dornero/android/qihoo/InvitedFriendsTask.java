package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;

import com.dornero.android.Skynet;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;

/**
 * Posted by Skynet.showInvitedFriendsView; opens the invited friends view of the "user_qihoo_sns"
 * plugin, whose result PluginResultRelay hands to the listener.
 */
final class InvitedFriendsTask implements Runnable {
    final Skynet.OnCallBack listener;
    final Activity activity;

    InvitedFriendsTask(Skynet.OnCallBack listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((QihooSnsInterface) PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns"))
                .showInvitedFriendsView(this.activity, new PluginResultRelay(this));
    }
}
