/*
 * Shows remote images through the shared Universal Image Loader instance. One placeholder resource
 * serves the loading, empty and failed states, and ImageLoadListener handles fade-in and failure
 * logging. ImageLoader must be initialized before these calls.
 */
package app.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageDisplayHelper {

	/** Shows the image at url in the view, with defaultRes while it loads, for an empty url or on failure. */
	public static void displayImage(String url, ImageView imageView, int defaultRes) {
		// One listener is shared by every view, so the record of what has faded in is kept per
		// URI, not per view.
		ImageLoader.getInstance().displayImage(url, imageView, displayOptionsForResource(defaultRes),
				ImageLoadListener.instance);
	}

	/**
	 * As displayImage, for the many small list and grid pictures: decoded in RGB_565 at the view's
	 * size, to spare memory.
	 */
	public static void displayImage2(String url, ImageView imageView, int defaultRes) {
		// Starts from the standard options and overrides only the scale type and bitmap config, so
		// placeholders and caching stay the same.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(displayOptionsForResource(defaultRes))
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options, ImageLoadListener.instance);
	}

	/** Options showing resId while loading, for an empty url and on failure; cached in memory and on disk. */
	public static DisplayImageOptions displayOptionsForResource(int resId) {
		// Builds a new options object on every call.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
