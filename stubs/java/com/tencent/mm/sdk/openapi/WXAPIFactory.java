/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the outside billing SDK
 * cannot be had). The api it makes reaches no payment service: a PayReq is answered at once by
 * starting the app's <package>.wxapi.WXPayEntryActivity with the answer's errCode in the intent's
 * extras, and handleIntent turns those extras back into a BaseResp for onResp. The answer is
 * unpaid (errCode -2, cancelled) unless a test has set another with setPayAnswer.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static int sPayAnswer = -2;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored, whereas the SDK's api is tied to it and must be registered with
        // registerApp before use.
        return new Api(context);
    }

    /** For tests only: the errCode later payments are answered with (0 paid, -1 failed, -2 cancelled). */
    public static void setPayAnswer(int errCode) {
        sPayAnswer = errCode;
    }

    private static final class Api implements IWXAPI {
        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request but a PayReq is refused here, while the SDK passes other requests such
            // as shares and logins to WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
            answer.putExtra(EXTRA_ERR_CODE, sPayAnswer);
            if (!(mContext instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp() {
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }
    }
}
