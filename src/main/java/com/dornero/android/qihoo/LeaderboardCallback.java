package com.dornero.android.qihoo;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Resumes a leaderboard request after login. start is already the item offset worked out in
 * getFriendLeaderboard.
 */
final class LeaderboardCallback
  implements PluginResultHandler2
{
  final QihooPlugin plugin;
  final Activity activity;
  final int start;
  final int count;
  final PluginResultHandler2 callback;

  LeaderboardCallback(QihooPlugin paramQihooPlugin, Activity paramActivity, int start, int count, PluginResultHandler2 paramPluginResultHandler2)
  {
    this.plugin = paramQihooPlugin;
    this.activity = paramActivity;
    this.start = start;
    this.count = count;
    this.callback = paramPluginResultHandler2;
  }

  public final void onHandlePluginResult(PluginResult2 paramPluginResult2)
  {
    if (paramPluginResult2.getStatus() == PluginResult2.Status.OK)
    {
      this.plugin.getFridendLeaderBoardData(this.activity, this.start, this.count, this.callback);
      return;
    }
    // Clearing requesting on failure lets the next getFriendLeaderboard call run.
    this.plugin.requesting = false;
    if (this.callback != null)
    {
      PluginResult2 localPluginResult2 = new PluginResult2(PluginResult2.Status.ERROR);
      this.callback.onHandlePluginResult(localPluginResult2);
    }
  }
}
