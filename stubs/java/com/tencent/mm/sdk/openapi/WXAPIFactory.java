// Stand-in for the WeChat SDK (com.tencent.mm.sdk). WeChat counts as installed, with timeline support, at the API level
// that pays (0x22000001). sendReq answers as WeChat would: it starts the app's <package>.wxapi.WXEntryActivity with a
// sent result (errCode 0) for the request; for a sign-in (SendAuth) the code is built from the app id and the request's
// state. A payment (PayReq) is not paid here: it starts <package>.wxapi.WXPayEntryActivity with a cancelled answer
// (errCode -2), or a paid one (0) when test code sets paid. handleIntent turns that intent back into the response.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Test code only: payments answer paid. */
    public static boolean paid;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            public int getWXAppSupportAPI() {
                return 0x22000001;
            }

            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                boolean pay = req instanceof PayReq;
                Intent intent = new Intent().setClassName(pkg, pkg + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_wxapi_command_type", req.getType())
                        .putExtra("_wxapi_baseresp_errcode", pay && !paid ? -2 : 0)
                        .putExtra("_wxapi_baseresp_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state)
                            .putExtra("_wxapi_sendauth_resp_token", "code_" + appId + "_" + ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = auth;
                } else if (type == 2) {
                    resp = new SendMessageToWX.Resp();
                } else if (type == 5) {
                    resp = new PayResp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
