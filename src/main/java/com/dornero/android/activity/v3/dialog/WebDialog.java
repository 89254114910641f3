/*
 * Translucent full-screen dialog that dims the screen behind it and shows a centered spinner while
 * a hidden, transparent web view loads. showPage installs WebDialogClient and a UrlLoadListener,
 * then shows the dialog; the first layout pass starts the load. showWebView swaps the spinner for
 * the page and moves pageState from idle to shown, which changes how the back key is handled.
 * Helper classes in the package read and write its package-private fields directly.
 */
package com.dornero.android.activity.v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dornero.android.activity.v3.jsv2.WebBaseJs;

import java.util.Map;

public class WebDialog extends Dialog
{
	/**
	 * Cast from the constructor's context, so that context must be an Activity or construction
	 * fails with ClassCastException; the web client posts to its UI thread.
	 */
	Activity activity;
    static final String TAG = WebDialog.class.getName();
    ProgressBar progressBar;
    /**
     * Set by showPage and cleared by DismissRunnable once removed from the view tree observer.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    WebView webView;
    /**
     * Flipped by UrlLoadListener so the page loads once.
     */
    boolean pageLoaded = false;
	private static final int STATE_IDLE = 0;
    private static final int STATE_SHOWN = 1;
    /**
     * Starts at STATE_IDLE; only showWebView moves it to STATE_SHOWN.
     */
    private int pageState = STATE_IDLE;
    /**
     * Receives back presses once the page is shown; null means default back handling.
     */
    private WebBaseJs jsListener;
    
    public WebDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = (Activity)context;
        
        //创建一个半透明黑色背景的ContentView
        RelativeLayout contentView = new RelativeLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT
        );
        // Alpha 0x80 = 128 of 255, about 50% black, over the translucent theme.
        contentView.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0x00, 0x00, 0x00)));
        setContentView(contentView, contentParams);

        webView = new CustomWebView(context);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient());
        // Hidden until showWebView and given a transparent background, so only the spinner on the
        // dim layer shows while loading.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(0x00000000);
        
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        contentView.addView(webView, webViewParams);

        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressBar = new ProgressBar(context);
        contentView.addView(progressBar, progressBarParams);
    }

    private void setupViews(Context context)
    {
    	//创建一个半透明黑色背景的ContentView
        RelativeLayout contentView = new RelativeLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT
        );
        contentView.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0x00, 0x00, 0x00)));
        setContentView(contentView, contentParams);
        
    	webView = new CustomWebView(context);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(0x00000000);
        
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        contentView.addView(webView, webViewParams);

        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressBar = new ProgressBar(context);
        contentView.addView(progressBar, progressBarParams);
    }

    private void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }
    
    private void scheduleDismiss() {
        runOnUi(new DismissRunnable(this));
    }
    
    // hook for subclasses, called for the back key before the default key handling
    protected void onBack() {

    }
    
    public final void setJsListener(WebBaseJs listener) {
    	this.jsListener = listener;
    }
    
    /**
     * Interfaces added before showPage are in place when the first layout pass triggers the load.
     */
    public final void addJsInterface(Object listener, String nativeInterface) {
    	webView.addJavascriptInterface(listener, nativeInterface);
    }
    
    public final void showPage(final String url, final Map<String, String> params) {
        webView.setWebViewClient(new WebDialogClient(this));
        // the url is loaded, with params as its request headers, on the first layout pass of the web view
        layoutListener = new UrlLoadListener(this, url, params);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Any exception from show() is printed and swallowed; callers are not told.
        try
        {
        	show();	
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
   }
    
    public final WebView getWebView()
    {
    	return webView;
    }

    /**
     * Changes view visibility, so it must run on the UI thread.
     */
    public final void showWebView() {
        pageState = STATE_SHOWN;
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: back with pageState SHOWN and a listener goes to jsListener.onKeyDownBack and
     * returns true, so onBack and the default Dialog handling are skipped; back while idle or with
     * no listener calls onBack first, then super.onKeyDown, whose result is returned. Other keys
     * go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && pageState == STATE_SHOWN && jsListener != null) {
        	jsListener.onKeyDownBack(this);
            processed = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) onBack();
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}
