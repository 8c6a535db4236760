/*
 * Registers a new account from a phone number, a password and an SMS code. Each click re-reads all
 * three fields and then either requests a code or, after local validation, submits the
 * registration; both replies come back through response(), keyed on the action tag. A successful
 * registration stores the returned user in UserSession, saves it, closes any open LoginAct and
 * finishes. A successful code request starts a 60-second countdown on the code button, which stays
 * disabled until the countdown ends or the request fails.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;
import app.api.RegisterApi;

import app.common.AppUtils;
import app.common.LogUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.UserInfoBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;

/**
 * 注册页面
 */
public class RegisterAct extends BaseAct implements OnClickListener {

    private EditText etPhone; // 用户手机号码
    private EditText etPassword; // 用户设置密码
    private EditText etAuthCode; // 验证码
    private ImageButton btnCleanPassword;
    private ImageButton btnBack;
    private Button btnGetAuthCode;
    private Button btnRegister;
    private TextView tvJumpLogin;
    private String phone;
    private String password;
    private String authCode;
    /**
     * Sent as checkCodeType with every SMS code request.
     */
    public static String checkCodeType = "1";
    private SmsReceiver smsReceiver;
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    // 返回提示
    public static String KEY_FLAG = "flag"; // 标志位
    public static String KEY_ERROR = "error"; // 错误信息
    public static String KEY_MSG = "msg"; // 成功信息
    private ProgressBar progressBar;
    private TextView tvMessage;

    @SuppressLint("UseSparseArrays") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        etPhone = (EditText) findViewById(R.id.et_username_register);
        etPassword = (EditText) findViewById(R.id.et_psw_register);
        etAuthCode = (EditText) findViewById(R.id.et_input_code);
        btnCleanPassword = (ImageButton) findViewById(R.id.iv_clean_pas_register);
        btnBack = (ImageButton) findViewById(R.id.ib_back_register);
        btnGetAuthCode = (Button) findViewById(R.id.btn_get_auth_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        progressBar = (ProgressBar) findViewById(R.id.pb_regist);
        tvJumpLogin = (TextView) findViewById(R.id.tv_jump_login);
        tvMessage = (TextView) findViewById(R.id.tv_regist_megs);

        // 为TextView添加下划线
        tvJumpLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnCleanPassword.setOnClickListener(this);
        btnGetAuthCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvJumpLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Registration must be reachable without a login, unlike pages that call
        // setLoginRequired(true).
        setLoginRequired(false);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void response(ResponseMessage msg) {
        // Progress and loading are cleared for every reply. Any code other than "1" puts the
        // server's message in tvMessage before the action branches run.
        progressBar.setVisibility(View.GONE);
        dismissLoading();
        if (!"1".equals(msg.code)) tvMessage.setText(msg.message);

        if ("register".equals(msg.action)) {
            if ("1".equals(msg.code)) {
                // Reads the returned user straight from msg.data and relies on the server having
                // filled it for a successful registration.
                final UserInfoBean info = (UserInfoBean) msg.data;
                // The session is filled before saveUserInfo() so the new user is what gets
                // stored.
                UserSession.getInstance().userInfo = info;
                UserSession.getInstance().loggedIn = true;
                saveUserInfo();

                // Any LoginAct still open is finished so that leaving this page doesn't return to
                // the login screen.
                if (MyApplication.findActivity(LoginAct.class.getName()) != null) {
                    MyApplication.findActivity(LoginAct.class.getName()).finish();
                }
                LogUtils.info("RegisterAct", msg.code);
                showToast("\u6ce8\u518c\u6210\u529f", true);
                finish();
            } else {
                tvMessage.setText(msg.message);
            }
        }

        if ("get_auth_code".equals(msg.action)) {
            if ("1".equals(msg.code)) {
                startCountDown();
                showToast("\u6210\u529f\u53d1\u9001\u9a8c\u8bc1\u7801\u5230\u624b\u673a", false);
            } else {
                // The button was disabled on click, so a failed request must re-enable it or the
                // user could not ask for another code.
                btnGetAuthCode.setEnabled(true);
            }
        }
    }

    /**
     * 点击空白区域关闭所有键盘
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    @Override public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        int id = v.getId();
        // All three fields are read on every click, including back and clear, so the validators
        // always see current text.
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        authCode = etAuthCode.getText().toString().trim();

        switch (id) {
        case R.id.ib_back_register:
            finish();
            break;
        case R.id.iv_clean_pas_register:
            etPassword.setText("");
            break;
        case R.id.btn_get_auth_code: // 获取验证码按钮
            if (validatePhone()) {
                // Disabled before sending so repeated taps don't send several codes; response() or
                // the countdown turns it back on.
                btnGetAuthCode.setEnabled(false);
                requestAuthCode();
            }
            break;
        case R.id.btn_register:
            if (validateForm()) { // 注册
                submitRegister();
            }
            break;
        case R.id.tv_jump_login:
            // Any existing LoginAct is finished before a new one starts, so only one login screen
            // remains.
            if (MyApplication.findActivity(LoginAct.class.getName()) != null) {
                MyApplication.findActivity(LoginAct.class.getName()).finish();
            }
            startActivity(new Intent(this, LoginAct.class));
            break;
        default:
            break;
        }
    }

    /**
     * 验证码倒计时
     */
    public void startCountDown() {
        /* 第一个参数：总时间、第二个参数：每隔多少时间执行 */
        new CountDownTimer(60000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                btnGetAuthCode.setText((millisUntilFinished / 1000) + "\u79d2");
            }

            @Override public void onFinish() {
                btnGetAuthCode.setEnabled(true);
                btnGetAuthCode.setText("\u91cd\u65b0\u53d1\u9001");
            }
        }.start();
    }

