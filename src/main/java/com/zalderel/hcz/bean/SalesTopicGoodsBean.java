/*
 * Read-only goods card for topic, brand and special lists: id, name, price, market price, discount
 * and picture, all strings as sent.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 专题、品牌、特卖列表中的商品
 */
public class SalesTopicGoodsBean implements Serializable {

	private static final long serialVersionUID = -278890086618821674L;

	private String product_id; // 商品id

	private String goods_name; // 商品名称

	private String price; // 价格

	private String mktprice; // 市场价

	/**
	 * 折扣, e.g. "8.5"; a value starting with "10" means no discount.
	 */
	private String discount_rate;

	private String app_special_pic; // 商品图片

	public String getProduct_id() {
		return product_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getPrice() {
		return price;
	}

	public String getMktprice() {
		return mktprice;
	}

	/**
	 * A startsWith("10") test treats "10" and "10.0" alike as no discount; for example, "8.5"
	 * fails the test and counts as discounted.
	 */
	public String getDiscount_rate() {
		return discount_rate;
	}

	public String getApp_special_pic() {
		return app_special_pic;
	}
}
