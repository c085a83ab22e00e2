// Stand-in for the old WeChat SDK's API factory. There is no WeChat app here: sent requests are only recorded
// (getSentRequests) and no answer follows, so nothing is shared, signed in or paid. handleIntent reports an answer
// only when the Intent itself carries one (extras EXTRA_RESP_TYPE, EXTRA_RESP_ERRCODE, EXTRA_RESP_ERRSTR).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
    public static final String EXTRA_RESP_ERRCODE = "wxapi_resp_errcode";
    public static final String EXTRA_RESP_ERRSTR = "wxapi_resp_errstr";

    private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (SENT) {
                    SENT.add(req);
                }
                return registered != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                    return false;
                }
                BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0));
                resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_RESP_ERRSTR);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The requests handed to sendReq so far, oldest first. */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }
}
