/*
 * Read-only payment data returned after an order is placed. Next to the order number and the
 * amount to pay, it holds one field for each payment channel: sign, tn, or the two bill-pay page
 * addresses.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 提交订单后的支付信息
 */
public class OrderPayBean implements Serializable {

	private static final long serialVersionUID = 7893788405184598860L;

	private String order_id; // 订单号

	private String total_amount; // 支付金额

	private String sign; // 支付宝订单信息

	private String tn; // 银联交易流水号

	private String billPayUrl; // 快钱支付页面地址

	/**
	 * 快钱支付成功页面地址. A page whose URL starts with it means the order is paid.
	 */
	private String paySuccessUrl;

	public String getOrder_id() {
		return order_id;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public String getSign() {
		return sign;
	}

	public String getTn() {
		return tn;
	}

	public String getBillPayUrl() {
		return billPayUrl;
	}

	public String getPaySuccessUrl() {
		return paySuccessUrl;
	}
}
