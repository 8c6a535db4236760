/*
 * Describes a listed sale item: product id, image, name, discount rate, maintenance type, flag, up
 * and end times and sc_id, all strings stored as given. It also publishes four string code
 * constants. Because codes and fields are strings, compare them with equals, not ==. The class
 * does not check that flag or maintenance_type holds one of these codes.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

public class SalesGoodsBean implements Serializable {
	/**
	 * Public static final String values are compile-time constants that the compiler inlines into
	 * the classes using them, so changing a value means recompiling those callers.
	 */
	public static final String START = "1";

	public static final String NO_START = "2";

	public static final String SECKILL = "3";

	public static final String PHONEVIP = "4";

	private static final long serialVersionUID = 8569037422884505044L;
	
	
	private String product_id;
	private String app_intro_image;
	private String name;
	private String discount_rate;

	private String maintenance_type;// 1=普通 3=秒杀

	private String up_time; // 上架时间

	public String getUp_time() {
		return up_time;
	}

	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}

	/**
	 * 是否为抢购： 1正在抢购 2即将开始 3已结束
	 */
	private String flag;
	/**
	 * 结束时间
	 */
	private String to_time;

	private String sc_id;

	public String getSc_id() {
		return sc_id;
	}

	public void setSc_id(String sc_id) {
		this.sc_id = sc_id;
	}

	public String getApp_intro_image() {
		return app_intro_image;
	}

	public void setApp_intro_image(String app_intro_image) {
		this.app_intro_image = app_intro_image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiscount_rate() {
		return discount_rate;
	}

	public void setDiscount_rate(String discount_rate) {
		this.discount_rate = discount_rate;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMaintenance_type() {
		return maintenance_type;
	}

	public void setMaintenance_type(String maintenance_type) {
		this.maintenance_type = maintenance_type;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}


}
