// Stand-in for the Alipay SDK (the served one is an AAR without pay(String)): no payment can be
// made here, so pay answers "not paid" (the user left the cashier) in Alipay's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The only answer: the payment was cancelled. */
	public static final String RESULT_NOT_PAID = "resultStatus={6001};memo={用户取消};result={}";

	/** The order string handed to the latest pay(), for tests. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Pays the signed order and returns the cashier's answer. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		// This stub returns the cancelled result at once. The Alipay SDK's `pay` first opens its
		// cashier and answers only after the user leaves it.
		return RESULT_NOT_PAID;
	}
}
