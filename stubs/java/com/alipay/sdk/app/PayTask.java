// Stand-in for the Alipay SDK (the served one is an AAR without pay(String)): no payment can be
// made here, so pay answers "not paid" (the user left the cashier) in Alipay's result format.
// Only a test may make one payment succeed, by setting nextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer when nothing else is set: the payment was cancelled. */
	public static final String RESULT_NOT_PAID = "resultStatus={6001};memo={用户取消};result={}";

	/**
	 * Test hook: the answer to the next pay() only (e.g.
	 * "resultStatus={9000};memo={};result={...}"); null means not paid.
	 */
	public static volatile String nextResult;

	/** The order string handed to the latest pay(), for tests. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Pays the signed order and returns the cashier's answer. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		synchronized (PayTask.class) {
			String result = nextResult;
			nextResult = null;
			return result != null ? result : RESULT_NOT_PAID;
		}
	}
}
