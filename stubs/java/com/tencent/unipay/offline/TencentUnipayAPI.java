/*
 * Stand-in for Tencent's offline unipay SDK (com.tencent.unipay.offline.TencentUnipayAPI), which pays through the
 * carrier of the SIM. It sends no SMS and bills nothing: every payment answers unpaid unless a test sets a paid
 * code: unipayCode for China Telecom and China Unicom (1 failed; 0 paid, 2 timeout), heCode for the China Mobile
 * game base (2 failed; 1 paid), mmCode for China Mobile MM (1201 failed; 1001 paid, 1214 timeout).
 */
package com.tencent.unipay.offline;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class TencentUnipayAPI {
    public static int unipayCode = 1, heCode = 2, mmCode = 1201;
    private TencentUnipayHEMobilepayCallBack heCallBack;
    private TencentUnipayMMMobilepayCallBack mmCallBack;

    public TencentUnipayAPI(Activity activity) {
    }

    public void setMobileGameBase(int base) {
    }

    public void setTencentUnipayMobileHEParams(String appId, String merchantName, String servicePhone) {
    }

    public void setTencentUnipayMobileMMParams(String appId, String appKey) {
    }

    public void setCallBack(TencentUnipayHEMobilepayCallBack callBack) {
        heCallBack = callBack;
    }

    public void setCallBack(TencentUnipayMMMobilepayCallBack callBack) {
        mmCallBack = callBack;
    }

    public void init(int mode) {
        if (mmCallBack != null) mmCallBack.onInitFinish("init " + mode);
    }

    public void destory() {
    }

    public void payByTelecom(String offerId, String channelId, String gameId, String gameName, String goodsName,
            String goodsId, int pointId, int money, TencentUnipayCallBack callBack) {
        callBack.OnResult(unipayCode, unipayCode == 0 ? "paid" : "payment failed");
    }

    public void payByUnicom(String offerId, String channelId, String gameId, String gameName, String goodsName,
            String goodsId, int pointId, int money, TencentUnipayCallBack callBack) {
        callBack.OnResult(unipayCode, unipayCode == 0 ? "paid" : "payment failed");
    }

    /** Answers the China Mobile callback that was set: game base (HE) or MM. */
    public void payByMobile(Context context, String cmCode, String offerId, String channelId, String gameId,
            String gameName, String goodsName, int money, boolean isRepeat, String orderId) {
        if (heCallBack != null) {
            heCallBack.onResult(heCode, goodsName, "code " + cmCode);
        } else if (mmCallBack != null) {
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("Paycode", cmCode);
            if (mmCode == 1001) result.put("TradeID", "T" + orderId);
            mmCallBack.onBillingFinish(mmCode, result, mmCode == 1001 ? "paid" : "payment failed");
        }
    }
}
