/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk): the listener that SMSPurchase calls back.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
    void onBillingFinish(int code, HashMap result);

    void onInitFinish(int code);
}
