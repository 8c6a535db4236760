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

/**
 * Tells the user a reset link was sent to their email. Resending is locked for 60 seconds after
 * opening and after each resend.
 */
public class SendEmailAct extends BaseAct implements View.OnClickListener {
	public static final String KEY_EMAIL = "email";
	private ImageButton b_send_email_back;//返回按钮
	private Button b_send_again;//再次发送按钮
	private TextView t_skip;//跳过
	private TextView t_sentHint;//已发送找回密码链接的提示
	private String email;
	private CountDownTimer countDownTimer;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_email_activity);
		t_skip = (TextView) findViewById(R.id.tv_find_secuss_jump);
		t_sentHint = (TextView)findViewById(R.id.tv_email_send_secusses);
		b_send_email_back = (ImageButton) findViewById(R.id.ib_find_send_email_back);
		b_send_again = (Button) findViewById(R.id.bt_find_send_again);//控制倒计时
		t_skip.setOnClickListener(this);
		b_send_email_back.setOnClickListener(this);
		b_send_again.setOnClickListener(this);
		email = getIntent().getStringExtra(KEY_EMAIL);
		// finish() does not leave onCreate. The lines below still run, so the hint and countdown
		// are set up even without an email.
		if (TextUtils.isEmpty(email)) {
			finish();
		}
		t_sentHint.setText("已经向您邮箱" + email + "发送了找回密码的链接,请登录到邮箱进行找回密码操作!");
		t_sentHint.setTextSize(15);
		b_send_again.setEnabled(false);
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
			// A failed check re-enables resending at once, even while the countdown is still
			// ticking.
			if (!"1".equals(msg.code)) {
				b_send_again.setEnabled(true);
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
			// Disabled before anything else so repeated taps cannot send again during the
			// countdown.
			b_send_again.setEnabled(false);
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
				b_send_again.setText(millisUntilFinished / 1000 + "秒后可重新发送邮件");
				b_send_again.setTextSize(18);
				b_send_again.setTextColor(getResources().getColor(R.color.c_999999));
				b_send_again.setBackgroundResource(R.drawable.bt_comment_gray);
			}
			@Override
			public void onFinish() {
				b_send_again.setEnabled(true);
				b_send_again.setBackgroundResource(R.drawable.bt_find_email);
				b_send_again.setTextColor(getResources().getColor(R.color.white));
				b_send_again.setText("重新发送邮件");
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
		// The tag is registered before the call so the reply carrying it can be matched.
		requestTags.add("check_username");
		AddressApi.checkMobile(params, "check_username");
	}

}
