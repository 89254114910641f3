// Stand-in for the Alipay SDK (alipaysdk, com.alipay.sdk.app.PayTask). No payment is made here: pay answers
// resultStatus 6001 (cancelled); only test code may set another status (9000 = paid: the result then echoes the
// order string). The account check answers that an Alipay account is signed in.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Test code only: the status pay answers with. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return true;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={"
                + ("9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}
