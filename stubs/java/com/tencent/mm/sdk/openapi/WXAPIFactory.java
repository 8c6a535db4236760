// Stand-in for the WeChat open SDK (the served one is an AAR in another package): there is no
// WeChat app here, so the handle registers nothing and sends nothing (both answer false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * Context and appId are ignored, unlike the SDK's handle.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
