package com.privebex.android.payment.frame.ui;

/** What the user chose in a payment dialog: a method id (-1: another method) at a price, or nothing. */
interface PaymentDialogListener {
    void onSelect(int methodId, float price);

    void onCancel();
}
