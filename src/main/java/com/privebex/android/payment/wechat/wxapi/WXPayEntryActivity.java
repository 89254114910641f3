package com.privebex.android.payment.wechat.wxapi;

import com.privebex.android.payment.wechat.WechatAbstract;

/**
 * The activity WeChat starts with a payment's answer (declared with the alias &lt;package&gt;.wxapi.WXPayEntryActivity):
 * WechatAbstract hands it to "pay_wechat".
 */
public class WXPayEntryActivity extends WechatAbstract {
}
