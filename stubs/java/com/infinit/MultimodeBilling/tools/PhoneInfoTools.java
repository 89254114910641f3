/*
 * Stand-in for the phone information helper of China Unicom's multimode SMS billing SDK: no ids.
 */
package com.infinit.MultimodeBilling.tools;

import android.content.Context;

public class PhoneInfoTools {
    public static String getFidSms(Context context) {
        return "";
    }

    public static String getAppid(Context context) {
        return "";
    }

    public static String getCpid(Context context) {
        return "";
    }
}
