/*
 * Keeps the cache settings in static fields that newRequestQueue reads each time it is called, so
 * a setter only affects queues built after it. Each call builds a new queue with its own disk
 * cache in the named directory and starts it before returning it.
 */
package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Settings of the app's Volley request queue: set them, then call newRequestQueue.
 */
public class VolleyConfig {
	private static final String DEFAULT_CACHE_DIR = "volley";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes, the size used until setDiskCacheSize is called.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 5 * 1024 * 1024;

	private static int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
	private static String cacheDir = DEFAULT_CACHE_DIR;

	public static void setDebugMode(boolean debug) {
		// VolleyLog.DEBUG is a static flag, so this turns logging on or off for every Volley queue
		// in the process, not only for queues built here.
		VolleyLog.DEBUG = debug;
	}

	/** Size of the disk cache in bytes. */
	public static void setDiskCacheSize(int sizeBytes) {
		diskCacheSize = sizeBytes;
	}

	/** Name of the disk cache directory, under the app's cache directory. */
	public static void setCacheDir(String dirName) {
		cacheDir = dirName;
	}

	/** A started request queue with the disk cache set above, sending over HttpURLConnection. */
	public static RequestQueue newRequestQueue(Context context) {
		File dir = new File(context.getCacheDir(), cacheDir);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(dir, diskCacheSize), new BasicNetwork(new HurlStack()));
		// The queue is started before it is returned, so a caller can add requests to it right
		// away.
		queue.start();
		return queue;
	}
}
