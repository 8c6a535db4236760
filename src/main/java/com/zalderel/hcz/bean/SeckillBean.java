/*
 * Read-only flash-sale item: the sale and market prices, the discount, the picture, the per-person
 * purchase limit and a stock flag, all held as strings.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 秒杀商品
 */
public class SeckillBean implements Serializable {

	private static final long serialVersionUID = 8606986518227412831L;

	private String product_id; // 商品id

	private String goods_name; // 商品名称

	private String price; // 秒杀价

	private String mktprice; // 市场价

	private String discount_rate; // 折扣

	private String app_special_pic; // 商品图片

	private String limitbuy_sg_quantity; // 每人限购数量

	private String ywhflag; // 是否有货   "true"/"false"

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

	public String getDiscount_rate() {
		return discount_rate;
	}

	public String getApp_special_pic() {
		return app_special_pic;
	}

	public String getLimitbuy_sg_quantity() {
		return limitbuy_sg_quantity;
	}

	/**
	 * Holds "true" or "false" as text. Check with "true".equals(...), which also treats null as
	 * out of stock.
	 */
	public String getYwhflag() {
		return ywhflag;
	}
}
