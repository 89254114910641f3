package com.privebex.android.payment.frame.stats;

import com.privebex.lib.stats.PayStatistics;

/** Counts the starts of the payment frame (event s000001), once per run. */
public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();
    private boolean started;

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            PayStatistics.sendEvent(PayStatistics.codeS000001);
        }
    }
}
