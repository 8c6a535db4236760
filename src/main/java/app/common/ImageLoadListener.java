/*
 * Serves as the listener ImageDisplayHelper passes for every image. It remembers which URIs have
 * been shown, so only the first completed load of each one fades in.
 */
package app.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time it is shown (later displays, e.g. from the memory cache while a
 * list scrolls, appear at once) and logs failed loads.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
	public static ImageLoadListener instance = new ImageLoadListener();

	private static final int FADE_IN_MILLIS = 300;
	/**
	 * Gains one entry per distinct URI and is never cleared.
	 */
	private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already present, so repeat displays skip the animation. A
		// null bitmap or a view that is not an ImageView leaves the URI unrecorded.
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		LogUtils.error("ImageLoadListener", "图片加载失败：" + imageUri + "，" + failReason.getType());
	}
}
