/*
 * Sends analytics events to the Baidu StatService and derives each event id from its message. init
 * must run first, so that reportEvent has a context to fall back on when it is called with null.
 */
package app.analytics;

import android.content.Context;

import com.baidu.mobstat.StatService;

import app.common.LogUtils;

/**
 * A thin wrapper over the Baidu statistics service. An event's id is the text before the first ':'
 * of the message (e.g. "errorAlipayEvent"); the whole message is its label.
 */
public class AppInitializer {
	private static final String TAG = "AppInitializer";

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		LogUtils.info(TAG, "统计已初始化");
	}

	public static void reportEvent(Context context, String message) {
		int colon = message.indexOf(':');
		// A colon at index 0, or no colon, makes the whole message the id;
		// "errorAlipayEvent:timeout" gives id "errorAlipayEvent".
		String eventId = colon > 0 ? message.substring(0, colon) : message;
		StatService.onEvent(contextOf(context), eventId, message);
	}

	private static Context contextOf(Context context) {
		return context != null ? context.getApplicationContext() : appContext;
	}
}
