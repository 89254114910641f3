/*
 * Builds a dialog with one button per method id in a vertical column, and reports which button was
 * pressed together with the price fixed at construction. The listener field decides how a close is
 * reported: a button clears it before dismissing, so only a cancel that follows another close
 * reaches the listener.
 */
package com.privebex.android.payment.frame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** A payment dialog: a title and one button per choice; a choice closes it without a cancel, any other close cancels. */
final class PaymentDialog extends Dialog {
    PaymentDialogListener listener;

    PaymentDialog(Activity activity, String title, int[] ids, String[] labels, final float price,
            PaymentDialogListener listener) {
        super(activity);
        this.listener = listener;
        setTitle(title);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // labels is indexed with the positions of ids, so it needs at least as many entries as
        // ids.
        for (int i = 0; i < ids.length; i++) {
            final int id = ids[i];
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener is copied and cleared before dismiss so the dismiss that
                    // follows counts as a choice, not a cancel; the choice then goes to the copy.
                    PaymentDialogListener chosen = PaymentDialog.this.listener;
                    PaymentDialog.this.listener = null;
                    dismiss();
                    if (chosen != null) chosen.onSelect(id, price);
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
        setOnDismissListener(new DismissListener(this));
    }
}
