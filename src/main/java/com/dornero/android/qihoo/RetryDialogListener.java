/*
 * Dialog click handler that repeats a failed post by calling doPostSnsMsg again with the arguments
 * saved in its PendingPostMessage, then closes the dialog.
 */
package com.dornero.android.qihoo;

import android.content.DialogInterface;

final class RetryDialogListener
  implements DialogInterface.OnClickListener
{
  final PendingPostMessage holder;

  RetryDialogListener(PendingPostMessage holder)
  {
    this.holder = holder;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.holder.plugin.doPostSnsMsg(this.holder.activity, this.holder.message, this.holder.image, this.holder.callback);
    dialog.dismiss();
  }
}
