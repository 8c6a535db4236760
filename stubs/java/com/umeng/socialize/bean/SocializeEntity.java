// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): one share that went through, as recorded by
// UMSocialService and handed to the SnsPostListener.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String text;
	public final String targetUrl;
	/** Address of the shared image, or null when no image was set. */
	public final String imageUrl;

	public SocializeEntity(String text, String targetUrl, String imageUrl) {
		this.text = text;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}
}
