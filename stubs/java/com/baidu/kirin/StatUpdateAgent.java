// Stand-in for the Baidu update-check agent (not served by any registry): test mode changes
// nothing, since no update check is made.
package com.baidu.kirin;

public class StatUpdateAgent {

	private StatUpdateAgent() {
	}

	public static void setTestMode() {
	}
}
