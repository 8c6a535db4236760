// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the listener a share reports to.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	private SocializeListeners() {
	}

	public interface SnsPostListener {
		void onStart();

		/** statusCode 200 means the share went through. */
		void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity);
	}
}
