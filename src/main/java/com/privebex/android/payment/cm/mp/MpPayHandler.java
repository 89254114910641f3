package com.privebex.android.payment.cm.mp;

/** Pays the code of the product's price through the payment page of China Mobile's SDK (the MP way). */
class MpPayHandler extends SmsPayHandler {
    MpPayHandler() {
        super(false);
    }
}
