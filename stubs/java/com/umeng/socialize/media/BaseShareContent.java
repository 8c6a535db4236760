// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): what one share sends: text d(String), link b(String) and image a(UMImage);
// a title a(String) is taken and not kept.
package com.umeng.socialize.media;

public class BaseShareContent {

	private String text;
	private String targetUrl;
	private UMImage image;

	/** Sets the share text. */
	public void d(String text) {
		this.text = text;
	}

	/** Sets the title. */
	public void a(String title) {
	}

	/** Sets the link the share opens. */
	public void b(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** Sets the image. */
	public void a(UMImage image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getImage() {
		return image;
	}
}
