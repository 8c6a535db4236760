// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the QQ handler, registered under request code
// 5658 (the code the app looks it up by). It finds QQ installed when the phone has the QQ app's package.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.pm.PackageManager;

public class d_2 extends UMSsoHandler {

	public static final int REQUEST_CODE = 5658;
	/** The QQ app's package name. */
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final Context context;

	public d_2(Context context, String appId, String appKey) {
		super(REQUEST_CODE);
		// appId and appKey are ignored; the SDK's QQ handler signs in with them.
		this.context = context.getApplicationContext();
	}

	/** Whether the QQ app is installed on the phone. */
	@Override
	public boolean e() {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
