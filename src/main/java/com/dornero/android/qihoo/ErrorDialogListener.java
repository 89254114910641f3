/*
 * Click handler for a dialog tied to a pending post; it closes the dialog and, when the held
 * callback is set, reports ERROR to it.
 */
package com.dornero.android.qihoo;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult2;

final class ErrorDialogListener
  implements DialogInterface.OnClickListener
{
  final PendingPostMessage holder;

  ErrorDialogListener(PendingPostMessage holder)
  {
    this.holder = holder;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (this.holder.callback != null)
    {
      PluginResult2 error = new PluginResult2(PluginResult2.Status.ERROR);
      this.holder.callback.onHandlePluginResult(error);
    }
  }
}
