package com.dornero.android.notice.dialog;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privebex.lib.util.LogUtil;

/**
 * WebView client for NoticeDialogV2. A load error is shown as a toast through the dialog's plugin.
 */
final class NoticeDialogV2WebViewClient extends WebViewClient {
	final NoticeDialogV2 dialog;

	NoticeDialogV2WebViewClient(NoticeDialogV2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.error("NoticeDialogV2", "onReceivedSslError:" + errorCode + "  description:"
				+ description + "  failingUrl:" + failingUrl);
		this.dialog.plugin.makeToast("error:" + description);
	}

	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		LogUtil.debug("NoticeDialogV2", "onReceivedSslError:" + error.toString());
		// Cancelling stops the load when the certificate check fails, so the page is not shown.
		handler.cancel();
	}

	// http(s) links are opened in an external browser
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.verbose("NoticeDialogV2", "loadUrl:" + url);
		// This matches both http and https. The activity is started from the dialog's context, and
		// the WebView itself does not navigate.
		if (url.startsWith("http")) {
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			i.setData(Uri.parse(url));
			this.dialog.context.startActivity(i);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
