// Stand-in for the UnionPay payment plugin (not served by any registry): no card payment can be
// made here, so the screen closes at once with pay_result "cancel". Only a test may make one
// payment succeed, by setting nextResult.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** The answer when nothing else is set. */
	public static final String RESULT_CANCEL = "cancel";

	/** Test hook: pay_result of the next payment only ("success", "fail"); null means cancel. */
	public static volatile String nextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = nextResult != null ? nextResult : RESULT_CANCEL;
			nextResult = null;
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
