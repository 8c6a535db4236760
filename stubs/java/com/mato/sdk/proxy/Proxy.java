// Stand-in for the Mato network acceleration SDK (not served by any registry): no proxy is
// started; start reports success (0) so the app goes on as with a working proxy.
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {

	private Proxy() {
	}

	public static int start(Context context) {
		return 0;
	}

	public static void supportWebview(Context context) {
	}
}
