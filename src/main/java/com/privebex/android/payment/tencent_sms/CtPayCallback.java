package com.privebex.android.payment.tencent_sms;

import com.privebex.data.model.ResultData;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtils;
import com.tencent.unipay.offline.TencentUnipayCallBack;

final class CtPayCallback implements TencentUnipayCallBack
{
  final com.privebex.android.payment.tencent_sms.CtPayTask ctTask;

  CtPayCallback(com.privebex.android.payment.tencent_sms.CtPayTask task)
  {
    this.ctTask = task;
  }

  public final void OnResult(int resultCode, String reslutMsg)
  {
	  LogUtils.debug("TencentSmsPlugin", "resultCode:" + resultCode + ",reslutMsg:" + reslutMsg);
	  ResultData resultData = null;
	  PluginResult pluginResult = null;
    if (resultCode == 0)
    {
      LogUtils.debug("TencentSmsPlugin", "tencent_sms ct pay callback success");
      resultData = new ResultData();
      resultData.put("paymethod", "114");
      pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
      if (this.ctTask.plugin.resultHandler != null)
        this.ctTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
  	  PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001402,this.ctTask.plugin.methodId);
    }
    else if (resultCode == 2)
    {
      LogUtils.debug("TencentSmsPlugin", "tencent_sms ct pay callback timeout");
      resultData = new ResultData();
      resultData.put("paymethod", "114");
      pluginResult = new PluginResult(PluginResult.Status.OK, resultData);
      if (this.ctTask.plugin.resultHandler != null)
    	  this.ctTask.plugin.resultHandler.onHandlePluginResult(pluginResult);
  	  PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001404,this.ctTask.plugin.methodId);
    }
    else {
      LogUtils.debug("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel");
      // the failure is reported only once
      if (!this.ctTask.plugin.failureNotified)
      {
        LogUtils.debug("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel count");
        this.ctTask.plugin.notifyPay("tencent_sms ct pay callback fail or cancel", PluginResult.Status.ERROR);
    	PayStatistics.recordEventWithExtra(this.ctTask.plugin.orderId,PayStatistics.codeX001403,this.ctTask.plugin.methodId);
      }
      this.ctTask.plugin.failureNotified = true;
    }
  }
}
