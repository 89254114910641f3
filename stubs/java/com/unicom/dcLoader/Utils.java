/*
 * Stand-in for China Unicom's unipay SDK (com.unicom.dcLoader.Utils, the version with init, setBaseInfo and the
 * five-string pay). It sends no SMS and bills nothing: every payment answers unpaid (flag 2, failed) unless a
 * test sets flag to a paid one (9 or 15).
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
    /** The flag every payment answers; 2 (failed) unless a test sets another. */
    public static int flag = 2;
    private static final Utils INSTANCE = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, String desc);
    }

    public static Utils getInstances() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String cpCode, String cpId, String company, String tel,
            String appName, String uid, UnipayPayResultListener listener) {
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
    }

    public void setBaseInfo(Context context, boolean otherPays, boolean online, String url) {
    }

    public void pay(Context context, String payCode, String vacCode, String props, String money, String orderId,
            UnipayPayResultListener listener) {
        listener.PayResult(payCode, flag, flag == 9 || flag == 15 ? "paid" : "payment failed");
    }
}
