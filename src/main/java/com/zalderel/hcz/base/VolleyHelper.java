/*
 * Owns the single Volley RequestQueue and the ImageLoader for the app. init must run first, which
 * MyApplication.onCreate does. addRequest tags each request and applies a common retry policy, and
 * cancelRequests cancels everything queued under one tag.
 */
package com.zalderel.hcz.base;

import network.VolleyConfig;

import android.app.ActivityManager;
import android.content.Context;

import app.common.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class VolleyHelper {
	private static RequestQueue requestQueue = null;
	private static ImageLoader imageLoader;

	private VolleyHelper() {
	}

	public static void init(Context context) {
		VolleyConfig.setDebugMode(false);
		VolleyConfig.setDiskCacheSize(50 * 1024 * 1024);
		VolleyConfig.setCacheDir(AppConstants.CACHE_DIR_NAME);
		// The queue uses a 50 MB disk cache under AppConstants.CACHE_DIR_NAME.
		requestQueue = VolleyConfig.newRequestQueue(context);

		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The bitmap memory cache gets one eighth of the memory class, in bytes. For example, a
		// memClass of 64 gives 1024*1024*64/8 = 8388608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(
				cacheSize));

	}

	public static RequestQueue getRequestQueue() {
		if (requestQueue != null)
			return requestQueue;
		else
			throw new IllegalStateException("RequestQueue not initialized");
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null)
			request.setTag(tag);
		// The first attempt times out after 9 s, and there is one retry. Volley adds timeout ×
		// multiplier, so the retry waits up to 18 s.
		request.setRetryPolicy(new DefaultRetryPolicy(9 * 1000, 1, 1f));
		// Uses the field directly, without getRequestQueue's check, so calling this before init
		// throws a NullPointerException.
		requestQueue.add(request);
	}

	public static void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}

	public static ImageLoader getImageLoader() {
		if (imageLoader != null)
			return imageLoader;
		else
			throw new IllegalStateException("ImageLoader not initialized");
	}
}
