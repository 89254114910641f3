/*
 * Runnable that Skynet.reportActivityScore posts; when it runs, it looks up the "user_qihoo_sns"
 * plugin and passes the score and topnid to its reportScore.
 */
package com.dornero.android.qihoo;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;

final class ReportScoreTask
  implements Runnable
{
  final String score;
  final String topNid;

  ReportScoreTask(String score, String topNid)
  {
    this.score = score;
    this.topNid = topNid;
  }

  public final void run()
  {
    ((QihooSnsInterface)PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns")).reportScore(this.score, this.topNid);
  }
}
