/*
 * First step of password recovery: the user types a phone number or an email, which is checked
 * locally and then sent to the server's username check. onClick sets isPhoneMode before the
 * request. On success, response reads it to open SendPhoneAct or SendEmailAct with the account,
 * stores the account in the session token and closes this screen. A failed check shows the
 * server's message in msgView.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;

import app.common.AppUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 找回密码的activity
 */
public class FindPawAct extends BaseAct implements View.OnClickListener {

    private EditText accountEdit;// 账户输入的内容

    private TextView msgView;// 提示文本信息

    private Button nextButton;// 下一步操作按钮

    private ImageButton backButton;

    private String account;

    /**
     * Set in onClick before the request is sent; response relies on it to choose the next screen.
     */
    private boolean isPhoneMode;// 是否为手机号找回，否则为邮箱找回

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findback_paw_activity);

        accountEdit = (EditText) findViewById(R.id.et_input_ephone_email);
        msgView = (TextView) findViewById(R.id.tv_find_msg);
        nextButton = (Button) findViewById(R.id.bt_find_next);
        backButton = (ImageButton) findViewById(R.id.ib_find_back);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        setupActivity(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void response(ResponseMessage msg) {
        dismissLoading();
        if ("check_username".equals(msg.action))
        {
            if ("1".equals(msg.code))
            {
                Intent intent;
                if (isPhoneMode)
                {
                    intent = new Intent(this, SendPhoneAct.class);
                    intent.putExtra("phone", account);
                } else
                {
                    intent = new Intent(this, SendEmailAct.class);
                    intent.putExtra("email", account);
                }
                startActivity(intent);
                // The typed account is kept in the session's token field before this screen
                // closes.
                UserSession.getInstance().token = account;
                finish();
            } else
            {// 用户名校验失败时显示提示
                msgView.setText(msg.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Read on every click, so the checks and the request always use the current text.
        account = accountEdit.getText().toString().trim();
        switch (v.getId())
        {
            case R.id.ib_find_back:
                finish();
                break;
            case R.id.bt_find_next:
                if (checkNotEmpty())
                {// 验证输入框是否为空
                    // Phone format is tried first, and email format only if that fails. Because
                    // the email check rewrites msgView, only its hint remains when both checks
                    // fail.
                    if (checkPhoneFormat())
                    {// 验证手机号的正确性，输入正确进行下一步
                        isPhoneMode = true;
                        checkAccount();// 检查用户名
                    } else if (checkEmailFormat())
                    {// 邮箱的正确性
                        isPhoneMode = false;
                        checkAccount();// 检查用户名
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the account as name, whether it is a phone number or an email.
     */
    private void checkAccount() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", account);
        requestTags.add("check_username");
        AddressApi.checkMobile(params, "check_username");
    }

    /**
     * 验证手机号或者是邮箱非空
     */
    private boolean checkNotEmpty() {
        boolean result = true;
        msgView.setText("");
        if (TextUtils.isEmpty(account))
        {
            result = false;
            msgView.setText(getString(R.string.login_point_phone_email));
        }
        return result;
    }

    /**
     * 验证email帐号的格式
     */
    private boolean checkEmailFormat() {
        boolean result = true;
        msgView.setText("");
        if (!AppUtils.isValidEmail(account))
        {
            result = false;
            msgView.setText(getString(R.string.login_point_phone_email));
        }
        return result;
    }

    /**
     * 验证手机帐号的格式是否正确
     */
    private boolean checkPhoneFormat() {
        // An account counts as a phone number only if it parses as a number and has exactly 11
        // characters. For example, "13800000000" passes; "1380000000" sets the hint and fails;
        // "abc" throws and fails without setting a hint.
        boolean result = false;
        msgView.setText("");
        try
        {
            Double.parseDouble(account);
            if (this.account.length() != 11)
            {
                msgView.setText(getString(R.string.login_point_phone_email));
                result = false;
            } else
                result = true;
        } catch (Exception e)
        {
            result = false;
        }
        return result;
    }

}
