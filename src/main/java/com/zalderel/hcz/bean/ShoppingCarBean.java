/*
 * One cart row, either a product or a prompt, built from the server reply and then changed on the
 * phone. Only quantity, xj and checked have setters. The cart changes quantity and selection
 * locally and stores the recomputed subtotal in xj; every other field stays as received.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 购物车中的一件商品
 *
 * The same bean carries the cart's prompt rows, which use only title and content.
 */
public class ShoppingCarBean implements Serializable {

	private static final long serialVersionUID = -3332801023218371614L;

	private String product_id; // 商品id

	private String goods_id;

	private String biku_id;

	private String name; // 商品名称

	private String price; // 单价

	private String quantity; // 数量

	private String s_url; // 小图

	private String l_url; // 大图

	/**
	 * "1" can be bought; "2" and "3" cannot, and statusDesc says why.
	 */
	private String status;

	private String statusDesc; // 状态说明

	private String area_type; // 商品区域   "2"、"3"显示区域标签

	private String area_app_name; // 区域标签文字

	private String title; // 提示标题

	private String content; // 提示内容

	/**
	 * 小计, worked out on the phone from price and quantity.
	 */
	private String xj;

	/**
	 * Whether the row is selected in the cart. Kept on the phone only; the server does not send it.
	 */
	private boolean checked;

	public String getProduct_id() {
		return product_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getBiku_id() {
		return biku_id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	/**
	 * Does not touch xj; the subtotal must be recomputed and set after each quantity change.
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getS_url() {
		return s_url;
	}

	public String getL_url() {
		return l_url;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getArea_type() {
		return area_type;
	}

	public String getArea_app_name() {
		return area_app_name;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getXj() {
		return xj;
	}

	/**
	 * Stored as text; for example, price "12.50" times quantity "3" gives "37.50".
	 */
	public void setXj(String xj) {
		this.xj = xj;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
