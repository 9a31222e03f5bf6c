// Stand-in for the WeChat SDK (not the real SDK). No WeChat app is reachable here: registerApp succeeds, sendReq
// returns false (nothing is sent). handleIntent plays WeChat's answer to a sign-in request: when the starting intent
// carries the int extra "_wxapi_baseresp_errcode" it hands the handler's onResp a SendAuth.Resp with
//   errCode = extra "_wxapi_baseresp_errcode" (int: 0 OK, -2 cancelled, -4 denied),
//   code    = extra "_wxapi_sendauth_resp_token" (String, the OAuth code),
// and returns true; otherwise it returns false and calls nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
