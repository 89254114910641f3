/*
 * Stand-in for the China Mobile MM billing SDK (older version, mm.purchasesdk.Purchase). It sends no SMS and
 * bills nothing: init answers at once, and every order answers unpaid (401, failed) unless a test sets code
 * to a paid one (102, 104 or 1001).
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
    /** The code every order answers; 401 (failed) unless a test sets another. */
    public static int code = 401;
    private static final Purchase INSTANCE = new Purchase();

    public static Purchase getInstance() {
        return INSTANCE;
    }

    public static String getReason(int code) {
        return "code " + code;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void setAppInfo(String appId, String appKey, int skin) {
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(100);
    }

    public void order(Context context, String payCode, int count, String orderId, boolean needInput,
            OnPurchaseListener listener) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", payCode);
        if (code == 102 || code == 104 || code == 1001) result.put("TradeID", "T" + orderId);
        listener.onBillingFinish(code, result);
    }
}
