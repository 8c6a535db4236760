// Stand-in for the NetworkBench APM agent (not served by any registry): click tracing records
// nothing here.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {

	private NBSEventTrace() {
	}

	public static void onClickEvent(View view) {
	}
}
