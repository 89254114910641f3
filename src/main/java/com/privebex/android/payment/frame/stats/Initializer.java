/*
 * Reads the SDK context, the game version, the app key and the current p_uid from the SDK
 * environment and passes all of them to PayStatistics.init in one call.
 */
package com.privebex.android.payment.frame.stats;

import android.content.Context;

import com.privebex.lib.stats.PayStatistics;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.utils.NetworkUtils;

/** Starts the payment statistics with the game version and the app key. */
public final class Initializer {
    private Initializer() {
    }

    public static void init() {
        Context context = SdkEnvironment.getInstance().getContext();
        Object uid = SdkEnvironment.getInstance().getAttribute("p_uid");
        // A missing p_uid attribute becomes the empty string, the same mapping UserSession.reset
        // uses for the statistics uid.
        PayStatistics.init(context, NetworkUtils.getGameVersion(context), SdkEnvironment.getInstance().getAppKey(),
                uid == null ? "" : uid.toString());
    }
}
