/*
 * Close button of the payment success dialog: it finishes the plugin with OK and the result it was
 * built with, the same outcome as PaySuccessDialogListener.onOkClick.
 */
package com.privebex.android.payment.cm.yy.jd;

import android.view.View;

import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.util.LogUtil;

final class PaySuccessCloseListener implements View.OnClickListener {
	final CmYyJdPlugin plugin;
	final JsonParams result;

	PaySuccessCloseListener(CmYyJdPlugin plugin, JsonParams result) {
		this.plugin = plugin;
		this.result = result;
	}

	@Override
	public final void onClick(View v) {
		/**
		 * 支付成功提示框，点击“关闭”按钮时的相应事件
		 */
		LogUtil.debug("CmYyJdPlugin", "showPaySuccessDialog close button onClick");

		/**
		 * 在回调方法中将支付结果传回叠加层
		 */
		CmYyJdPlugin.finishWithResult(plugin, result, PluginResult.Status.OK);
	}
}
