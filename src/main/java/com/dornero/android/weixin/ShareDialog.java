/*
 * Builds an untitled dialog in code, with an icon and one button for each string key in a fixed
 * pair. Each button is tagged with its key, and a click turns the key into a share type. The
 * dialog is its own click and cancel listener. A click dismisses it and runs
 * plugin.sendSnsWeixinMessage on the TaskExecutor pool with that type. Cancelling it posts CANCEL
 * to the same handler.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * The share choice of the deprecated sendWeixinMessage(handler): to a chat (share type 2) or the
 * timeline (1), then the server's template is shared off the main thread; cancelling answers CANCEL.
 */
final class ShareDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    final WeixinPlugin plugin;
    final PluginResultHandler2 handler;

    ShareDialog(WeixinPlugin plugin, Activity activity, ResourceManager rm, PluginResultHandler2 handler) {
        super(activity);
        this.plugin = plugin;
        this.handler = handler;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(rm.getDrawable("dgc_weixin_share_icon.png"));
        root.addView(icon);
        // Both buttons share one listener, and onClick tells them apart only by the tag set here.
        for (String key : new String[] {"weixin_share_session", "weixin_share_timeline"}) {
            Button button = new Button(activity);
            button.setText(rm.getString(key));
            button.setTag(key);
            button.setOnClickListener(this);
            root.addView(button);
        }
        setContentView(root);
        setOnCancelListener(this);
    }

    @Override
    public void onClick(View view) {
        // dismiss, unlike cancel, does not fire onCancel, so choosing a button never also answers
        // CANCEL.
        dismiss();
        // Only the timeline key gives type 1; the session button, or any other tag, gives 2.
        final int shareType = "weixin_share_timeline".equals(view.getTag()) ? 1 : 2;
        // The share runs on the executor rather than on the UI thread that delivered the click.
        TaskExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                plugin.sendSnsWeixinMessage(handler, shareType);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // CANCEL carries no payload here.
        plugin.post(new ResultRunnable(plugin, handler, new PluginResult2(PluginResult2.Status.CANCEL)));
    }
}
