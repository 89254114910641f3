package com.privebex.android.payment.frame.bean;

import java.util.ArrayList;

/** The server's payment profile: its methods and the user's balance ("-1": none). */
public class ChargeMethodsWrapper {
    public ArrayList<ChargeMethod> result;
    public String balance;
}
