/*
 * Button callbacks for the payment success tip dialog. Only the OK button acts, finishing the
 * plugin with OK and the result given at construction. Cancel and dismiss are ignored, so closing
 * the dialog those ways reports nothing through this listener.
 */
package com.privebex.android.payment.cm.yy.jd;

import com.s1.data.json.JsonParams;
import com.privebex.lib.dialog.TipDialog;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.util.LogUtil;

final class PaySuccessDialogListener implements TipDialog.ButtonListener {
	final CmYyJdPlugin plugin;
	final JsonParams result;

	PaySuccessDialogListener(CmYyJdPlugin plugin, JsonParams result) {
		this.plugin = plugin;
		this.result = result;
	}

	@Override
	public final void onOkClick() {
		/**
		 * 支付成功提示框，点击“确定”按钮时的相应事件
		 */
		LogUtil.debug("CmYyJdPlugin", "showPaySuccessDialog ok button onClick");

		/**
		 * 在回调方法中将支付结果传回叠加层
		 */
		CmYyJdPlugin.finishWithResult(plugin, result, PluginResult.Status.OK);
	}

	@Override
	public final void onCancelClick() {
		// do nothing.
	}

	@Override
	public final void onDismiss() {
		// do nothing.
	}
}
