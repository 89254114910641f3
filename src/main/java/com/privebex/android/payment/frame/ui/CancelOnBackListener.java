/*
 * Key handler for a dialog: while activity.isChangeOk is false, releasing the back key calls
 * activity.resultCancel() and consumes the event. Any other key, key-down event, or a true
 * isChangeOk returns false, so the dialog handles it normally.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.privebex.lib.util.LogUtil;

/**
 * 按返回键时取消
 * */
final class CancelOnBackListener implements DialogInterface.OnKeyListener {

    final PriveBexActivity activity;

    CancelOnBackListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean b = false;
        LogUtil.debug("PriveBexActivity", keyCode + ",isChangeOk:" + activity.isChangeOk);
        if (!activity.isChangeOk) {
            // Only ACTION_UP matches, so one press and release calls resultCancel once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                activity.resultCancel();
                b = true;
            }
        }
        return b;
    }

}
