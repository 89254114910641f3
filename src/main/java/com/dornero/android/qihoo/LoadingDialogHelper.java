/*
 * Wraps a LoadingProgressDialog that starts with the message "Loading..." and can show it, change
 * its text and dismiss it.
 */
package com.dornero.android.qihoo;

import android.app.ProgressDialog;
import android.content.Context;

public final class LoadingDialogHelper
{
  private ProgressDialog dialog;

  private LoadingDialogHelper(Context context)
  {
    this.dialog = new LoadingProgressDialog(this, context);
    this.dialog.setMessage("Loading...");
  }

  private void dismiss()
  {
    // Only a dialog that is currently showing is dismissed.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
  }

  private void setMessage(String message)
  {
    this.dialog.setMessage(message);
  }

  private void show()
  {
    // Any exception from show is swallowed, so the caller cannot tell that no dialog appeared.
    try
    {
      if (this.dialog != null)
        this.dialog.show();
    }
    catch (Exception e)
    {
    }
  }
}
