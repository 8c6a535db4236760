/*
 * Shows the phone number from the intent split for display, takes the code the user types and
 * hands it to SetNewPawAct. The resend button starts disabled with a 60-second countdown. Pressing
 * resend disables it and sends the number through AddressApi.checkMobile; response restarts the
 * countdown on code "1" and re-enables the button otherwise. The static instance field lets
 * SecussecAct close this screen later. After layout, the code field takes focus and the keyboard
 * is shown a moment later.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Map;

public class SendPhoneAct extends BaseAct implements View.OnClickListener {
    public static String CURRENT_STEP = "1";
    public static final String KEY_PHONE = "phone";
    private ImageButton backButton;//返回
    private String phone, phonePrefix, phoneMiddle, phoneSuffix;//用于存放分割后的电话号码
    private TextView sentHintView;//使用向用户手机发送验证码的描述
    private String  authCode;//验证码
    private EditText authCodeEdit;//验证码编辑框
    private Button resendButton;//重新发送验证码 获取验证码
    private TextView messageView;//错误提示信息
    private Button nextButton;//下一步
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private SmsReceiver smsReceiver;
    private CountDownTimer countDownTimer;

    /**
     * Set to the most recently created instance in onCreate; SecussecAct finishes it from there.
     */
    public static Activity instance;


    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_phone_activity);
        setupActivity(false);
        instance = this;
        backButton = (ImageButton) this.findViewById(R.id.ib_find_send_phone_back);
        sentHintView = (TextView) this.findViewById(R.id.tv_phone_send_secusses);
        authCodeEdit = (EditText) this.findViewById(R.id.et_input_find_code);//验证码
        resendButton = (Button) this.findViewById(R.id.btn_get_auth_find_phone_code);//重新发送
        messageView = (TextView) this.findViewById(R.id.tv_find_phone_msg);//错误提示信息
        nextButton = (Button) this.findViewById(R.id.bt_find_intput_code_next);//下一步

        backButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Must be at least 11 characters long; a null or shorter value makes the substring calls
        // below throw.
        phone = getIntent().getStringExtra(KEY_PHONE);

        /*将号码分段，以便格式化显示*/
        phonePrefix = phone.substring(0, 3);
        phoneMiddle = phone.substring(3, 7);
        phoneSuffix = phone.substring(7, 11);

        sentHintView.setText("已经向您手机" + phonePrefix + "-" + phoneMiddle + "-" + phoneSuffix + "发送了验证码,请输入手机收到的验证码");

        // Only the countdown's onFinish or a failed resend reply enables it again.
        resendButton.setEnabled(false);//界面初始化 验证码后的时间不可用
        startCountdown();//调用验证码重新发送事件

        showKeyboard();//加载完毕后 虚拟键盘的加载事件
    }

    public void showKeyboard() {
        // Both focus flags are set so that requestFocus also works in touch mode.
        authCodeEdit.setFocusable(true);
        authCodeEdit.setFocusableInTouchMode(true);
        authCodeEdit.requestFocus();
        // Shows the keyboard about one second after focusing the field, on the main thread.
        authCodeEdit.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) authCodeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(authCodeEdit, 0);
            }
        },998);
    }

    @Override
    public void response(ResponseMessage msg) {
        dismissLoading();
        if ("check_username".equals(msg.action)) {
            // On success the countdown starts. On failure resending is re-enabled at once.
            if ("1".equals(msg.code)) {
                startCountdown();
            } else {
                resendButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.ib_find_send_phone_back://返回按钮
                finish();
                break;
            case R.id.btn_get_auth_find_phone_code://重新获取验证码——计时器开始执行
                // Disabled before the request so repeated taps cannot send again. The countdown
                // starts only after the reply reports success.
                resendButton.setEnabled(false);
                checkUsername();
                break;
            case R.id.bt_find_intput_code_next://下一步
                next(v);
                break;
        }

    }
    private void checkUsername() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", phone);
        requestTags.add("check_username");
        AddressApi.checkMobile(params, "check_username");
    }

    /**
     * 下一步事件：判断是否填入了验证码
     */
    public void next(View v) {
        // Trimmed, so a code made only of spaces counts as empty and is rejected.
        authCode = authCodeEdit.getText().toString().trim();
        // validateCode checks only that text is present. The code is then passed on under the key
        // "auth_code".
        if (validateCode()) {
            Intent intent = new Intent(this, SetNewPawAct.class);
            intent.putExtra("auth_code", authCode);
            startActivity(intent);
        }
    }

    /**
     * 验证码重新获取时间
     */
    public void startCountdown() {//计时器
        // Runs for 60,000 ms with a tick every 1,000 ms. For example, 45,300 ms left shows "45秒".
        // A resend replaces the running countdown instead of running a second one beside it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            //总毫秒数 ,每隔1000毫秒调用一次onTick
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText(millisUntilFinished / 1000 + "秒");
                resendButton.setTextSize(15);
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText("重新发送");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer updates the button after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 验证：是否填入了验证码
     */
    public boolean validateCode() {
        // Clears any earlier message first, so a passing retry leaves no stale error text.
        messageView.setText("");
        if (TextUtils.isEmpty(authCode)) {
            messageView.setText("请输入验证码");
            return false;
        }
        return true;
    }

}
