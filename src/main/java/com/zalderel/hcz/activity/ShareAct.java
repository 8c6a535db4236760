/*
 * Base screen that shares a title, link and image to social platforms through a UMSocialService
 * from UMServiceFactory. onCreate builds the service and registers platform handlers, and
 * createShareView() inflates the share panel and attaches it with addDialogView().
 * setShareParams() must run before any platform button is tapped, or shareName, shareTargetUrl and
 * shareImage are still null. Each platform button closes the panel, builds that platform's content
 * from those fields, hands it to the service and starts the post with snsPostListener. The
 * listener shows a toast reporting success or failure.
 */
package com.zalderel.hcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import app.common.AppConstants;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.c_2;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;

public class ShareAct extends BaseAct implements View.OnClickListener {

	public static final String TAG = "ShareAct";
	private Button cancelButton;
	private ImageButton friendsButton;
	private ImageButton weiboButton;
	private ImageButton qqButton;
	private ImageButton weixinButton;
	public static final String EXTRA_SHARE_NAME = "SHARE_NAME";

	public static final String EXTRA_SHARE_TARGET_URL = "SHARE_TARGET_URL";

	public static final String EXTRA_SHARE_IMAGE_URL = "SHARE_IMGAGE_URL";
	protected UMSocialService socialService;
	private String shareName;
	private String shareTargetUrl;
	/**
	 * Holds this instance so the anonymous snsPostListener and the handlers built in initSocialSdk
	 * can use it as a Context.
	 */
	protected Activity activity;

	/**
	 * Gates both the extra handler registration in onCreate and the result forwarding in
	 * onActivityResult.
	 */
	private boolean ssoEnabled = false;

	protected View shareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
		activity = this;
		// Runs after activity is assigned, because initSocialSdk passes activity to the handlers
		// it creates.
		initSocialSdk();
		if(ssoEnabled){
			socialService.c().a(new c_2());
		}
	}

	protected void createShareView() {
		// Inflated with no parent view; addDialogView() then places the panel in the activity.
		shareView = LayoutInflater.from(this).inflate(R.layout.alert_share,
				null);
		cancelButton = (Button) shareView.findViewById(R.id.bt_cancel_share);
		friendsButton = (ImageButton) shareView
				.findViewById(R.id.ib_friends_share);
		weixinButton = (ImageButton) shareView
				.findViewById(R.id.ib_weixin_share);
		qqButton = (ImageButton) shareView.findViewById(R.id.ib_qq_share);
		weiboButton = (ImageButton) shareView.findViewById(R.id.ib_weibo_share);

		weixinButton.setOnClickListener(this);
		friendsButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// 把分享框加载到activity中去
		addDialogView(shareView);
	}

	@Override
	public void response(ResponseMessage msg) {

	}

	@Override
	public void onClick(View v) {
	NBSEventTrace.onClickEvent(v);
		
		switch (v.getId()) {
		case R.id.ib_weibo_share: {
			// Every share path closes the panel first, so it is gone even if the QQ check fails or
			// the post fails.
			dismissDialogView();

			SinaShareContent sinaContent = new SinaShareContent();
			// Sina text joins the name and link with no separator, unlike the QQ path, which puts
			// a space between them.
			sinaContent.d(shareName + shareTargetUrl);
			sinaContent.a(shareImage);
			sinaContent.a(AppConstants.SHARE_TEXT);
			sinaContent.b(shareTargetUrl);
			socialService.c().p();
			socialService.a(sinaContent);

			socialService.b(activity, SHARE_MEDIA.SINA, snsPostListener);
			break;
		}
		case R.id.ib_friends_share: {
			dismissDialogView();

			CircleShareContent circleMedia = new CircleShareContent();

			// Circle and WeiXin content take only the name as text; the link is passed on its own.
			circleMedia.d(shareName);
			circleMedia.a(AppConstants.SHARE_TEXT);
			circleMedia.b(shareTargetUrl);
			circleMedia.a(shareImage);
			socialService.a(circleMedia);
			socialService.c().p();
			socialService.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					snsPostListener);
			break;
		}

		case R.id.ib_weixin_share: {

			dismissDialogView();

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.d(shareName);
			weixinContent.a(AppConstants.SHARE_TEXT);
			weixinContent.b(shareTargetUrl);
			weixinContent.a(shareImage);
			socialService.a(weixinContent);
			socialService.c().p();
			socialService.a(activity, SHARE_MEDIA.WEIXIN,
					snsPostListener);

			break;

		}

		case R.id.ib_qq_share: {
			dismissDialogView();

			// The handler is queried before any content is built. When isQQClientInstalled is
			// false a toast is shown, and the break leaves the switch without posting.
			UMSsoHandler sso = socialService.c().a(5658);
			boolean isQQClientInstalled = sso.e();
			if (!isQQClientInstalled) {
				Toast.makeText(this, "你还没有安装QQ", Toast.LENGTH_SHORT).show();
				break;
			}

			QQShareContent qqShare = new QQShareContent();
			qqShare.d(shareName + " " + shareTargetUrl);
			qqShare.a(shareImage);
			socialService.c().p();

			qqShare.a(AppConstants.SHARE_TEXT);
			qqShare.b(shareTargetUrl);
			socialService.a(qqShare);

			socialService.b(activity, SHARE_MEDIA.QQ, snsPostListener);

			break;
		}
		case R.id.bt_cancel_share: {

			dismissDialogView();
			break;
		}
		default:
			break;

		}

	}

	/**
	 * Built in setShareParams(); null until that method runs.
	 */
	private UMImage shareImage;

	/**
	 * Reads the name, target URL and image URL by the EXTRA_ keys. A missing or empty target URL
	 * falls back to AppConstants.SITE_URL; for example, a map holding only SHARE_NAME gives
	 * shareTargetUrl equal to SITE_URL. The image is then given the name and the final target URL.
	 */
	public void setShareParams(HashMap<String, String> map) {

		shareName = map.get(EXTRA_SHARE_NAME);
		shareTargetUrl = map.get(EXTRA_SHARE_TARGET_URL);
		// 默认分享时跳转网址
		if (TextUtils.isEmpty(shareTargetUrl)) {
			shareTargetUrl = AppConstants.SITE_URL;
		}

		shareImage = new UMImage(this, map.get(EXTRA_SHARE_IMAGE_URL));

		shareImage.b(shareName);

		shareImage.d(shareTargetUrl);
	}

	/**
	 * Creates three handlers: two from the WeiXin app id and secret, with the second one passed
	 * true through d() before i(), and one from the QQ id and key.
	 */
	private void initSocialSdk() {

		new bc.a_2(activity,
				AppConstants.WEIXIN_APP_ID,
				AppConstants.WEIXIN_APP_SECRET).i();

		bc.a_2 weixinCircleHandler = new bc.a_2(activity,
				AppConstants.WEIXIN_APP_ID,
				AppConstants.WEIXIN_APP_SECRET);
		weixinCircleHandler.d(true);
		weixinCircleHandler.i();

		com.umeng.socialize.sso.d_2 qqSsoHandler = new com.umeng.socialize.sso.d_2(
				this, AppConstants.QQ_APP_ID,
				AppConstants.QQ_APP_KEY);
		qqSsoHandler.i();
	}

	SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

			// Only eCode 200 is treated as success; any other value shows the failure toast.
			if (eCode == 200) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super
				.onActivityResult(requestCode, resultCode, data);
			// A result is forwarded only when ssoEnabled is set and a handler is found for its
			// requestCode; a null lookup is ignored.
			if(ssoEnabled){
		UMSsoHandler ssoHandler = socialService
				.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		}
	}

}
