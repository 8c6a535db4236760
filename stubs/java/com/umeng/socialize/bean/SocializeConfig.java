// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the configuration the service hands out from
// c(); it holds the SSO handlers by request code. One configuration is shared by the whole app,
// because handlers register themselves with i() without naming a service.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig SHARED = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	private SocializeConfig() {
	}

	public static SocializeConfig getShared() {
		return SHARED;
	}

	/** Registers an SSO handler under its request code, replacing an earlier one. */
	public synchronized void a(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	/** The handler registered for the request code, or null. */
	public synchronized UMSsoHandler a(int requestCode) {
		return handlers.get(requestCode);
	}

	/**
	 * Called by the app before each share. The real SDK's own prompts are what this would
	 * silence; the stand-in shows none, so there is nothing to change.
	 */
	public void p() {
	}
}
