/*
 * Runs after the login that getFriendLeaderboard starts for a logged-out user, carrying that
 * request's activity, start offset, count and callback.
 */
package com.dornero.android.qihoo;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class LeaderboardCallback
  implements PluginResultHandler2
{
  final QihooPlugin plugin;
  final Activity activity;
  final int start;
  final int count;
  final PluginResultHandler2 callback;

  LeaderboardCallback(QihooPlugin plugin, Activity activity, int start, int count, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.activity = activity;
    this.start = start;
    this.count = count;
    this.callback = callback;
  }

  public final void onHandlePluginResult(PluginResult2 result)
  {
    // A successful login lets the saved request continue with the data fetch.
    if (result.getStatus() == PluginResult2.Status.OK)
    {
      this.plugin.getFridendLeaderBoardData(this.activity, this.start, this.count, this.callback);
      return;
    }
    // Any other login outcome clears requesting, so later leaderboard calls are not ignored, then
    // reports ERROR if there is a callback.
    this.plugin.requesting = false;
    if (this.callback != null)
    {
      PluginResult2 error = new PluginResult2(PluginResult2.Status.ERROR);
      this.callback.onHandlePluginResult(error);
    }
  }
}
