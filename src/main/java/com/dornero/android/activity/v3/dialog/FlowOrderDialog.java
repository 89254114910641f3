/*
 * Full-screen dialog that shows a web page with a centered progress bar over it, built into
 * BaseDialog's layout. The constructor only builds views; startFlow must follow, since it stores
 * the Activity that the web client callbacks and dismissSelf post to, installs the JS bridge, web
 * client and download listener, and registers a layout listener that loads the URL once after
 * show. Helper classes read its package-private fields directly.
 */
package com.dornero.android.activity.v3.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.s1.lib.utils.NetworkUtils;
import com.dornero.android.activity.v3.manager.FlowOrderActivityHandler;
import com.dornero.android.activity.v3.js.FlowOrderJs;

public final class FlowOrderDialog extends BaseDialog{
	/**
	 * 流量下单页面的对话框
	 */
	private static final String TAG = "FlowOrderActivityDilog";
	/**
	 * Used by DownloadStartListener to start its intent.
	 */
	Context context;
	WebView webView;
	/**
	 * Set by FlowUrlLoadListener on the first layout pass so the URL loads only once.
	 */
	boolean pageLoaded;
	/**
	 * Null until startFlow; FlowOrderWebClient and dismissSelf call runOnUiThread on it.
	 */
	Activity activity;
	ProgressBar progressBar;
	/**
	 * Kept so FlowDismissRunnable can remove it from the view tree observer.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	public FlowOrderDialog(Context context) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		pageLoaded = false;
		this.context = context;
		// The cast holds because BaseDialog builds its content view as a RelativeLayout.
		RelativeLayout layout = (RelativeLayout) getLayout();
		FrameLayout contentWrapper = new FrameLayout(context);
		android.widget.FrameLayout.LayoutParams wrapperParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
		layout.addView(contentWrapper, wrapperParams);
		webView = new CustomWebView(context);
		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient());
		android.widget.FrameLayout.LayoutParams webViewParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
		android.widget.FrameLayout.LayoutParams progressBarParams = new android.widget.FrameLayout.LayoutParams(-2, -2);
		progressBarParams.gravity = Gravity.CENTER;
		progressBar = new ProgressBar(context);
		contentWrapper.addView(webView, webViewParams);
		// Added after the web view, so the FrameLayout draws the progress bar above it.
		contentWrapper.addView(progressBar, progressBarParams);
	}
	
	private void initLayout(Context context){
		RelativeLayout layout = (RelativeLayout) getLayout();
		FrameLayout contentWrapper = new FrameLayout(context);
		android.widget.FrameLayout.LayoutParams wrapperParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
		layout.addView(contentWrapper, wrapperParams);
		webView = new CustomWebView(context);
		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient());
		android.widget.FrameLayout.LayoutParams webViewParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
		android.widget.FrameLayout.LayoutParams progressBarParams = new android.widget.FrameLayout.LayoutParams(-2, -2);
		progressBarParams.gravity = Gravity.CENTER;
		progressBar = new ProgressBar(context);
		contentWrapper.addView(webView, webViewParams);
		contentWrapper.addView(progressBar, progressBarParams);
	}

	private void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }
	
	@SuppressLint("DefaultLocale")
	private void handleDownload(String url) {
		if (url.toLowerCase().endsWith(".apk") && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String network = NetworkUtils.getNetworkType(context);
			if (network != null && network.toLowerCase().equals("wifi")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void openExternal(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("JavascriptInterface")
	public final void startFlow(FlowOrderActivityHandler listener, Activity act, String url) {
		activity = act;
		FlowOrderJs js = new FlowOrderJs(act, listener, this, webView);
		// The bridge is exposed to page scripts under the name it reports; it is registered before
		// show, so it is in place before the first load.
		webView.addJavascriptInterface(js, js.getNativeInterface());
		webView.setWebViewClient(new FlowOrderWebClient(this));
		webView.setDownloadListener(new DownloadStartListener(this));
		layoutListener = new FlowUrlLoadListener(this, url);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// Showing triggers layout, which fires the listener and starts loading.
		show();
	}
	
	/**
	 * Posts FlowDismissRunnable through the stored Activity, so startFlow must have run first or
	 * activity is null.
	 */
	public final void dismissSelf() {
        runOnUi(new FlowDismissRunnable(this));
    }
}
