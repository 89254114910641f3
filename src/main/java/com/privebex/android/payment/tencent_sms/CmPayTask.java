package com.privebex.android.payment.tencent_sms;

import android.content.Context;

import java.util.HashMap;

/**
 * Pays through Tencent's offline unipay on China Mobile with the cm_code; the result goes to the callback that
 * TencentSmsPlugin.onCreate set (game base or MM). The order id of the pay params goes with it.
 */
final class CmPayTask implements Runnable {
    final TencentSmsPlugin plugin;
    private final HashMap<String, Object> params;
    private final Context context;
    private final String cmCode, offerId, channelId, gameId, gameName, goodsName;
    private final int money;
    private final boolean isRepeat;

    CmPayTask(TencentSmsPlugin plugin, HashMap<String, Object> params, Context context, String cmCode,
            String offerId, String channelId, String gameId, String gameName, String goodsName, int money,
            boolean isRepeat) {
        this.plugin = plugin;
        this.params = params;
        this.context = context;
        this.cmCode = cmCode;
        this.offerId = offerId;
        this.channelId = channelId;
        this.gameId = gameId;
        this.gameName = gameName;
        this.goodsName = goodsName;
        this.money = money;
        this.isRepeat = isRepeat;
    }

    @Override
    public void run() {
        plugin.unipayApi.payByMobile(context, cmCode, offerId, channelId, gameId, gameName, goodsName, money,
                isRepeat, (String) params.get("order.id"));
    }
}
