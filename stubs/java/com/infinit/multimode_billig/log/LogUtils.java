/*
 * Stand-in for the log file of China Unicom's multimode SMS billing SDK: it keeps no file and counts no entries.
 */
package com.infinit.multimode_billig.log;

import android.content.Context;

public class LogUtils {
    public static void setCounts(Context context) {
    }

    public static int getCounts(Context context) {
        return 0;
    }

    public static void deleteFile(String name, Context context) {
    }

    public static void setUpdateLog(Context context, boolean update) {
    }

    public static void myLog_i(String message, String tag, String file) {
    }
}
