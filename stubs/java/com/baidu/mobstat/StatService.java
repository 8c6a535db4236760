// Stand-in for the Baidu mobile statistics SDK (a no-op here: the real one reports to Baidu's
// servers, which this build must not reach): channel, switch and events are dropped.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
	}

	public static void setOn(Context context, int exceptionLogFlags) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
