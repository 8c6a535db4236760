/*
 * Read-only record of one coupon. It holds the code, name, face value, rule, scope and validity
 * window, plus the result of an attempt to use the coupon. All values stay text as sent; the times
 * are not parsed here.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponBean implements Serializable {

	private static final long serialVersionUID = -7973436077787560320L;

	private String memc_code; // 优惠券号

	private String cpns_name; // 优惠券名称

	private String cpns_price; // 面额

	private String cpns_use_rule; // 使用条件

	private String cpns_use_desc; // 使用范围

	private String from_time; // 开始时间

	private String to_time; // 结束时间

	/**
	 * 使用结果   "2"、"23"、"0" mean the coupon was refused; use_falg_desc says why.
	 */
	private String use_flag;

	private String use_falg_desc; // 使用结果说明

	/**
	 * True when the coupon is applied to the order; false when the server leaves it out.
	 */
	private boolean use;

	public String getMemc_code() {
		return memc_code;
	}

	public String getCpns_name() {
		return cpns_name;
	}

	public String getCpns_price() {
		return cpns_price;
	}

	public String getCpns_use_rule() {
		return cpns_use_rule;
	}

	public String getCpns_use_desc() {
		return cpns_use_desc;
	}

	public String getFrom_time() {
		return from_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public String getUse_flag() {
		return use_flag;
	}

	public String getUse_falg_desc() {
		return use_falg_desc;
	}

	/**
	 * A boolean that is never written reads false, the Java default.
	 */
	public boolean isUse() {
		return use;
	}
}
