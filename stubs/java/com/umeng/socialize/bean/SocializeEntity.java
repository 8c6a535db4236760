// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): one share that went through, as recorded by
// UMSocialService and handed to the SnsPostListener.
package com.umeng.socialize.bean;

public class SocializeEntity {

	/** The descriptor the service was created with. */
	public final String descriptor;
	public final SHARE_MEDIA platform;
	public final String text;
	public final String title;
	public final String targetUrl;
	/** Address of the shared image, or null when no image was set. */
	public final String imageUrl;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, String text, String title,
			String targetUrl, String imageUrl) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.text = text;
		this.title = title;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}

	@Override
	public String toString() {
		return platform + " text=" + text + " title=" + title + " link=" + targetUrl + " image=" + imageUrl;
	}
}
