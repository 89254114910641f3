package com.dornero.android.notice.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.dornero.android.notice.NoticePlugin;
import com.dornero.android.notice.bean.NoticeContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Full-screen translucent dialog. It shows the notices one at a time in a WebView inside a centred
 * 272x293 dp panel, with a 26 dp close button at the panel's top right and a never-display check
 * box at its bottom. The close button steps to the next notice and closes after the last one.
 */
public final class NoticeDialog extends Dialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private final String TAG = "NoticeDialog";
	/**
	 * The same id is used by the close button, the WebView's BELOW rule and the switch in onClick.
	 * It must stay a compile-time constant because it is a case label.
	 */
	private final int closeButtonId = 16385;
	NoticePlugin plugin;
	Activity activity;
	Context context;
	private float density;
	private ResourceManager resourceManager;
	private PluginResultHandler2 callback;
	private RelativeLayout rootLayout;
	private List<NoticeContent.Notice> notices;
	private int index;
	private WebView webView;
	private CheckBox neverDisplayBox;

	/** Shows every notice, the never-display ones too. */
	public NoticeDialog(Activity activity, PluginResultHandler2 callback) {
		this(activity, callback, true);
	}

	/** showFlag false leaves out the notices flagged never-display. */
	public NoticeDialog(Activity activity, PluginResultHandler2 callback, boolean showFlag) {
		super(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.context = activity;
		this.density = NetworkUtils.getDensity(this.context);
		this.callback = callback;
		this.plugin = NoticePlugin.getInstance();
		resourceManager = plugin.getResourceManager();
		notices = plugin.getNoticeContent(showFlag);
		// Touches outside do not close the dialog. The back key is absorbed in onKeyDown, so
		// closing happens through the button or dismiss().
		setCancelable(false);
		initLayout();
	}
	
	
	private WebView createWebView(Context context){
		WebView webview = new WebView(context);
		webview.setFocusable(true);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);

		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.setWebViewClient(new NoticeWebViewClient(this));

		return webview;
	}
	
	/**
	 * Reads the asset template in 1024-byte chunks and inserts the content after every "<body>" it
	 * contains. If the asset cannot be read, it returns null.
	 */
	private String buildHtml(String content) {
		String html = null;
		try {
			InputStream open = context.getAssets().open("skynet/notice/index.html");
			byte[] bytes = new byte[1024];
			int len = open.read(bytes);

			ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
			while (len > 0) {
				output.write(bytes, 0, len);
				len = open.read(bytes);
			}
			html = output.toString();
			html = html.replace("<body>", "<body>" + content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "html="+html);
		return html;
	}
	
	private void initLayout()
	{
		rootLayout = new RelativeLayout(context);
		final ViewGroup.LayoutParams fillLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, fillLayout);

        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundDrawable(this.resourceManager
				.getDrawable("dgc_vip_dialog_bg.9.png"));
        RelativeLayout.LayoutParams mainLayoutParam = new RelativeLayout.LayoutParams(NetworkUtils.dipToPx(context,  272.0F), NetworkUtils.dipToPx(context,  293.0F));
        mainLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(mainLayout, mainLayoutParam);
		addContentViews(mainLayout);
	}
	
	private void loadNotice(WebView webView) {
		   // Shows the notice at index. An empty list leaves the WebView blank.
		   List<NoticeContent.Notice> currentNotice = notices;
		    String content = null;
		    if(currentNotice.size()>index){
		      content = currentNotice.get(index).content;
		      neverDisplayBox.setChecked(currentNotice.get(index).neverDisplay);
		      Log.i(TAG, content);
		      // The charset is given in the MIME type so that non-ASCII notice text is decoded as
		      // UTF-8. The text goes base64-encoded: any other data loadData reads as URL-escaped,
		      // where a % or # would garble or cut the notice.
		      webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
		          "text/html; charset=UTF-8", "base64");
		    }
	}

	private void addContentViews(RelativeLayout parent) {
		Button btn = new Button(this.context);
		btn.setId(closeButtonId);
		btn.setOnClickListener(this);
		btn.setBackgroundDrawable(NetworkUtils.createSelector(this.resourceManager
				.getDrawable("dgc_vip_dialog_close_normal.png"),
				this.resourceManager.getDrawable("dgc_vip_dialog_close_press.png")));
		RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(
				NetworkUtils.dipToPx(context, 26.0F), NetworkUtils.dipToPx(context, 26.0F));
		// At the top right, with a 2 dp margin on each side.
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtonParam.rightMargin = NetworkUtils.dipToPx(this.context, 2.0F);
		closeButtonParam.topMargin = NetworkUtils.dipToPx(this.context, 2.0F);
		parent.addView(btn, closeButtonParam);

		neverDisplayBox = new CheckBox(this.context);
		neverDisplayBox.setId(closeButtonId + 1);
		neverDisplayBox.setText(this.resourceManager.getString("notice_never_display"));
		neverDisplayBox.setOnCheckedChangeListener(this);
		RelativeLayout.LayoutParams neverDisplayParam = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		neverDisplayParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(neverDisplayBox, neverDisplayParam);

		WebView contentWebView = createWebView(this.context);
		webView = contentWebView;
		RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The WebView starts under the close button and ends above the check box.
		webViewParam.addRule(RelativeLayout.BELOW, closeButtonId);
		webViewParam.addRule(RelativeLayout.ABOVE, closeButtonId + 1);
		parent.addView(contentWebView, webViewParam);
		loadNotice(contentWebView);
		// The button is raised above the WebView in drawing order so it stays visible and
		// tappable.
		parent.bringChildToFront(btn);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case closeButtonId:
			if (this.index + 1 < this.notices.size()) {
				this.index++;
				loadNotice(this.webView);
			} else {
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	// The box sets the never-display flag of the notice on show; dismiss saves the flags.
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		NoticeContent.Notice notice = this.notices.get(this.index);
		notice.neverDisplay = checked;
		this.plugin.putNoticeCfg(notice.id, checked);
	}

	@Override
	public final void dismiss() {
		// Every dismissal saves the flags and reports OK to the callback, including one triggered
		// from outside the dialog.
		super.dismiss();
		this.plugin.saveNoticeCfg();
		if (this.callback != null)
			this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK));
	}

	// the back key is swallowed; the dialog closes only through the close button
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// All other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
