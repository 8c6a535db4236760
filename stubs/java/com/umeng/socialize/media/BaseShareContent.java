// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): what one share sends: text d(String), title
// a(String), link b(String) and image a(UMImage).
package com.umeng.socialize.media;

public class BaseShareContent {

	private String text;
	private String title;
	private String targetUrl;
	private UMImage image;

	/** Sets the share text. */
	public void d(String text) {
		this.text = text;
	}

	/** Sets the title. */
	public void a(String title) {
		this.title = title;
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

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getImage() {
		return image;
	}
}
