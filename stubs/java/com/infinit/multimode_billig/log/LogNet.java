/*
 * Stand-in for the log upload of China Unicom's multimode SMS billing SDK: it uploads nothing.
 */
package com.infinit.multimode_billig.log;

import android.content.Context;

public class LogNet {
    public static void initParams(Context context) {
    }
}
