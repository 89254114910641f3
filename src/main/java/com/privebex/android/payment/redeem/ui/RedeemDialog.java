/*
 * Builds a code-entry dialog in code and routes the user's actions to one Listener: submit passes
 * the trimmed code, a cancel reports onCancel, and every close reports onClose. The cancel button
 * does nothing until setCancelListener gives it a handler, and the caller controls showing and
 * dismissing.
 */
package com.privebex.android.payment.redeem.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;

/** The dialog that asks for a redeem code: a code field with submit and cancel buttons. */
public class RedeemDialog {
    /** What the user did in the dialog. */
    public interface Listener {
        void onClose();

        void onSubmit(String code);

        void onCancel();
    }

    private final Dialog dialog;
    private final Button cancel;

    public RedeemDialog(Activity activity, ResourceManager resources, boolean cancelable, boolean noTitle, int width,
            int height, final Listener listener) {
        dialog = new Dialog(activity);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        if (noTitle) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(resources.getDrawable("redeem_bg.png"));
        TextView title = new TextView(activity);
        title.setText(resources.getString("TITLE_REDEEM"));
        final EditText code = new EditText(activity);
        code.setHint(resources.getString("HINT_REDEEM_CODE"));
        Button submit = new Button(activity);
        submit.setText(resources.getString("BUTTON_REDEEM"));
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submitting does not close the dialog; the code is trimmed first, so " AB12 "
                // arrives as "AB12".
                listener.onSubmit(code.getText().toString().trim());
            }
        });
        // This button has no click handler of its own; until setCancelListener is called, tapping
        // it does nothing.
        cancel = new Button(activity);
        cancel.setText(resources.getString("cancel"));
        layout.addView(title);
        layout.addView(code);
        layout.addView(submit);
        layout.addView(cancel);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(width, height));
        // A cancel, such as back when cancelable is true, reports onCancel and then onClose
        // through the dismiss that follows; a plain dismiss() reports only onClose.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onClose();
            }
        });
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
