/*
 * Read-only detail of one order: the numbers and status, the receiver, the payment method, the
 * money breakdown, the quantity, the invoice choice and the goods. All amounts are strings as
 * sent, so callers parse them before doing any arithmetic.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class OrdersDetailBean implements Serializable {

	private static final long serialVersionUID = -2572024171614735723L;

	private String order_id; // 订单号

	/**
	 * 支付用的订单号
	 */
	private String order_rel;

	private String status; // 订单状态

	private String is_comments; // 是否已评论   "0"未评论

	private String ship_name; // 收货人

	private String ship_addr; // 收货地址

	private String ship_mobile; // 收货人电话

	private String paymentTohanzi; // 支付方式

	private String cost_item; // 商品金额

	private String pmt_order; // 优惠金额

	private String cost_freight; // 运费

	/**
	 * Arrives already computed and is not derived here from the item, discount and freight amounts
	 * above.
	 */
	private String total_amount; // 应付金额

	private String quantity; // 商品数量

	private String is_tax; // 是否要发票   "true"/"false"

	private String tax_type; // 发票类型   personal/company

	private String tax_company; // 发票抬头

	private List<OrdersGoodsBean> goodsList; // 订单商品

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_rel() {
		return order_rel;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_comments() {
		return is_comments;
	}

	public String getShip_name() {
		return ship_name;
	}

	public String getShip_addr() {
		return ship_addr;
	}

	public String getShip_mobile() {
		return ship_mobile;
	}

	public String getPaymentTohanzi() {
		return paymentTohanzi;
	}

	public String getCost_item() {
		return cost_item;
	}

	public String getPmt_order() {
		return pmt_order;
	}

	public String getCost_freight() {
		return cost_freight;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getIs_tax() {
		return is_tax;
	}

	public String getTax_type() {
		return tax_type;
	}

	public String getTax_company() {
		return tax_company;
	}

	/**
	 * Returns the stored list itself, so edits by a caller change this bean.
	 */
	public List<OrdersGoodsBean> getGoodsList() {
		return goodsList;
	}
}
