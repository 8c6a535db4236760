/*
 * Read-only description of one banner: an image, a title and a target. Both target fields are
 * carried, and ptype decides which of them applies.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Banner信息
 */
public class BannerInfoBean implements Serializable {

	private static final long serialVersionUID = 2806351219169253942L;

	/**
	 * "list" opens the goods list of ids, "detail" opens the goods of product_id.
	 */
	private String ptype;

	private String title; // 标题

	private List<String> ids; // 列表类型的商品id

	private String product_id; // 详情类型的商品id

	private String image_url; // banner图片地址

	public String getPtype() {
		return ptype;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getIds() {
		return ids;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getImage_url() {
		return image_url;
	}
}
