package com.zalderel.hcz.activity;

/**
 * 短信验证码接收器。注册页和手机找回密码页只声明了这个类型的字段（smsReceiver），没有使用它。
 */
public class SmsReceiver {
}
