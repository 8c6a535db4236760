/*
 * Read-only profile of the signed-in member: id, nickname, sex code, avatar URL, birthday as three
 * separate text parts, and the login account.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 登录的会员信息
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 8913882674936630941L;

	private String member_id; // 会员id

	private String nick_name; // 昵称

	private String sex; // 性别   1男   0女

	private String imagepath; // 头像地址

	private String b_year; // 生日   年

	private String b_month; // 生日   月

	private String b_day; // 生日   日

	private String name; // 登录账号（手机号或邮箱）

	public String getName() {
		return name;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	/**
	 * Compare with "1" for male and "0" for female; any other value, null included, matches
	 * neither.
	 */
	public String getSex() {
		return sex;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getB_year() {
		return b_year;
	}

	public String getB_month() {
		return b_month;
	}

	public String getB_day() {
		return b_day;
	}
}
