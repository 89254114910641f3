/*
 * Runs a Sina Weibo sign-in inside a full-screen dialog that holds a web view. Both login and
 * getSnsToken first store the activity, the extra info and the result handler in fields that the
 * helper callbacks read later. Each then requests a redirect URL on a background executor while a
 * loading bar is shown. login opens the panel through ShowPanelCallback and TokenLoginCallback,
 * which pass the token on to an IDS token request. getSnsToken returns a saved token at once, or
 * otherwise opens the dialog through AuthPanelCallback and AccessTokenCallback. Tokens are kept in
 * the sns_token shared preferences under the key sina_token.
 */
package com.dornero.android.user.sina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedex.track.CalbeDexAPI;
import com.dornero.android.weixin.ResultRunnable;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.LoginAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SinaPlugin extends LoginAbstract {

    protected static final String  logTag = "UserPlugin_SINA";

    /**
     * Event id reported to CalbeDexAPI during initialization; because it is public and static,
     * changing it affects every instance.
     */
    public static int eventId = 1014;

    private static final String    SUCCESS_STATUS = "success";
    /**
     * Request state set at the start of login or getSnsToken and read later by the callbacks, so a
     * second request overwrites the handler and extra info of the first.
     */
    Activity                       activity;
    /**
     * The auth dialog most recently shown; showPanel and AuthPanelCallback replace it, and
     * onGetAccountSuccess dismisses it.
     */
    Dialog                         dialog;
    com.s1.lib.plugin.PluginResultHandler2 callback;
    String                         extraInfo;
    UserInterface                  userInterface;
    List<Dialog>                   dialogs;

    /**
     * Receives the IDS token outcome on the login path; TokenLoginCallback hands it to
     * IdsTokenRequestTask.
     */
    final AuthCallback authCallback = new IdsTokenResultCallback(this);

    public SinaPlugin() {
        activity = null;
        dialog = null;
        extraInfo = null;
        dialogs = new ArrayList<Dialog>();
    }

    @Override
    public void login(Activity activity, String extraInfo, com.s1.lib.plugin.PluginResultHandler2 callback) {
        this.activity = activity;
        this.extraInfo = extraInfo;
        this.callback = callback;
        // Starts the redirect request; when it succeeds, ShowPanelCallback shows the panel.
        switchMain();
    }

    protected void onGetAccountSuccess() {
        // Null when no dialog has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onInitialize(Context application) {
        // The user plugin supplies strings, drawables and the application context, so it must be
        // set before any dialog is built or any token is read.
        userInterface = ((UserInterface) PluginManager.getInstance((Context) null).getPlugin("user"));
        CalbeDexAPI.onActionReportEvent(Integer.valueOf(eventId));
    }

    private void getIDSToken(final String accessToken, final AuthCallback callback) {
        showLoadingBar(activity);
        TaskExecutor.getExecutor().execute(new IdsTokenRequestTask(this, accessToken, callback));
    }

    //调用新浪微博用户登录API获取Token
    final void showPanel(String url) {
        // Replaces the dialog field, so onGetAccountSuccess dismisses this newest dialog.
        dialog = new AuthDialog(activity, url, new TokenLoginCallback(this));
        dialog.setOnCancelListener(new PanelCancelListener(this));
        dialog.show();
    }

    /**
     * Full-screen dialog with no window title: a title bar sits on top, and below it a scroll view
     * holds the progress text with the web view underneath. The web view clients are given this
     * dialog, whose urlCallback holds the callback passed in.
     */
    final class AuthDialog extends Dialog
    {
        /**
         * Same value as LoginTitleBar.TITLE_ID; the scroll view is placed below the view with this
         * id.
         */
        private static final int TITLE_BAR_ID = 10010;
        private static final int PROGRESS_LAYOUT_ID = 10100;
        private static final int PROGRESS_TEXT_ID = 140;

        private static final int WEB_VIEW_ID = 142;
        Context context;
        private RelativeLayout contentLayout;
        private RelativeLayout progressLayout;
        TextView progressText;

        WebView webView;
        ResultCallback<String> urlCallback;
        String pageUrl;
        String progressFormat;

        public AuthDialog(Context context, String url, ResultCallback<String> callback)
        {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            rootLayout = null;
            contentLayout = null;
            progressLayout = null;
            progressText = null;
            webView = null;
            pageUrl = "";
            progressFormat = null;
            urlCallback = null;
            urlCallback = callback;
            this.context = context;

            // Order matters: addTitleBar adds the progress layout to the contentLayout made by
            // buildScrollLayout, the next two steps add into that progress layout, and the URL is
            // loaded only after the clients are attached.
            buildScrollLayout();
            addTitleBar();
            addProgressText();
            addWebView();

            webView.loadUrl(url);
        }

        private void buildScrollLayout()
        {
            rootLayout = new RelativeLayout(context);
            // -1 is MATCH_PARENT in both directions.
            setContentView(rootLayout, new android.view.ViewGroup.LayoutParams(-1, -1));
            ScrollView scrollview = new ScrollView(context);
            scrollview.setBackgroundColor(-1);
            // Rule 3 is BELOW, which places the scroll view under the title bar.
            android.view.ViewGroup.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
            ((RelativeLayout.LayoutParams)layoutparams).addRule(3, TITLE_BAR_ID);
            rootLayout.addView(scrollview, layoutparams);
            contentLayout = new RelativeLayout(context);
            scrollview.addView(contentLayout, new android.view.ViewGroup.LayoutParams(-1, -1));
        }

        /** Container Layout */
        private RelativeLayout rootLayout;

        private void addTitleBar()
        {
            android.widget.RelativeLayout.LayoutParams layoutparams;
            LoginTitleBar titleBar = new LoginTitleBar(context, userInterface);
            String titleString = userInterface.getString("chat_title_sina_login");
            titleBar.setTitle(titleString);
            // With the button hidden and the back image shown, only the back image and the title
            // remain visible.
            titleBar.hideLoginButton(true);
            titleBar.showBackButton(false);
            titleBar.setBackClickListener(new BackClickListener(this));
            titleBar.setId(TITLE_BAR_ID);
            rootLayout.addView(titleBar);
            RelativeLayout relativelayout = new RelativeLayout(context);
            relativelayout.setId(PROGRESS_LAYOUT_ID);
            progressLayout = relativelayout;
            layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
            layoutparams.addRule(3, TITLE_BAR_ID);
            contentLayout.addView(relativelayout, layoutparams);
        }

        private void addProgressText()
        {
            progressText = new TextView(context);
            progressText.setId(PROGRESS_TEXT_ID);
            // -16777216 is opaque black, 0xFF000000.
            progressText.setTextColor(-16777216);
            progressText.setTextSize(17F);

            // The string from the user plugin is used as a format taking one percentage argument;
            // if formatting throws, the text falls back to plain 0%.
            progressFormat = userInterface.getString("chat_sina_progress");
            try{
            	progressText.setText((String.format(progressFormat, new Object[] {"0%"})));
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	progressText.setText("0%");
            }
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
            progressLayout.addView(progressText, layoutparams);
        }

        private void addWebView()
        {
            try {
                // Calls a WebView method by reflection; any failure, such as the method not
                // existing on the running platform, is printed and otherwise ignored.
                WebView.class.getDeclaredMethod("enablePlatformNotifications").invoke(WebView.class);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            webView = new WebView(context);
            WebView webview = webView;
            webview.setId(WEB_VIEW_ID);
            webview.setFocusable(true);
            // 130 is View.FOCUS_DOWN.
            webview.requestFocus(130);
            // 0x3000000 is SCROLLBARS_OUTSIDE_OVERLAY.
            webview.setScrollBarStyle(0x3000000);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
            // Places the web view below the progress text inside the progress layout.
            layoutparams.addRule(3, PROGRESS_TEXT_ID);
            progressLayout.addView(webview, layoutparams);
            setChromeClient();
            setWebViewClient();
        }

        private void setChromeClient() {
            webView.setWebChromeClient(new AuthChromeClient(this));
        }

        private void setWebViewClient() {
            webView.setWebViewClient(new AuthWebViewClient(this));
        }

        protected final void onStop()
        {
            super.onStop();
        }

    }

    @Override
    public void clearSnsToken()
    {
        Context app = userInterface.getApplicationContext();
        SharedPreferences sharep = app.getSharedPreferences("sns_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharep.edit();
        // Putting null for a key removes it, so the next getSnsToken request finds no saved token
        // and opens the dialog.
        ed.putString("sina_token", null);
        // commit writes to storage synchronously on the calling thread.
        ed.commit();
    }

    final void saveSnsToken(String value)
    {
        Context app = userInterface.getApplicationContext();
        SharedPreferences sharep = app.getSharedPreferences("sns_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharep.edit();
        ed.putString("sina_token", value);
        ed.commit();
    }

    private String getSnsToken()
    {
        Context app = userInterface.getApplicationContext();
        SharedPreferences sharep = app.getSharedPreferences("sns_token", Context.MODE_PRIVATE);
        // Returns null when no token has been saved.
        String token = sharep.getString("sina_token", null);
        return token;
    }

    private void switchMain()
    {
    	readyDataForShowPanel(activity, new ShowPanelCallback(this));
    }

    public void showLoadingBar(Activity activity) {
        // Does nothing without an activity; the loading bar itself is shown by the posted task.
        if(activity != null) post(new ShowLoadingTask(this, activity));
    }

    public void closeLoadingBar() {
        // Posted unconditionally, even when no loading bar was shown.
        post(new CloseLoadingTask(this));
    }

    private void readyDataForShowPanel(Activity activity, PanelCallback<String> callback) {
        showLoadingBar(activity);
        LoginRequestCallback loginCallback = new LoginRequestCallback(this, callback);
        // The network call runs on the shared executor; LoginRequestCallback closes the loading
        // bar and relays the redirect URL, or the failure, to callback.
        TaskExecutor.getExecutor().execute(new SocialLoginRequestTask(null,  loginCallback, this));
    }

    @Override
    public void getSnsToken(Activity activity, String extraInfo,
            PluginResultHandler2 callback) {
        this.activity = activity;
        this.extraInfo = extraInfo;
        this.callback = callback;
        String token = getSnsToken();

        // A saved token skips the dialog entirely: the handler receives OK with the token and the
        // extra info.
        if(token != null){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access_token", token);
            map.put("extra_info", extraInfo);
            PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.OK, map);
            post(new ResultRunnable(this, callback, pluginResult));
        }else{
        	// No saved token, so the plugin fetches a redirect URL and lets AuthPanelCallback open
        	// the dialog.
        	readyDataForShowPanel(this.activity, new AuthPanelCallback(this));
        }
    }

    /**
     * AccessTokenCallback and TokenLoginCallback implement this raw, so they take the result as
     * Object and cast it to String.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * status true means data holds the redirect URL; false carries an error message and null data,
     * which is what LoginRequestCallback sends.
     */
    public interface PanelCallback<T> {
        void onResult(boolean status, String message, T data);
    }

    public interface AuthCallback {
        void onAuthResult(boolean status, String message, String accessToken);
    }
}
