/*
 * Adapts a plugin result to the exit callback: OK becomes onExitConfirmed and any other status
 * becomes onExitCanceled. A null callback makes both branches do nothing.
 */
package com.dornero.android.qihoo;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ExitCallbackAdapter
  implements PluginResultHandler2
{
  final com.dornero.android.Skynet.ExitCallback callback;

  ExitCallbackAdapter(com.dornero.android.Skynet.ExitCallback callback)
  {
    this.callback = callback;
  }

  public final void onHandlePluginResult(PluginResult2 result)
  {
    if (result.getStatus() == PluginResult2.Status.OK)
    {
      if (this.callback != null)
        this.callback.onExitConfirmed();
    }
    else if (this.callback != null)
      this.callback.onExitCanceled();
  }
}
