/*
 * Handles WebView events for a NoticeDialog. Load errors are logged and shown as a toast through
 * the dialog's plugin, SSL errors cancel the load, and links starting with "http" are handed to
 * the dialog's activity as ACTION_VIEW intents.
 */
package com.dornero.android.notice.dialog;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privebex.lib.util.LogUtil;

final class NoticeWebViewClient extends WebViewClient {
	final NoticeDialog dialog;

	NoticeWebViewClient(NoticeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.error("NoticeDialog", "onReceivedSslError:" + errorCode + "  description:"
				+ description + "  failingUrl:" + failingUrl);
		this.dialog.plugin.makeToast("error:" + description);
	}

	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		LogUtil.debug("NoticeDialog", "onReceivedSslError:" + error.toString());
		// Cancelling makes the WebView drop the page instead of going on past the certificate
		// problem.
		handler.cancel();
	}

	// http(s) links are opened in an external browser
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.verbose("NoticeDialog", "loadUrl:" + url);
		// Returning true tells the WebView not to load the url itself. Any other scheme gets the
		// default WebViewClient handling.
		boolean ret = false;
		if (url.startsWith("http")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			this.dialog.activity.startActivity(intent);
			ret= true;
		} else {
			ret = super.shouldOverrideUrlLoading(view, url);
		}
		return ret;
	}
}
