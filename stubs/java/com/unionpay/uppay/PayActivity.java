// Stand-in for the UnionPay payment plugin (not served by any registry): no card payment can be
// made here, so the screen closes at once with pay_result "cancel".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** The only answer. */
	public static final String RESULT_CANCEL = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", RESULT_CANCEL);
		setResult(RESULT_OK, data);
		finish();
	}
}
