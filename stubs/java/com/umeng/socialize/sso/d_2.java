// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the QQ handler, registered under request code
// 5658 (the code the app looks it up by).
package com.umeng.socialize.sso;

import android.content.Context;

public class d_2 extends UMSsoHandler {

	public static final int REQUEST_CODE = 5658;

	public d_2(Context context, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}
