package com.dornero.android.activity.v3.jsv2;

import com.privebex.lib.util.LogUtil;

final class LoadUrlRunnable implements Runnable {
    final WebBaseJs owner;
    final String script;

    LoadUrlRunnable(WebBaseJs owner, String paramString) {
        this.owner = owner;
        this.script = paramString;
    }

    @Override
    public final void run() {
        if (owner.webView != null) {
            String str = "javascript:" + this.script;
            LogUtil.debug("WebBaseJs", "loadUrl:" + str);
            owner.webView.loadUrl(str);
        }
    }
}
