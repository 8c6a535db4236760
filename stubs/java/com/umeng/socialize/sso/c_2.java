// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the Sina Weibo sign-on handler.
package com.umeng.socialize.sso;

public class c_2 extends UMSsoHandler {

	public static final int REQUEST_CODE = 5650;

	public c_2() {
		super(REQUEST_CODE);
	}
}
