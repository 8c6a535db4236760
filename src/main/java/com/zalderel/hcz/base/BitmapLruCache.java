/*
 * Keeps decoded bitmaps keyed by URL for Volley's image loader. Once the summed byte size of the
 * cached bitmaps passes the limit given to the constructor, the least recently used bitmaps are
 * evicted.
 */
package com.zalderel.hcz.base;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of Volley's ImageLoader, bounded by the bytes of the bitmaps it holds.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Charges each entry its row bytes times its height. For example, a bitmap 100 pixels tall
		// with 400-byte rows uses 40000 of the budget.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
