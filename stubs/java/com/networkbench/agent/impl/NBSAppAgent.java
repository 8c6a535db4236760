// Stand-in for the NetworkBench APM agent (not served by any registry): the app only starts it, so
// the builder keeps nothing and starting measures nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private NBSAppAgent() {
	}

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
