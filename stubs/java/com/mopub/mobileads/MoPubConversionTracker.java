/* Stand-in for MoPub's MoPubConversionTracker (com.mopub.mobileads): it reports nothing. */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) {
        Log.d("MoPub", "app open of " + context.getPackageName() + " not reported (stand-in)");
    }
}
