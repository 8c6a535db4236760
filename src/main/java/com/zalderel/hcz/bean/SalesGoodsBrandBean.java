/*
 * Read-only brand entry that pairs a brand id with its display name, both kept as received
 * strings.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 品牌
 */
public class SalesGoodsBrandBean implements Serializable {

	private static final long serialVersionUID = 3953534150356888952L;

	private String brand_id; // 品牌id

	private String brand_name; // 品牌名称

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}
}
