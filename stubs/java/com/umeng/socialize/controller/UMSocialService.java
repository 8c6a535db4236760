// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): no platform can be reached from here, so a
// share records what it was handed (in {@link #shares}) and answers as the SDK does when a share
// goes through: on the main thread the listener gets onStart(), then onComplete(platform, 200,
// entity).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {

	/** Status code of a share that went through. */
	public static final int STATUS_OK = 200;

	/** Every share made so far, oldest first; tests read (and may clear) it. */
	public static final List<SocializeEntity> shares = Collections
			.synchronizedList(new ArrayList<SocializeEntity>());

	private BaseShareContent content;

	public SocializeConfig c() {
		return SocializeConfig.getShared();
	}

	/** Sets the content the next share sends. */
	public void a(BaseShareContent content) {
		this.content = content;
	}

	/** Shares the current content to the platform (through the platform's share screen). */
	public void b(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// The activity is ignored and no share screen opens, unlike the SDK; this does exactly
		// what a() does.
		share(platform, listener);
	}

	/** Shares the current content to the platform directly. */
	public void a(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	private void share(final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		BaseShareContent sent = content;
		final SocializeEntity entity;
		if (sent == null) {
			entity = new SocializeEntity(null, null, null);
		} else {
			entity = new SocializeEntity(sent.getText(), sent.getTargetUrl(),
					sent.getImage() == null ? null : sent.getImage().getImageUrl());
		}
		// The list is static, so shares from services of every descriptor land in one list; the
		// SDK keeps no such record.
		shares.add(entity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, STATUS_OK, entity);
			}
		});
	}
}
