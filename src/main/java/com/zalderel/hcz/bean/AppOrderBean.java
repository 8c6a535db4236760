/*
 * Read-only title and amount of an unpaid order; price stays the string as sent, so callers format
 * or parse it.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 购物车顶部显示的待支付订单
 */
public class AppOrderBean implements Serializable {

	private static final long serialVersionUID = -158092847045414605L;

	private String name; // 订单标题

	private String price; // 订单金额

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