    // 注册
    private void submitRegister() {
        showLoading();
        progressBar.setVisibility(View.VISIBLE);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The phone number is sent under the "name" key, next to the password and the SMS code.
        params.put("name", phone);
        params.put("login_password", password);
        params.put("code", authCode);
        requestTags.add("register");
        RegisterApi.regist(params, "register");
    }

    // 请求验证码
    private void requestAuthCode() {
        progressBar.setVisibility(View.VISIBLE);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", phone);
        params.put("checkCodeType", checkCodeType);
        requestTags.add("get_auth_code");
        // Registers this activity as AddressApi's callback before sending, so the reply can reach
        // response().
        AddressApi.setCallback(this);
        AddressApi.sendSms(params, "get_auth_code");
    }

    /**
     * 验证手机号码有效性
     */
    public boolean validatePhone() {
        // Clears any earlier message first. The only checks are emptiness and an exact length of
        // 11, so 11 characters of any kind pass.
        tvMessage.setText("");
        if (TextUtils.isEmpty(phone)) {
            tvMessage.setText(getString(R.string.register_input_phone));
        } else if (phone.length() != 11) {
            tvMessage.setText(getString(R.string.confirm_phone_email));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 验证表单有效性
     */
    public boolean validateForm() {
        // Validation runs phone, empty password, password rule and empty code in that order, and
        // the first failure's message stays in tvMessage.
        tvMessage.setText("");
        if (validatePhone()) {
            if (TextUtils.isEmpty(password)) {
                tvMessage.setText(getString(R.string.login_input_password));
            } else {
                if (!AppUtils.isValidPassword(password)) {
                    tvMessage.setText(getString(R.string.input_paw_check));
                } else if (TextUtils.isEmpty(authCode)) {
                    tvMessage.setText(getString(R.string.register_input_code));
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 验证是否不是手机号码
     */
    public static boolean isInvalidPhoneNumber(String phoneNumber) {
        // The pattern needs 1, then 3, 5 or 8, then nine digits, eleven in all. For example,
        // 13800000000 returns false, while 12800000000 returns true.
        String regex = "[1][358]\\d{9}";
        if (phoneNumber.matches(regex)) {
            return false;
        }
        return true;
    }
}
