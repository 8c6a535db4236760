/*
 * Read-only goods row inside an order: the product id, name and image URL.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrdersGoodsBean implements Serializable {

	private static final long serialVersionUID = 2009951776492342013L;

	private String product_id; // 商品id

	private String name; // 商品名称

	private String url; // 商品图片

	public String getProduct_id() {
		return product_id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
