/*
 * Finishes the list request sent by loadNotice: success caches the reply text under the list key,
 * and failure forwards the error text. Both paths clear loading and flush the queued showNotice
 * calls before the callback is told.
 */
package com.dornero.android.notice;

import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class NoticeListCallback
  implements ServerCallback
{
  final NoticePlugin plugin;
  final PluginResultHandler2 callback;

  NoticeListCallback(NoticePlugin plugin, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.callback = callback;
  }

  @Override
  public final void onError(ServerError error)
  {
    // Cleared before the flush, so a queued showNotice call that runs then does not find loading
    // set and enqueue itself again.
    this.plugin.loading = false;
    this.plugin.loadingHelper.flush();
    if (this.callback != null)
      this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, error.toString()));
  }

  @Override
  public final void onSuccess(Object result)
  {
    String json = (String)result;
    // Cache the list for one day
    CacheManager.getInstance().put("casual_notice/list", json, 86400L);
    this.plugin.loading = false;
    this.plugin.loadingHelper.flush();
    if (this.callback != null)
      this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK));
  }
}
