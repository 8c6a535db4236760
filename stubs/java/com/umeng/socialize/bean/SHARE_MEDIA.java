// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Four platforms only; the SDK's enum has more, such as QZONE.
	 */
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ
}
