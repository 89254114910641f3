package com.privebex.android.payment.tencent_sms;

/**
 * Pays through Tencent's offline unipay on China Unicom with the plugin's goodsId and pointId; the result goes to
 * CuPayCallback.
 */
final class CuPayTask implements Runnable {
    final TencentSmsPlugin plugin;
    private final String offerId, channelId, gameId, gameName, goodsName;
    private final int money;

    CuPayTask(TencentSmsPlugin plugin, String offerId, String channelId, String gameId, String gameName,
            String goodsName, int money) {
        this.plugin = plugin;
        this.offerId = offerId;
        this.channelId = channelId;
        this.gameId = gameId;
        this.gameName = gameName;
        this.goodsName = goodsName;
        this.money = money;
    }

    @Override
    public void run() {
        plugin.unipayApi.payByUnicom(offerId, channelId, gameId, gameName, goodsName, plugin.goodsId, plugin.pointId,
                money, new CuPayCallback(this));
    }
}
