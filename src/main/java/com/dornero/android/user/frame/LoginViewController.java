package com.dornero.android.user.frame;

import com.dornero.android.user.frame.ui.LoginDialog;

/**
 * Drives one login dialog: picks its type (a saved account offered for one-tap login, or empty
 * fields) and answers its forms: success closes every login dialog, failure shows the message.
 */
final class LoginViewController {
    final UserPlugin plugin;
    final int dialogType;
    final UserPlugin.ResultListener listener;
    LoginDialog dialog;

    LoginViewController(final UserPlugin plugin) {
        this.plugin = plugin;
        UserHelper helper = plugin.getUserHelper();
        dialogType = plugin.autoLoginEnabled && helper.getAccessToken() != null && helper.getLastLoginNickname() != null
                ? LoginDialog.TYPE_SAVED_ACCOUNT : LoginDialog.TYPE_NEW_ACCOUNT;
        listener = new UserPlugin.ResultListener() {
            public void onResult(int code, String message) {
                if (code == SUCCESS) {
                    for (LoginDialog view : plugin.loginViews) {
                        view.dismiss();
                    }
                    plugin.loginViews.clear();
                } else if (dialog != null) {
                    dialog.showMessage(message);
                }
            }
        };
    }
}
