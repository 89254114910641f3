package com.privebex.android.payment.frame.bean;

/** A payment method of the server's payment profile; identifier is the method id (132 pays from the balance). */
public class ChargeMethod {
    public int identifier;
    public String name;
    public String discount;
    public long flag;

    public long getFlag() {
        return flag;
    }
}
