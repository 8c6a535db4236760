/*
 * Final step of password recovery: the screen takes an auth code from its launching Intent, lets
 * the user type a new password, checks it locally and sends the session token, code and password
 * through FindPasswordApi under the tag "set_new_passwd". The reply arrives in response(), which
 * opens SecussecAct and closes this screen when the code is "1". Any other code shows the server
 * message in messageView. The back button and the hardware back key both just finish the screen.
 */
package com.zalderel.hcz.activity;

import app.api.FindPasswordApi;

import app.common.AppUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Map;

public class SetNewPawAct extends BaseAct implements View.OnClickListener {

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_paw_activity);
		setupActivity(false);

		backButton = (ImageButton) this
				.findViewById(R.id.ib_find_send_phone_set_back);
		passwordInput = (EditText) this.findViewById(R.id.et_set_new_paw);

		messageView = (TextView) this
				.findViewById(R.id.tv_find_phone_set_new_msg);

		submitButton = (Button) this.findViewById(R.id.bt_find_set_over);
		// Callers must put the code under EXTRA_AUTH_CODE; it is later sent unchanged as the
		// "code" parameter.
		authCode = getIntent().getStringExtra(EXTRA_AUTH_CODE);

		// Without an auth code the password cannot be reset
		if (TextUtils.isEmpty(authCode)) {
			this.finish();
		}

		backButton.setOnClickListener(this);

		submitButton.setOnClickListener(this);

	}

	private ImageButton backButton;
	private EditText passwordInput;
	private TextView messageView;
	private Button submitButton;
	public static final String EXTRA_AUTH_CODE = "auth_code";
	private String authCode;
	private String password;

	@Override
	public void response(ResponseMessage msg) {

		// Loading is dismissed for every response, whatever its action, to close the indicator
		// that submitNewPassword() showed.
		this.dismissLoading();

		if ("set_new_passwd".equals(msg.action)) {
			// Only the string "1" counts as success; any other code, including null, keeps the
			// user here with the server's message.
			if ("1".equals(msg.code)) {

				Intent i = new Intent(this, SecussecAct.class);
				startActivity(i);
				finish();
			} else {
				messageView.setText(msg.message);
			}
		}

	}

	@Override
	public void onClick(View v) {
	NBSEventTrace.onClickEvent(v);
	        switch (v.getId()) {
		case R.id.ib_find_send_phone_set_back: {
			finish();
			break;
		}

		case R.id.bt_find_set_over: {
			// The input is trimmed, so a value of only spaces becomes empty and validatePassword()
			// rejects it.
			password = passwordInput.getText().toString().trim();

			if (validatePassword()) {

				submitNewPassword();

			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Reads the password field, so onClick must assign it first. The old message is cleared, then
	 * emptiness is checked before AppUtils.isValidPassword so each failure shows its own text.
	 * Returns true only when both checks pass.
	 */
	private boolean validatePassword() {
		boolean isValid = false;
		messageView.setText("");
		if (TextUtils.isEmpty(password)) {
			messageView.setText("密码不能为空");
		} else if (!AppUtils.isValidPassword(password)) {
			messageView.setText(R.string.input_paw_check);
		} else {
			isValid = true;

		}
		return isValid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 添加击键监听
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so back behaves the same as the on-screen back
			// button.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交忘记的新密码，设置密码
	 */
	private void submitNewPassword() {
		showLoading();

		Map<String, String> params = new HashMap<String, String>();
		// The "name" parameter carries the session token from UserSession, not anything typed on
		// this screen.
		params.put("name", UserSession.getInstance().token);
		params.put("code", authCode);
		params.put("login_password", password);
		// The tag is added before the call and matches the action string that response() checks.
		requestTags.add("set_new_passwd");
		FindPasswordApi.loadFindPassword(params,
				"set_new_passwd");
	}

}
