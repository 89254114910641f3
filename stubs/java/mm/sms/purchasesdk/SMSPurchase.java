/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk.SMSPurchase). It sends no SMS and bills
 * nothing: init answers at once, and every order answers unpaid (1201, failed) unless a test sets code to a
 * paid one (1001 or 1214). The last app id and pay code it was given are kept.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class SMSPurchase {
    /** The code every order answers; 1201 (failed) unless a test sets another. */
    public static int code = 1201;
    public static String appId, payCode;
    private static final SMSPurchase INSTANCE = new SMSPurchase();

    public static SMSPurchase getInstance() {
        return INSTANCE;
    }

    public static String getReason(int code) {
        return "code " + code;
    }

    public void setAppInfo(String appId, String appKey) {
        SMSPurchase.appId = appId;
    }

    public void setAppInfo(String appId, String appKey, int skin) {
        SMSPurchase.appId = appId;
    }

    public void smsInit(Context context, OnSMSPurchaseListener listener) {
        listener.onInitFinish(1000);
    }

    public void smsOrder(Activity activity, String payCode, OnSMSPurchaseListener listener, String orderId) {
        SMSPurchase.payCode = payCode;
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", payCode);
        if (code == 1001 || code == 1214) result.put("TradeID", "T" + orderId);
        listener.onBillingFinish(code, result);
    }
}
