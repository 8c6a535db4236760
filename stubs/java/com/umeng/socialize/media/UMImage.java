// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): a shared image given by its address; a share here sends only the address,
// so its title b(String) and link d(String) are taken and not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Sets the image's title. */
	public void b(String title) {
	}

	/** Sets the link the image opens. */
	public void d(String targetUrl) {
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
