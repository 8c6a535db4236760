/*
 * Coupon offered when placing an order. Everything comes from the server except isSelect, which
 * has a setter so the picker can switch it between the texts "true" and "false".
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 下单时可选的优惠券
 */
public class UseCouponBean implements Serializable {

	private static final long serialVersionUID = 8438801622418779417L;

	private String memc_code; // 优惠券号

	private String cpns_name; // 优惠券名称

	/**
	 * 面额, a whole number.
	 */
	private String cpns_price;

	private String cpns_type; // 类型   1代金券   2满减券

	private String cpns_use_rule; // 使用条件

	private String cpns_use_desc; // 使用范围

	private String des; // 说明

	private String from_time; // 开始时间

	private String to_time; // 结束时间

	/**
	 * 是否选中   "true"/"false"
	 */
	private String isSelect;

	public String getMemc_code() {
		return memc_code;
	}

	public String getCpns_name() {
		return cpns_name;
	}

	/**
	 * A whole number as text, so Integer.parseInt works; for example, "20" gives 20, while a
	 * decimal such as "20.5" would throw.
	 */
	public String getCpns_price() {
		return cpns_price;
	}

	public String getCpns_type() {
		return cpns_type;
	}

	public String getCpns_use_rule() {
		return cpns_use_rule;
	}

	public String getCpns_use_desc() {
		return cpns_use_desc;
	}

	public String getDes() {
		return des;
	}

	public String getFrom_time() {
		return from_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}
