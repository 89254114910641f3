/*
 * Handles the result of the filtered notice load that showNoticeDialog starts. When loading
 * succeeded and at least one notice is listed, it reports an event and shows a dialog that gets
 * the caller's callback; otherwise the caller gets an ERROR result.
 */
package com.dornero.android.notice;

import android.app.Activity;

import com.calbedex.track.CalbeDexAPI;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.notice.dialog.NoticeDialog;

final class NoticeDialogCallback
  implements PluginResultHandler2
{
  final NoticePlugin plugin;
  final Activity activity;
  final PluginResultHandler2 callback;

  NoticeDialogCallback(NoticePlugin plugin, Activity activity, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public final void onHandlePluginResult(PluginResult2 result)
  {
    // getNoticeContent(true) keeps notices flagged never-display, so they count toward showing the
    // dialog.
    if ((result.getStatus() == PluginResult2.Status.OK) && (this.plugin.getNoticeContent(true).size() > 0))
    {
      CalbeDexAPI.onActionReportEvent(170040);

      NoticeDialog dialog = new NoticeDialog(this.activity, this.callback);
      dialog.show();
      return;
    }
    if (this.callback != null)
      this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
  }
}
