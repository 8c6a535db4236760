/*
 * Screen shown after the phone-code step. On creation it closes the code-entry activity through
 * SendPhoneAct.instance, so going back skips that step. The back button, the log-in button and the
 * hardware back key all just finish this screen, and API replies are ignored.
 */
package com.zalderel.hcz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SecussecAct extends BaseAct implements View.OnClickListener {
	private ImageButton backButton;//返回
	private Button loginButton;//立即登录

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_over_activity);
		backButton = (ImageButton)this.findViewById(R.id.ib_find_send_phone_set_secu_back);
		loginButton = (Button)this.findViewById(R.id.bt_find_login_now);

		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// The static field is null if no SendPhoneAct has been created in this process. Otherwise
		// the code-entry screen is closed even though it is no longer in front.
		if (SendPhoneAct.instance != null) {
			SendPhoneAct.instance.finish();
		}
	}

	@Override
	public void response(ResponseMessage msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true after finishing so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_find_send_phone_set_secu_back:
			finish();
			break;
		case R.id.bt_find_login_now:
			finish();//返回上一个页面
			break;
		default:
			break;
		}
	}
}
