// Stand-in for the WeChat open SDK (the served one is an AAR in another package): the app's handle
// to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The SDK's sendReq takes any BaseReq; this one takes only a PayReq.
 */
public interface IWXAPI {

	/** Registers the app with WeChat; false when WeChat cannot be reached. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; false when it was not sent. */
	boolean sendReq(PayReq req);
}
