/*
 * Loads payment profiles, then the notice and discount data, and sends the outcome to
 * activity.handler as a Message. The profile reply is parsed into activity.chargeMethodsWrapper. A
 * non-empty list stores the balance, fills the notice fields and priorityMap, and keeps only
 * locally supported methods with discounts applied. It then posts message 2 carrying the price. A
 * server error, a parse failure or an empty list posts message 10 with an error string instead.
 */
package com.privebex.android.payment.frame.ui;

import android.os.Message;
import android.text.TextUtils;

import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeMethodsWrapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.Md5Util;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.PrefUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

final class ProfileLoadTask implements Runnable {

    final PriveBexActivity activity;
    final float price;

    ProfileLoadTask(PriveBexActivity activity, float price) {
        this.activity = activity;
        this.price = price;
    }

    @Override
    public final void run() {
        Object profileReply = activity.requestPaymentProfileOnBlock();
        // A null reply and a ServerError object are both treated as a network error in the final
        // else branch.
        if (profileReply != null && !(profileReply instanceof ServerError)) {
            String result = (String) profileReply;
            LogUtil.debug("PriveBexActivity", result);
            com.google.gson.Gson jsonUtil = new com.google.gson.Gson();
            try {
                Object parsed = jsonUtil.fromJson(result, (Type) ChargeMethodsWrapper.class);
                activity.chargeMethodsWrapper = (ChargeMethodsWrapper) com.google.gson.internal.Primitives.wrap(ChargeMethodsWrapper.class)
                        .cast(parsed);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = activity.handler.obtainMessage();
                msg.what = 10;
                msg.obj = activity.resourceLoader.getString("NETWORK_ERROR");
                activity.handler.sendMessage(msg);
                return;
            }
            // A missing or empty list posts message 10.
            if (activity.chargeMethodsWrapper != null && activity.chargeMethodsWrapper.result != null
                    && activity.chargeMethodsWrapper.result.size() != 0) {
                ArrayList<ChargeMethod> profileList = activity.chargeMethodsWrapper.result;
                activity.balance = activity.chargeMethodsWrapper.balance;
                LogUtil.debug("PriveBexActivity", "balance:" + activity.balance);
                // priorityMap is reset before the notice request, so a failed or malformed notice
                // leaves it empty and no discounts are applied below.
                activity.priorityMap = new HashMap();
                Object noticeReply = activity.requestPaymentNotice();
                if (noticeReply != null && !(noticeReply instanceof ServerError)) {
                    try {
                        JSONObject lastResult = new JSONObject((String) noticeReply);
                        JSONObject resultObject = lastResult.optJSONObject("result");
                        // A notice reply without a "result" object leaves resultObject null and
                        // throws here. The catch below swallows it, and loading continues without
                        // a notice or priorities.
                        activity.noticeTitle = resultObject.optString("notice_title");
                        activity.noticeContent = resultObject.optString("notice_content");
                        if (!TextUtils.isEmpty(activity.noticeTitle) && !TextUtils.isEmpty(activity.noticeContent)) {
                            int noticeVersionFlag = PrefUtil.getInt("payment.notice.flag");
                            String noticeContentFlag = PrefUtil.getString("payment.notice.content");
                            String noticeHash = activity.noticeTitle + activity.noticeContent;
                            noticeHash = Md5Util.md5(noticeHash);
                            // 处理版本标记
                            if (noticeVersionFlag == -1 || !noticeHash.equals(noticeContentFlag)) {
                                activity.showNoticeDialog(2000L);
                                // Flag and hash are saved right after the dialog request, so the
                                // next load with the same text skips the notice.
                                PrefUtil.putInt("payment.notice.flag", 1);
                                String contentHash = activity.noticeTitle + activity.noticeContent;
                                contentHash = Md5Util.md5(contentHash);
                                PrefUtil.putString("payment.notice.content", contentHash);
                            }
                        }

                        String priorityListStr = resultObject.optString("priority");
                        // priority is a JSON object string that maps method ids to discount text.
                        // If it is missing or invalid, the exception stops parsing here, but the
                        // notice fields already set are kept.
                        JSONObject priorityListJSON = new JSONObject(priorityListStr);
                        Iterator it = priorityListJSON.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = priorityListJSON.optString(key);
                            activity.priorityMap.put(key, value);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                //计算paymentmethod的折扣信息
                ArrayList<ChargeMethod> list = new ArrayList<ChargeMethod>();
                long supportedFlags = (Long) SdkEnvironment.getInstance().getAttribute("supported_p_list");
                for (int i = 0; i < profileList.size(); i++) {
                    ChargeMethod method = profileList.get(i);
                    // This task only ever sets ldbSupported to true, and only when method 132 is
                    // present and locally supported.
                    if (method.identifier == 132) {
                        if ((method.getFlag() & supportedFlags) != 0) {
                            activity.ldbSupported = true;
                        }
                    }
                    if ((method.getFlag() & supportedFlags) != 0) {
                        String discount = (String) activity.priorityMap.get(method.identifier + "");
                        // A discount is set only for a method other than 132 that has a non-empty
                        // entry. Example: priorityMap {"5":"0.9"} gives method 5 the discount
                        // "0.9".
                        if (!TextUtils.isEmpty(discount) && method.identifier != 132) {
                            method.discount = discount;
                        }
                        list.add(method);
                    }
                }
                // Methods whose flag shares no bit with supported_p_list are removed for all later
                // screens. The filtered list can be empty, and message 2 is still sent.
                activity.chargeMethodsWrapper.result = list;
                Message msg = activity.handler.obtainMessage();
                msg.what = 2;
                HashMap<String, String> map = new HashMap<String, String>();
                // The price is sent as a string under "price"; for example, 10.0f becomes "10.0".
                map.put("price", price + "");
                msg.obj = map;
                activity.handler.sendMessage(msg);
            } else {
                Message msg = activity.handler.obtainMessage();
                msg.what = 10;
                msg.obj = activity.resourceLoader.getString("no_propriate_pay_method");
                activity.handler.sendMessage(msg);
            }
        } else {
            Message msg = activity.handler.obtainMessage();
            msg.what = 10;
            msg.obj = activity.resourceLoader.getString("NETWORK_ERROR");
            activity.handler.sendMessage(msg);
        }
    }

}
