/*
 * Stand-in for the multimode SMS billing SDK's listener of the portrait confirm dialog: a confirmation goes on to
 * the payment (its result goes to the MultiModePay's callback), a refusal cancels (code 4).
 */
package com.multimode_billing_sms.ui;

final class IIlIlIIIlIIlIIll implements PSmsEnSureDialog.PSmsEnSureResultListener {
    private final MultiModePay pay;

    IIlIlIIIlIIlIIll(MultiModePay pay) {
        this.pay = pay;
    }

    public void onEnsureResult(boolean confirmed) {
        pay.answer(confirmed);
    }
}
