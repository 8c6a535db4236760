// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): a shared image given by its address, with a
// title b(String) and a link d(String).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String imageUrl;
	private String title;
	private String targetUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Sets the image's title. */
	public void b(String title) {
		this.title = title;
	}

	/** Sets the link the image opens. */
	public void d(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
