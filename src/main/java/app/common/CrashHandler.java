/*
 * Logs uncaught exceptions, then passes them on to the default handler that existed when the
 * single instance was created.
 */
package app.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	private CrashHandler(Context context) {
		this.context = context;
		// Captured at construction, so the instance must be built before it is installed as the
		// default; the check against this stops it calling itself.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			// The context from the first call is kept, and later calls get the same instance
			// whatever context they pass.
			instance = new CrashHandler(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.error(TAG, "未捕获的异常（" + context.getPackageName() + "，线程 " + thread.getName() + "）：\n"
				+ Log.getStackTraceString(ex));
		if (previousHandler != null && previousHandler != this) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
