package com.dornero.android.qihoo;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wraps a ProgressDialog whose message starts as "Loading...".
 */
public final class LoadingDialogHelper
{
  private ProgressDialog dialog;

  private LoadingDialogHelper(Context paramContext)
  {
    this.dialog = new LoadingProgressDialog(this, paramContext);
    this.dialog.setMessage("Loading...");
  }

  private void dismiss()
  {
    // Dismisses only a dialog that is showing.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
  }

  private void setMessage(String paramString)
  {
    this.dialog.setMessage(paramString);
  }

  /**
   * Any exception from show is swallowed, so a failed show leaves no dialog and raises no error.
   */
  private void show()
  {
    try
    {
      if (this.dialog != null)
        this.dialog.show();
    }
    catch (Exception localException)
    {
    }
  }
}
