/*
 * Pulls two values out of the Alipay SDK's raw result string by searching for each key followed by
 * "={".
 */
package com.privebex.android.payment.alipay;

/** The Alipay SDK's answer "resultStatus={..};memo={..};result={..}", split into its parts. */
final class PayResult {
    String resultStatus;
    String result;

    PayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
    }

    private static String value(String raw, String key) {
        int start = raw.indexOf(key + "={");
        if (start < 0) return null;
        // Skips the key plus "={" to reach the first value character; for resultStatus (12
        // characters) that is 14 past the match.
        start += key.length() + 2;
        int end = raw.indexOf("};", start);
        // A value ends at the next "};". The last field has none, so it ends at the final "}". A
        // missing key yields null.
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
    }
}
