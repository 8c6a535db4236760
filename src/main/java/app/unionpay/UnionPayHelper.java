/*
 * Launches the UnionPay plugin's PayActivity for a trade number, passing the merchant and mode
 * data as intent extras under the EXTRA_ keys. The result returns under REQUEST_CODE. startPay
 * always reports the plugin as started, and installPlugin only shows a toast asking the user to
 * install it.
 */
package app.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.unionpay.uppay.PayActivity;

/**
 * Starts the UnionPay payment plugin. Its result comes back to the activity's onActivityResult with
 * REQUEST_CODE, as the extra "pay_result" (success, fail or cancel).
 */
public class UnionPayHelper {
	public static final int REQUEST_CODE = 10;

	public static final String EXTRA_SP_ID = "spId";
	public static final String EXTRA_SYS_PROVIDER = "sysProvider";
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";

	/**
	 * Starts paying the trade number tn. Returns 0 when the plugin was started; 2 or -1 would mean the
	 * plugin is missing (the plugin's PayActivity is part of this app, so it is always there).
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		startPayActivity(activity, PayActivity.class, spId, sysProvider, tn, mode);
		return 0;
	}

	public static void installPlugin(Activity activity) {
		Toast.makeText(activity, "请先安装银联支付控件", Toast.LENGTH_SHORT).show();
	}

	public static void startPayActivity(Activity activity, Class<?> payActivityClass, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra(EXTRA_SP_ID, spId);
		intent.putExtra(EXTRA_SYS_PROVIDER, sysProvider);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		// startActivityForResult ties the reply to REQUEST_CODE, so the calling activity's
		// onActivityResult must test that code before it reads pay_result.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
