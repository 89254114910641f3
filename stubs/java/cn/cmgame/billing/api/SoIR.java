/*
 * Stand-in for the China Mobile billing SDK's native key provider (cn.cmgame.billing.api.SoIR). The SDK's native
 * library and its key are not here: it gives no key.
 */
package cn.cmgame.billing.api;

import android.content.Context;

public class SoIR {
    public static byte[] getKey(Context context) {
        return null;
    }
}
