/*
 * Runs one blocking HttpClientHelper request on whatever thread runs this task, then tells the
 * callback, on that same thread, whether it succeeded.
 */
package com.privebex.lib.stats;

/** Sends one request and tells the callback whether it went through. */
final class RequestTask implements Runnable {
    final String url;
    final String method;
    final String content;
    final HttpClientHelper.BoolCallback callback;

    RequestTask(String url, String method, String content, HttpClientHelper.BoolCallback callback) {
        this.url = url;
        this.method = method;
        this.content = content;
        this.callback = callback;
    }

    public void run() {
        HttpClientHelper.Response response = HttpClientHelper.request(url, false, method, content);
        // Any code but OK counts as failure; for UploadCallback, that means the content is saved
        // again.
        if (callback != null) callback.onResult(response.resultCode == HttpClientHelper.ResultCode.OK);
    }
}
