/*
 * Runs on the UI thread and shows the notice using the freshly fetched response as the config,
 * passing along the activity, type and text held by the NoCacheConfigCallback.
 */
package com.dornero.android.tencent.agsdk;

final class NoCacheShowNoticeRunnable implements Runnable {
    final NoCacheConfigCallback callback;
    final Object result;
    
    NoCacheShowNoticeRunnable(NoCacheConfigCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.plugin.startShowAGSDKNotice(callback.activity,
                callback.noticeType, callback.notice,
                result.toString());
    }
}
