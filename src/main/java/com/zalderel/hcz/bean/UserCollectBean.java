/*
 * Read-only favourite product: id, name, price, market price, discount and small image, all as
 * strings.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 收藏的商品
 */
public class UserCollectBean implements Serializable {

	private static final long serialVersionUID = 7281574073434817715L;

	private String product_id; // 商品id

	private String goods_name; // 商品名称

	private String goods_price; // 价格

	private String mktprice; // 市场价

	/**
	 * 折扣; a value starting with "10" means no discount.
	 */
	private String discount;

	private String s_url; // 商品图片

	public String getProduct_id() {
		return product_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getMktprice() {
		return mktprice;
	}

	/**
	 * Check with startsWith("10"): "10" and "10.0" both mean full price, while "9.5" means
	 * discounted.
	 */
	public String getDiscount() {
		return discount;
	}

	public String getS_url() {
		return s_url;
	}
}
