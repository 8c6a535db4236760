/*
 * Read-only real-name verification data: the name, the identity number and the addresses of the
 * front and back photos of the identity card.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 实名认证信息
 */
public class CreatRealNameBean implements Serializable {

	private static final long serialVersionUID = -6907145164057095462L;

	private String name; // 真实姓名

	private String ident_code; // 身份证号

	private String ident_code_front; // 身份证正面照片地址

	private String ident_code_opposite; // 身份证反面照片地址

	public String getName() {
		return name;
	}

	public String getIdent_code() {
		return ident_code;
	}

	public String getIdent_code_front() {
		return ident_code_front;
	}

	public String getIdent_code_opposite() {
		return ident_code_opposite;
	}
}
