/*
 * Turns the Alipay result Message into statistics and a PluginResult for AlipayPlugin. The raw
 * string in msg.obj is parsed by PayResult. A resultStatus of "9000" counts as success and "6001"
 * as cancel; anything else, including null, counts as error. Each path records a code chosen by
 * the plugin's payFrom. On success it tries to pull total_fee out of the result and passes it as
 * custom_params JSON. It reads the plugin's fields directly, so it reports the most recent pay
 * call.
 */
package com.privebex.android.payment.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.s1.data.json.JsonParams;
import com.s1.data.json.JsonMapper;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;

import java.util.HashMap;

final class PayResultHandler extends Handler{
	final AlipayPlugin plugin;
	
	PayResultHandler( AlipayPlugin p ){
		plugin = p;
	}
	@Override
	public final void handleMessage(Message msg) {
		// A null or empty obj leaves resultStatus null, which falls into the error branch.
		String resultStatus = null;
		String rawResult = (String) msg.obj;
		String result;
		if (!TextUtils.isEmpty(rawResult)) {
			PayResult payResult = new PayResult(
					rawResult);
			// 支付结果解析
			resultStatus = payResult.resultStatus;
			result = payResult.result;
		} else {
			result = null;
		}
		LogUtil.debug("AlipayV2Plugin", "===>handler result=" + result);
		// Only what == 1 is handled; other messages produce no callback.
		switch (msg.what) {
			case 1:
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					if (plugin.payFrom.equals(PayStatistics.typeCode04)) {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000808,
								plugin.payFrom,plugin.methodId);
					} else {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000302,
								plugin.payFrom,plugin.methodId);
					}
					JsonParams payOrder = new JsonParams();
					try {
						if (!TextUtils.isEmpty(result)) {
							// 从回调结果中取出total_fee字段
							String feeField = "total_fee=\"";
							// For a result containing total_fee="6.0", the text after the opening
							// quote is cut at the next quote, giving "6.0" and 6.0f. A match at
							// index 0 is ignored because the check is > 0.
							int feeStartIndex = result.indexOf(feeField);
							if (feeStartIndex > 0) {

								String feeValue = result
										.substring(feeStartIndex + feeField.length());
								String fee = feeValue.substring(0, feeValue.indexOf("\""));
								float totalFee = Float.parseFloat(fee);
								HashMap<String, Object> customParams = new HashMap<String, Object>();
								customParams.put("total_fee", totalFee);
								// Stored as a JSON string, e.g. {"total_fee":6.0}. A parse failure
								// is caught, and success is still reported without custom_params.
								String params = new JsonMapper()
										.toJson(customParams);
								payOrder.put("custom_params", params);
							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Success bypasses doCallBack so that the payload can be payOrder rather than
					// a status message.
					if (plugin.resultHandler != null) {
						LogUtil.debug("AlipayV2Plugin",
								"alipay success onHandlePluginResult");
						PluginResult pr = new PluginResult(PluginResult.Status.OK, payOrder);
						plugin.resultHandler.onHandlePluginResult(pr);
					}
					LogUtil.debug("AlipayV2Plugin", "===>pay ResultStatus = 9000 &&  isSignOk");
				} else if(TextUtils.equals(resultStatus, "6001")){
					if (plugin.payFrom.equals(PayStatistics.typeCode04)) {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000809,
								plugin.payFrom,plugin.methodId);
					} else {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000304,
								plugin.payFrom,plugin.methodId);
					}
					// Reports CANCEL with the message "resultStatus: 6001 or sign error".
					plugin.doCallBack(PluginResult.Status.CANCEL, resultStatus);
					LogUtil.debug("AlipayV2Plugin", "===>pay ResultStatus = 6001");
				} else {
					if (plugin.payFrom.equals(PayStatistics.typeCode04)) {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000810,
								plugin.payFrom,plugin.methodId);
					} else {
						PayStatistics.record(plugin.orderId, PayStatistics.codeS000303,
								plugin.payFrom,plugin.methodId);
					}
					// Every other status, including null, is reported as ERROR with that status in
					// the message.
					plugin.doCallBack(PluginResult.Status.ERROR, resultStatus);
					LogUtil.debug("AlipayV2Plugin", "===>pay ResultStatus other = " + resultStatus);
				}
				break;
			default:
				break;
		}
	}
}
