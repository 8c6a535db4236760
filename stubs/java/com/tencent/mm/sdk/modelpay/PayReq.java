// Stand-in for the WeChat open SDK (the served one is an AAR in another package): a payment
// request's fields.
package com.tencent.mm.sdk.modelpay;

/**
 * Unlike the WeChat SDK's PayReq, this has no base request class and no argument check.
 */
public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
