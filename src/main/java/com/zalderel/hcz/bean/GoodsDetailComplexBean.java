/*
 * Read-only entry for one selectable variant of a product. isdef and ywhflag hold the text "true"
 * or "false", so they are compared as strings.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 商品的可选规格
 */
public class GoodsDetailComplexBean implements Serializable {

	private static final long serialVersionUID = 4263862597268821456L;

	private String product_id; // 规格对应的商品id

	private String image_url; // 规格图片

	private String isdef; // 是否当前规格   "true"/"false"

	private String ywhflag; // 是否有货   "true"/"false"

	public String getProduct_id() {
		return product_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getIsdef() {
		return isdef;
	}

	public String getYwhflag() {
		return ywhflag;
	}
}
