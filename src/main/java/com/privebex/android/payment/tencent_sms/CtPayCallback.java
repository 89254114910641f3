/*
 * Handles China Telecom payment results from the Tencent offline SDK for a CtPayTask, reaching the
 * plugin's shared state through the task's plugin field. Code 0 is success, 2 is timeout, and any
 * other code counts as failure or cancel. Success and timeout both return OK with paymethod 114
 * and differ only in the statistics code they record.
 */
package com.privebex.android.payment.tencent_sms;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.tencent.unipay.offline.TencentUnipayCallBack;

final class CtPayCallback implements TencentUnipayCallBack
{
  final CtPayTask ctTask;

  CtPayCallback(CtPayTask task)
  {
    this.ctTask = task;
  }

  public final void OnResult(int resultCode, String resultMsg)
  {
	  LogUtil.debug("TencentSmsPlugin", "resultCode:" + resultCode + ",reslutMsg:" + resultMsg);
	  JsonParams resultData = null;
	  PluginResult pluginResult = null;
    if (resultCode == 0)
    {
      LogUtil.debug("TencentSmsPlugin", "tencent_sms ct pay callback success");
      resultData = new JsonParams();
      resultData.put("paymethod", "114");
      pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
      if (this.ctTask.plugin.resultHandler != null)
        this.ctTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
  	  PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001402,this.ctTask.plugin.methodId);
    }
    else if (resultCode == 2)
    {
      LogUtil.debug("TencentSmsPlugin", "tencent_sms ct pay callback timeout");
      resultData = new JsonParams();
      resultData.put("paymethod", "114");
      pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
      if (this.ctTask.plugin.resultHandler != null)
    	  this.ctTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
  	  PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001404,this.ctTask.plugin.methodId);
    }
    else {
      // failureNotified is cleared by TencentSmsPlugin.pay, so for one order the first failing
      // callback notifies ERROR and records codeX001403, and later ones only log.
      LogUtil.debug("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel");
      // the failure is reported only once per payment
      if (!this.ctTask.plugin.failureNotified)
      {
        LogUtil.debug("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel count");
        this.ctTask.plugin.notifyPay("tencent_sms ct pay callback fail or cancel", PluginResult.Status.ERROR);
    	PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001403,this.ctTask.plugin.methodId);
      }
      // Set after the check on every failing path, including when it was already true.
      this.ctTask.plugin.failureNotified = true;
    }
  }
}
