/*
 * Shows the app's about screen. onCreate binds the views, makes this activity the click listener,
 * builds a hidden update dialog and requests the about info, while the version name is read from
 * the local package. Server replies come back through response, told apart by the action tag
 * passed with each request: "about_info" fills the text fields and "version_update" opens the
 * update dialog. The update check starts only when the update row is tapped, and the confirm
 * button reads versionUpdate, which only a successful "version_update" reply sets.
 */
package com.zalderel.hcz.activity;

import app.api.AboutApi;
import app.api.VersionApi;

import app.common.AppUtils;
import app.common.JsonUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AboutInfoBean;
import com.zalderel.hcz.bean.VersionUpdateBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;

public class AboutAct extends BaseAct implements View.OnClickListener {
	private ImageButton backButton;

	private LinearLayout progressLayout;
	private LinearLayout weixinLayout;
	private LinearLayout updateLayout;
	private LinearLayout hotLineLayout;

	private View updateDialogView;
	private TextView updateContentText;
	private TextView updateTitleText;
	private Button confirmUpdateButton;
	private Button cancelUpdateButton;

	private TextView versionNameText;
	private TextView hotLineText;
	private TextView weixinText;
	private TextView nameText;
	private TextView copyrightText;
	/**
	 * Parsed result of the last version check that reported a newer version; the confirm button
	 * reads its download URL.
	 */
	private VersionUpdateBean versionUpdate;
	/**
	 * Self reference, used by response to show the update dialog.
	 */
	private AboutAct instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);

		instance = this;

		// 获取关于当前界面信息
		progressLayout = (LinearLayout) findViewById(R.id.inc_progress_layout);
		updateLayout = (LinearLayout) findViewById(R.id.bt_update_about);
		weixinLayout = (LinearLayout) findViewById(R.id.ll_wx_about);
		hotLineLayout = (LinearLayout) findViewById(R.id.ll_hot_line);
		backButton = (ImageButton) findViewById(R.id.ib_back_about);
		versionNameText = (TextView) findViewById(R.id.tv_version_name_about);
		hotLineText = (TextView) findViewById(R.id.tv_hot_line);
		weixinText = (TextView) findViewById(R.id.tv_wx_about);
		nameText = (TextView) findViewById(R.id.tv_name);
		copyrightText = (TextView) findViewById(R.id.tv_copyright_about);

		// 设置监听
		updateLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		hotLineLayout.setOnClickListener(this);

		// 初始化版本更新弹框
		updateDialogView = View.inflate(this, R.layout.alert_update, null);
		cancelUpdateButton = (Button) updateDialogView.findViewById(R.id.bt_cancel_update);
		confirmUpdateButton = (Button) updateDialogView.findViewById(R.id.bt_confirm_update);
		updateContentText = (TextView) updateDialogView.findViewById(R.id.tv_content_update);
		updateTitleText = (TextView) updateDialogView.findViewById(R.id.tv_title);

		// 设置监听
		cancelUpdateButton.setOnClickListener(this);
		confirmUpdateButton.setOnClickListener(this);
		// Registers the dialog with BaseAct so response can later open it by passing
		// updateDialogView.getId() to showDialogView.
		addDialogView(updateDialogView);
		setupActivity(true);
		resetState();

		// The reply is handled in response under the "about_info" action.
		requestAboutInfo();
		// 获取版本号
		versionNameText.setText(AppUtils.getVersionName(this));
	}


	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	public void response(ResponseMessage msg) {
		// Every reply hides the loading indicator first, whatever its action or code.
		dismissLoading();
		if ("about_info".equals(msg.action)) {
			// Only code "1" with non-null data updates the fields; otherwise the previous text
			// stays.
			if ("1".equals(msg.code)) {
				AboutInfoBean aboutInfo = (AboutInfoBean) msg.data;
				if (aboutInfo != null) {
					nameText.setText(aboutInfo.getName());
					hotLineText.setText(aboutInfo.getKf_tel());
					weixinText.setText(aboutInfo.getWeixin());
					copyrightText.setText(aboutInfo.getDesc());
				}
			}
		} else if ("version_update".equals(msg.action)) {
			// The update reply is read from the raw JSON in msg.message rather than msg.data; flag
			// 1 means a newer version exists and any other flag is reported as already up to date.
			if (!TextUtils.isEmpty(msg.message)) {
				int res = JsonUtils.getInt(msg.message, "flag");
				if (res == 1) {
					String dataStr = JsonUtils.getString(msg.message, "msg");
					// The literal string "null" is rejected as well as an empty string, so a
					// serialized null in "msg" does not open the dialog.
					if (!TextUtils.isEmpty(dataStr) && !TextUtils.equals(dataStr, "null")) {
						versionUpdate = JsonUtils.fromJson(dataStr, VersionUpdateBean.class);
						progressLayout.setVisibility(View.GONE);
						// Release notes are separated by semicolons and shown one per line, e.g.
						// "Fix A;Fix B" becomes "Fix A\nFix B"; the newline goes after every part
						// except the last, so there is no trailing blank line.
						String[] updateMsgs = versionUpdate.getMessage().split(";");
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < updateMsgs.length; i++) {
							String temp = updateMsgs[i];
							sb.append(temp);
							if (i < updateMsgs.length - 1) {
								sb.append("\n");
							}
						}
						updateContentText.setText(sb.toString());
						updateTitleText.setText("发现新版本（V" + versionUpdate.getVersionName() + "）");
						instance.showDialogView(updateDialogView.getId());
					}
				} else {
					progressLayout.setVisibility(View.GONE);
					showToast("您当前使用已是最新版本", true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_back_about:
			finish();
			break;
		case R.id.ll_hot_line:
			// Dashes are removed from the displayed number before dialing, e.g. "12-34-56" becomes
			// tel:123456; ACTION_DIAL opens the dialer without placing the call.
			String hotLinStr = hotLineText.getText().toString().trim();
			if (!TextUtils.isEmpty(hotLinStr)) {
				Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotLinStr.replaceAll("-", "")));
				startActivity(callPhone);
			}
			break;
		case R.id.ll_wx_about:
			// Copies the displayed weixin text to the clipboard only when it is non-empty.
			if (!TextUtils.isEmpty(weixinText.getText())) {
				AppUtils.copyToClipboard(weixinText.getText().toString(), this);
			}
			break;
		case R.id.bt_update_about:
			// The progress overlay stays visible until response hides it for either outcome of the
			// check.
			progressLayout.setVisibility(View.VISIBLE);
			requestVersionUpdate();
			break;
		case R.id.bt_cancel_update:
			dismissDialogView();
			break;
		case R.id.bt_confirm_update:
			// An empty URL makes the tap do nothing and leaves the dialog open; otherwise
			// ACTION_VIEW hands the URL to whichever app handles it.
			String updateUrl = versionUpdate.getUrl();
			if (TextUtils.isEmpty(updateUrl)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取关于信息
	 */
	private void requestAboutInfo() {
		// The same string is used as the request tag and as the action that response matches on.
		requestTags.add("about_info");
		AboutApi.fetchAboutUs(null, "about_info");
	}

	/**
	 * 版本更新
	 */
	public void requestVersionUpdate() {
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the parameters in insertion order; the version code is turned into a
		// string by concatenation.
		paramMap.put("versionCode", AppUtils.getVersionCode(this) + "");
		paramMap.put("system", "Android");
		paramMap.put("packagepr", this.getPackageName());
		paramMap.put("versionName", AppUtils.getVersionName(this));

		requestTags.add("version_update");
		VersionApi.checkUpdate(paramMap, "version_update");

	}
}
