/*
 * Collects an account and a password, rejects either one when empty, and sends them through
 * LoginApi under the tag "login". response then stores the returned user in UserSession, writes it
 * to disk and finishes with RESULT_OK, or shows the server's message and stays on the page.
 */
package com.zalderel.hcz.activity;

import app.api.LoginApi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.UserInfoBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录：手机号（或邮箱）和密码，成功后保存用户并以RESULT_OK返回；可转到注册和找回密码。
 */
public class LoginAct extends BaseAct implements View.OnClickListener {

	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		// false makes the back key ignore the loading layer, so a pending login cannot be
		// dismissed that way.
		setupActivity(false);

		((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_title)).setText("登录");
		accountEdit = (EditText) findViewById(R.id.et_login_account);
		passwordEdit = (EditText) findViewById(R.id.et_login_password);
		((Button) findViewById(R.id.bt_login)).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_find_paw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.bt_login:
				login();
				break;
			case R.id.tv_login_register:
				startActivity(new Intent(this, RegisterAct.class));
				break;
			case R.id.tv_login_find_paw:
				startActivity(new Intent(this, FindPawAct.class));
				break;
		}
	}

	private void login() {
		// The account is trimmed but the password is sent exactly as typed, spaces included.
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showToast(getString(R.string.login_point_phone_email), false);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(getString(R.string.login_input_password), false);
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", account);
		params.put("login_password", password);
		// The loading layer shown here is hidden at the start of response for any action, success
		// or failure.
		showLoading();
		// Recording the tag lets BaseAct.onDestroy cancel the request if the page closes first.
		requestTags.add("login");
		LoginApi.login(params, "login");
	}

	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("login".equals(msg.action)) {
			// Success needs code "1" and a non-null data object, which is cast to UserInfoBean;
			// any other reply shows the message, or "登录失败" when the message is empty.
			if ("1".equals(msg.code) && msg.data != null) {
				UserSession.getInstance().userInfo = (UserInfoBean) msg.data;
				UserSession.getInstance().loggedIn = true;
				// Runs after userInfo is set because saveUserInfo serializes that field.
				saveUserInfo();
				showToast("登录成功", true);
				// A caller that started this page for a result can tell a completed login from a
				// back press.
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(TextUtils.isEmpty(msg.message) ? "登录失败" : msg.message, false);
			}
		}
	}
}
