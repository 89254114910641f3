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
    // Re-enters showNotice once loading ends, whatever the result status.
    this.plugin.showNotice(this.showFlag, this.callback);
  }
}
