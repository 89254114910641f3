/*
 * Builds the whole dialog in code with the plugin's UiTool and routes every click through onClick
 * by the clicked view's tag. The built-in buttons send LoginParams to the plugin with the given
 * ResultListener. A way button instead closes all of the plugin's login dialogs and hands the
 * login to that way's plugin, whose answer goes to a TokenResultHandler.
 */
package com.dornero.android.user.frame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.user.frame.TokenResultHandler;
import com.dornero.android.user.frame.UserPlugin;
import com.dornero.android.user.frame.bean.LoginPluginInfo;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.LoginPlugin;

import java.util.List;

/**
 * The login dialog: name and password with login, register and quick login, and one button per
 * login way of u_list whose plugin is there.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    /** Empty fields. */
    public static final int TYPE_NEW_ACCOUNT = 0;
    /** The last account filled in, with the masked password that logs in with its saved token. */
    public static final int TYPE_SAVED_ACCOUNT = 1;

    private final Activity activity;
    private final UserPlugin plugin;
    private final UserPlugin.ResultListener listener;
    private final EditText username;
    private final EditText password;
    private final TextView message;

    public LoginDialog(Activity activity, List<LoginPluginInfo> loginWays, UserPlugin plugin,
            UserPlugin.ResultListener listener, int dialogType) {
        super(activity);
        this.activity = activity;
        this.plugin = plugin;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UiTool tool = plugin.getUiTool();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tool.createTitleBar("chat_title_login", this));
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(tool.dp(16), tool.dp(8), tool.dp(16), tool.dp(16));
        username = tool.createEditText("chat_hint_username", false);
        password = tool.createEditText("chat_hint_password", true);
        if (dialogType == TYPE_SAVED_ACCOUNT) {
            username.setText(plugin.getUserHelper().getLastLoginNickname());
            // The six stars only fill the field; params later sends them as the password text,
            // like any other input.
            password.setText("******");
        }
        message = new TextView(activity);
        message.setTag("message");
        message.setTextColor(Color.RED);
        // Hidden and taking no space until showMessage; every click hides it again.
        message.setVisibility(View.GONE);
        form.addView(username);
        form.addView(password);
        form.addView(message);
        form.addView(tool.createButton("chat_button_login", this));
        form.addView(tool.createButton("chat_button_register", this));
        form.addView(tool.createButton("chat_button_quick_login", this));
        // A way gets a button only if PluginManager returns a LoginPlugin for its name. A u_list
        // entry whose plugin is missing or of another kind is skipped without notice.
        for (LoginPluginInfo way : loginWays) {
            if (PluginManager.getInstance(activity).getPlugin(way.pluginName) instanceof LoginPlugin) {
                View button = tool.createButton("chat_way_" + way.pluginName, this);
                // The tag is replaced with the LoginPluginInfo, which onClick uses both to tell
                // way buttons apart and to find the plugin name.
                button.setTag(way);
                form.addView(button);
            }
        }
        root.addView(form);
        setContentView(root);
    }

    /** Shows an error of the last action above the buttons. */
    public void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    private UserPlugin.LoginParams params() {
        UserPlugin.LoginParams params = new UserPlugin.LoginParams();
        // The name is trimmed but the password is not, so spaces in a password reach the plugin.
        params.username = username.getText().toString().trim();
        params.password = password.getText().toString();
        params.listener = listener;
        return params;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        message.setVisibility(View.GONE);
        if ("back".equals(tag)) {
            // cancel rather than dismiss, so an OnCancelListener set on the dialog also hears it.
            cancel();
        } else if ("chat_button_login".equals(tag)) {
            plugin.ledouLoginAction(params());
        } else if ("chat_button_register".equals(tag)) {
            plugin.register(params());
        } else if ("chat_button_quick_login".equals(tag)) {
            // Quick login takes a fresh LoginParams with only the listener, ignoring whatever is
            // typed.
            UserPlugin.LoginParams params = new UserPlugin.LoginParams();
            params.listener = listener;
            plugin.quicklyLogin(params);
        } else if (tag instanceof LoginPluginInfo) {
            // All listed login dialogs close before the external login starts, since that way
            // answers through TokenResultHandler and never through this dialog's listener.
            for (LoginDialog dialog : plugin.loginViews) {
                dialog.dismiss();
            }
            LoginPlugin way = (LoginPlugin) PluginManager.getInstance(activity).getPlugin(((LoginPluginInfo) tag).pluginName);
            way.login(activity, plugin.getExtraInfo(), new TokenResultHandler(plugin));
        }
    }
}
