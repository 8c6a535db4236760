// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): a platform's sign-on handler, registered under
// its request code with i().
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	protected void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/** Whether the platform's app is installed (only the QQ handler, d_2, looks on the phone). */
	public boolean e() {
		return true;
	}

	/** Registers this handler with the shared configuration. */
	public void i() {
		SocializeConfig.getShared().a(this);
	}

	/**
	 * Takes the sign-on result of the platform's app. No sign-on screen is ever started here, so
	 * no result comes back to take.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
