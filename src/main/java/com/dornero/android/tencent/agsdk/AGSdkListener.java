package com.dornero.android.tencent.agsdk;

import com.privebex.lib.util.LogUtil;
import com.tencent.agsdk.api.AGSDKListener;

/**
 * Set on AGSDKApi by onActivityCreate; logs what the notice bar does.
 */
final class AGSdkListener implements AGSDKListener {
    @Override
    public void onNoticeBar(boolean shown, String text) {
        LogUtil.d("AGSdkPlugin", "notice bar " + (shown ? "shown: " + text : "hidden"));
    }
}
