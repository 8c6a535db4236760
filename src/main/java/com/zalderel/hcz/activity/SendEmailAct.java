/*
 * Tells the user that a link was sent to the email passed in the intent, and keeps the resend
 * button disabled during a 60-second countdown. Pressing resend disables the button, restarts the
 * countdown and sends the address through AddressApi.checkMobile. A reply with a code other than
 * "1" enables the button at once; on success the countdown's onFinish enables it. onDestroy
 * cancels the timer so its callbacks stop touching the views.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Map;

public class SendEmailAct extends BaseAct implements View.OnClickListener {
	public static final String KEY_EMAIL = "email";
	private ImageButton backButton;//返回按钮
	private Button sendAgainButton;//再次发送按钮
	private TextView skipView;//跳过
	private TextView sentHintView;//已发送找回密码链接的提示
	private String email;
	private CountDownTimer countDownTimer;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_email_activity);
		skipView = (TextView) findViewById(R.id.tv_find_secuss_jump);
		sentHintView = (TextView)findViewById(R.id.tv_email_send_secusses);
		backButton = (ImageButton) findViewById(R.id.ib_find_send_email_back);
		sendAgainButton = (Button) findViewById(R.id.bt_find_send_again);//控制倒计时
		skipView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		sendAgainButton.setOnClickListener(this);
		email = getIntent().getStringExtra(KEY_EMAIL);
		// finish only schedules the close; the lines below still run in this call.
		if (TextUtils.isEmpty(email)) {
			finish();
		}
		sentHintView.setText("已经向您邮箱" + email + "发送了找回密码的链接,请登录到邮箱进行找回密码操作!");
		sentHintView.setTextSize(15);
		// Stays disabled until the countdown ends or a resend reply fails.
		sendAgainButton.setEnabled(false);
		startCountdown();
		setupActivity(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("check_username".equals(msg.action)) {
			if (!"1".equals(msg.code)) {
				sendAgainButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_find_send_email_back:
			finish();//返回上一个页面
			break;
		case R.id.bt_find_send_again:
			// Unlike the phone screen, the countdown restarts here before the reply arrives rather
			// than on success.
			sendAgainButton.setEnabled(false);
			startCountdown();
			checkUsername();
			break;
		case R.id.tv_find_secuss_jump:
			finish();
			break;
		}
	}

	public void startCountdown() {//计时器
		// Runs for 60,000 ms with a tick every 1,000 ms. The whole-second division truncates, so
		// 59,400 ms left shows 59.
		// A resend replaces the running countdown instead of running a second one beside it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(60*1000, 1000) {
			//总毫秒数 ,每隔1000毫秒调用一次onTick
			@Override
			public void onTick(long millisUntilFinished) {
				sendAgainButton.setText(millisUntilFinished / 1000 + "秒后可重新发送邮件");
				sendAgainButton.setTextSize(18);
				sendAgainButton.setTextColor(getResources().getColor(R.color.c_999999));
				sendAgainButton.setBackgroundResource(R.drawable.bt_comment_gray);
			}
			@Override
			public void onFinish() {
				sendAgainButton.setEnabled(true);
				sendAgainButton.setBackgroundResource(R.drawable.bt_find_email);
				sendAgainButton.setTextColor(getResources().getColor(R.color.white));
				sendAgainButton.setText("重新发送邮件");
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	private void checkUsername() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", email);
		// Tag recorded with the base class before the request, under the same name that response
		// matches the reply's action against.
		requestTags.add("check_username");
		AddressApi.checkMobile(params, "check_username");
	}

}
