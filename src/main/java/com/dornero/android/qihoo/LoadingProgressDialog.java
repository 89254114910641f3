package com.dornero.android.qihoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class LoadingProgressDialog extends ProgressDialog
{
  LoadingProgressDialog(LoadingDialogHelper paramLoadingDialogHelper, Context paramContext)
  {
    super(paramContext);
  }

  /**
   * Keeps the default key handling, Back included.
   */
  public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
}
