/*
 * Reacts to a login dialog being cancelled by closing every open login dialog and then reporting
 * CANCEL to the login listener, if one is set.
 */
package com.dornero.android.user.frame;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult2;
import com.dornero.android.user.frame.ui.LoginDialog;

import java.util.Iterator;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final UserPlugin plugin;

    DialogCancelListener(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Dismisses all tracked dialogs, not just the cancelled one, so none stays on screen. The
        // list itself is not cleared here.
        Iterator<LoginDialog> ite = plugin.loginViews.iterator();
        while (ite.hasNext()) {
            ite.next().dismiss();
        }
        
        if(plugin.loginListener != null){
            PluginResult2 result = new PluginResult2(PluginResult2.Status.CANCEL);
            plugin.loginListener.onHandlePluginResult(result);
        }
    }
}
