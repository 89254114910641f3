/*
 * ProgressDialog used by LoadingDialogHelper; key presses pass straight to ProgressDialog, and the
 * helper argument is not kept.
 */
package com.dornero.android.qihoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class LoadingProgressDialog extends ProgressDialog
{
  LoadingProgressDialog(LoadingDialogHelper helper, Context context)
  {
    super(context);
  }

  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }
}
