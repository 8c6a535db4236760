/*
 * Mutable record of a browsed product from the local store, filled field by field through setters.
 * Any field that is never set stays null.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 浏览足迹中的商品，读自本地数据库
 */
public class UserGoodsBean implements Serializable {

	private static final long serialVersionUID = -9181404862076339930L;

	private String product_id; // 商品id

	private String goodsImage; // 商品图片

	private String goodsName; // 商品名称

	/**
	 * Prices stay text exactly as stored; no formatting or rounding happens here.
	 */
	private String goodsPrice; // 价格

	private String goodsOriginalPrice; // 原价

	private String goodsIscount; // 折扣

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsOriginalPrice() {
		return goodsOriginalPrice;
	}

	public void setGoodsOriginalPrice(String goodsOriginalPrice) {
		this.goodsOriginalPrice = goodsOriginalPrice;
	}

	public String getGoodsIscount() {
		return goodsIscount;
	}

	public void setGoodsIscount(String goodsIscount) {
		this.goodsIscount = goodsIscount;
	}
}
