// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): the WeChat handler; d(true) makes it the
// WeChat Moments handler, registered under its own request code.
package bc;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class a_2 extends UMSsoHandler {

	public static final int REQUEST_CODE_WEIXIN = 5660;
	public static final int REQUEST_CODE_CIRCLE = 5661;

	public a_2(Context context, String appId, String appSecret) {
		super(REQUEST_CODE_WEIXIN);
	}

	/** true: share to Moments rather than to a chat. */
	public void d(boolean toCircle) {
		setRequestCode(toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE_WEIXIN);
	}
}
