/*
 * Read-only delivery address for order confirmation. addr is already the full address text, and
 * areaBk_ids keeps the region BK ids apart from it.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 确认订单页的收货地址
 */
public class OrderAddressBean implements Serializable {

	private static final long serialVersionUID = 8941522276725922151L;

	private String addr_id; // 地址id

	private String name; // 收货人

	private String mobile; // 手机号

	private String addr; // 完整地址

	/**
	 * BK ids of the province, city and district, in that order.
	 */
	private ArrayList<String> areaBk_ids;

	public String getAddr_id() {
		return addr_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * Returns the stored list itself, so a caller's changes reach this bean.
	 */
	public ArrayList<String> getAreaBk_ids() {
		return areaBk_ids;
	}
}
