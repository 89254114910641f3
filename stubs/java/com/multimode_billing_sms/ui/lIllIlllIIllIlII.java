/*
 * Stand-in for the multimode SMS billing SDK's listener of the landscape confirm dialog: a confirmation goes on to
 * the payment (its result goes to the MultiModePay's callback), a refusal cancels (code 4).
 */
package com.multimode_billing_sms.ui;

final class lIllIlllIIllIlII implements SmsEnSureDialog.SmsEnSureResultListener {
    private final MultiModePay pay;

    lIllIlllIIllIlII(MultiModePay pay) {
        this.pay = pay;
    }

    public void onEnsureResult(boolean confirmed) {
        pay.answer(confirmed);
    }
}
