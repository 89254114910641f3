package com.privebex.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Tip dialog with a title, a message, an OK and an optional cancel button, reporting to a ButtonListener. */
public class TipDialog extends AlertDialog {

    /** Receives the dialog's button clicks and its dismissal. */
    public interface ButtonListener {
        void onOkClick();

        void onCancelClick();

        void onDismiss();
    }

    /** Builds the dialog; a null cancelText leaves the cancel button out. */
    public TipDialog(Context context, String title, String message, String okText, String cancelText,
                     final ButtonListener listener) {
        super(context);
        if (title != null) setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, okText != null ? okText : context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onOkClick();
                    }
                });
        if (cancelText != null) {
            setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancelClick();
                }
            });
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onDismiss();
            }
        });
    }
}
