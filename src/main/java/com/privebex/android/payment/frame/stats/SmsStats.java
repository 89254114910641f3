package com.privebex.android.payment.frame.stats;

import com.privebex.lib.stats.PayStatistics;

/** Records how the SMS of a paid carrier order went (sms_statue) with its method and price (event x000001). */
public final class SmsStats {
    private SmsStats() {
    }

    public static void record(int smsStatus, int methodId, float price) {
        PayStatistics.recordEventFull(String.valueOf(methodId), PayStatistics.codeX000001, String.valueOf(smsStatus),
                String.valueOf(price));
    }
}
