package com.dornero.android.weixin;

import com.privebex.lib.util.LogUtil;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

/** Once the server answers after a template share, tells the game of its reward (one share) by broadcast. */
final class InviteRewardListener implements ServerCallback {
    final WeixinPlugin plugin;

    InviteRewardListener(WeixinPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Object result) {
        plugin.sendRewardsGotBroadcast(1);
    }

    @Override
    public void onError(ServerError error) {
        LogUtil.warn("InviteRewardListener", "no reward: " + error);
    }
}
