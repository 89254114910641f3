/*
 * Evaluates a script in the owner's web view by loading it as a javascript: URL, logging that URL
 * first. It does nothing when the web view is null, and WebBaseJs posts it to the web view.
 */
package com.dornero.android.activity.v3.jsv2;

import com.privebex.lib.util.LogUtil;

final class LoadUrlRunnable implements Runnable {
    final WebBaseJs owner;
    final String script;

    LoadUrlRunnable(WebBaseJs owner, String script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public final void run() {
        if (owner.webView != null) {
            String url = "javascript:" + this.script;
            LogUtil.debug("WebBaseJs", "loadUrl:" + url);
            owner.webView.loadUrl(url);
        }
    }
}
