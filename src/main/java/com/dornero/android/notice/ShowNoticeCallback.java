package com.dornero.android.notice;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class ShowNoticeCallback
  implements PluginResultHandler2
{
  final NoticePlugin plugin;
  final Boolean showFlag;
  final PluginResultHandler2 callback;

  ShowNoticeCallback(NoticePlugin plugin, Boolean showFlag, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.showFlag = showFlag;
    this.callback = callback;
  }

  @Override
  public final void onHandlePluginResult(PluginResult2 result)
  {
    // Re-enters showNotice once the list has loaded. A failed load is reported instead: re-entering
    // would request the list again without end.
    if (result.getStatus() != PluginResult2.Status.OK) {
      if (this.callback != null)
        this.callback.onHandlePluginResult(result);
      return;
    }
    this.plugin.showNotice(this.showFlag, this.callback);
  }
}
