/*
 * Receives the server's reply to an online payment request and turns it into a plugin result. Both
 * paths first dismiss the progress dialog. A transport error finishes the plugin with ERROR. A
 * reply is parsed as JSON and its sign is checked against a locally computed MD5, after which the
 * result either opens the success dialog or is returned as ERROR. Each outcome that finishes or
 * shows a dialog records a statistics event keyed by payId and methodId.
 */
package com.privebex.android.payment.cm.yy.jd;

import android.app.Activity;

import com.s1.data.json.JsonParams;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.Md5Util;

import org.json.JSONObject;

final class OnlinePayCallback implements ServerCallback {
	final CmYyJdPlugin plugin;
	final Activity activity;

	OnlinePayCallback(CmYyJdPlugin plugin, Activity activity) {
		this.plugin = plugin;
		this.activity = activity;
	}

	@Override
	public final void onError(ServerError error) {
		/**
		 * 请求执行失败时，执行此方法
		 */
		plugin.dismissProgressDialog();
		// String.valueOf turns a null error into the text "null" instead of throwing.
		CmYyJdPlugin.finishWithStatus(plugin, String.valueOf(error), PluginResult.Status.ERROR);

		PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX001203, plugin.methodId);
	}

	@Override
	public final void onSuccess(Object object) {
		/**
		 * 请求执行成功时，执行此方法
		 */
		plugin.dismissProgressDialog();

		// A null reply dismisses the progress dialog but neither finishes the plugin nor records
		// any event.
		if (null != object) {
			try {
				// Non-JSON text or a missing resCode, resMsg, sign or time key throws into the
				// catch below, so a malformed reply ends as ERROR.
				JSONObject json = new JSONObject(object.toString());
				// 获取返回结果中的相应字段
				int resCode = json.getInt("resCode");
				String resMsg = json.getString("resMsg");
				String responseSign = json.getString("sign");
				String responseTime = json.getString("time");

				// MD5运算源
				String urlString = TaskExecutor.urlConfig.getUrl("sc_wirelessmusic",
						1048576);
				// 需对URL做处理，将https替换成http
				if (urlString.contains("https")) {
					urlString = urlString.replace("https://", "http://");
				}
				// The signature input is the URL, then the reply's time field, then the plugin's
				// consumerSecret, concatenated in that order; changing the order or the URL scheme
				// changes the MD5.
				String contentString = urlString + responseTime + plugin.consumerSecret;
				// 生成的MD5加密码字符串
				String md5SignContent = Md5Util.md5(contentString);

				// 打印调试信息
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd sucess object = " + object.toString());

				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result resCode = " + resCode);
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result resMsg = " + resMsg);
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result URL = " + urlString);
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result responseTime = " + responseTime);
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result consumer_secret = ***");
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result responseSign = " + responseSign);
				LogUtil.debug("CmYyJdPlugin", "cm_yy_jd result md5SignContent = " + md5SignContent);

				// 支付结果
				JsonParams result = new JsonParams();
				result.put("resCode", resCode);
				result.put("resMsg", resMsg);

				// 根据返回结果 提示用户
				if (resCode == 0 && md5SignContent.equals(responseSign)) {
					LogUtil.debug("CmYyJdPlugin", "cmyyjd pay online OK");
					plugin.showPaySuccessDialog(activity, result);

					PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX001202,
							plugin.methodId);
				} else {
					LogUtil.debug("CmYyJdPlugin", "cmyyjd pay online ERROR");
					CmYyJdPlugin.finishWithResult(plugin, result, PluginResult.Status.ERROR);
					PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX001203,
							plugin.methodId);
				}

			} catch (Exception e) {
				e.printStackTrace();
				CmYyJdPlugin.finishWithStatus(plugin, e.getMessage(), PluginResult.Status.ERROR);

				PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX001203,
						plugin.methodId);
			}
		}
	}
}
