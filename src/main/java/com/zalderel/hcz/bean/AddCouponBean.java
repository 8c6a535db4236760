/*
 * Read-only reply to a coupon-binding request. It holds a result code, compared as text, and a
 * message explaining that code.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 绑定优惠券的结果。
 *
 * code "1" means the coupon was bound and can be used for the order, "24" that it was
 * bound but cannot be used for the current goods; any other code means it was not bound and des
 * says why.
 */
public class AddCouponBean implements Serializable {

	private static final long serialVersionUID = -7459671235719589202L;

	private String code; // 绑定结果码

	private String des; // 结果说明

	public String getCode() {
		return code;
	}

	public String getDes() {
		return des;
	}
}
