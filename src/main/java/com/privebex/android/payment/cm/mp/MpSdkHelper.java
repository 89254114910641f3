/*
 * Static helpers around China Mobile's SDK. init starts the SDK for an activity, and
 * getExcludedPrices parses the excluded-price list from config. setConfig must be called before
 * getExcludedPrices, which reads from the stored SdkEnvironment.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.text.TextUtils;

import cn.cmgame.billing.api.GameInterface;

import com.s1.lib.internal.SdkEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts China Mobile's SDK and gives the prices it does not bill (config "cm_mp_excluded_prices", comma separated). */
final class MpSdkHelper {
    private static SdkEnvironment config;

    private MpSdkHelper() {
    }

    static void init(Activity activity) {
        GameInterface.initializeApp(activity);
    }

    static void setConfig(SdkEnvironment environment) {
        config = environment;
    }

    static List<Double> getExcludedPrices() {
        List<Double> prices = new ArrayList<Double>();
        // Splits on commas, so "2, 0.1,,5" yields 2.0, 0.1f widened, and 5.0, with blank entries
        // skipped.
        for (String price : config.getConfigValue("cm_mp_excluded_prices").split(",")) {
            // Each price is parsed as a float and then widened, the same way CmMpConfig builds its
            // keys, so the two lists compare equal. A non-numeric entry throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(price.trim())) prices.add(Double.valueOf(Float.parseFloat(price.trim())));
        }
        return prices;
    }
}
