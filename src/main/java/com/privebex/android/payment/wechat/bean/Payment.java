package com.privebex.android.payment.wechat.bean;

import com.s1.lib.internal.BaseModel;

/** The server's answer to payments/create for WeChat pay: the prepay order and what signs the PayReq. */
public class Payment extends BaseModel {
    public String ref_no;
    public String noncestr;
    public String timestamp;
    public String package_value;
    public String appkey;
}
