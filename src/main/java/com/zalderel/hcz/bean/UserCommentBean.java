/*
 * Read-only goods row from an order in the review list. It carries both the order id and the
 * product id, plus is_comments telling whether this row has been reviewed.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 订单中待评论或已评论的商品
 */
public class UserCommentBean implements Serializable {

	private static final long serialVersionUID = 5207602715383977941L;

	private String order_id; // 订单号

	private String product_id; // 商品id

	private String goods_id;

	private String name; // 商品名称

	private String url; // 商品图片

	private String is_comments; // 是否已评论

	public String getOrder_id() {
		return order_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getIs_comments() {
		return is_comments;
	}
}
