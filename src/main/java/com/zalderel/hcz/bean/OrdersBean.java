/*
 * Read-only row of the order list. It holds the order number, a second number for payment and
 * shipping, the time, amount, status text, origin label and goods. Status text is for display,
 * while statusflag and from_sto are codes compared as strings.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表中的一个订单
 */
public class OrdersBean implements Serializable {

	private static final long serialVersionUID = 6890707648131396650L;

	private String order_id; // 订单号

	/**
	 * 支付和物流用的订单号
	 */
	private String order_rel;

	private String createtime; // 下单时间

	private String total_amount; // 订单金额

	private String status; // 订单状态

	/**
	 * "1" means the order waits for payment.
	 */
	private String statusflag;

	private String shipping_to; // 发货地标签

	/**
	 * One of the FromSto values.
	 */
	private String from_sto;

	/**
	 * The list comes back from getGoodsList itself, not as a copy.
	 */
	private List<OrdersGoodsBean> goodsList; // 订单商品

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_rel() {
		return order_rel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusflag() {
		return statusflag;
	}

	public String getShipping_to() {
		return shipping_to;
	}

	public String getFrom_sto() {
		return from_sto;
	}

	public List<OrdersGoodsBean> getGoodsList() {
		return goodsList;
	}

	/**
	 * 订单来源, compared with from_sto: ONE has no label, TWO and THREE are shown with their own
	 * label colour, like the cart's area types "2" and "3".
	 */
	public enum FromSto {
		/**
		 * Each constant carries the code string that from_sto holds. Match with
		 * getValue().equals(from_sto); the constant names are not the codes.
		 */
		ONE("1"), TWO("2"), THREE("3");

		private final String value;

		private FromSto(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
