// Stand-in for the shop's backend (not the real server): the member's orders, their details, cancelling
// and the shipment tracking.
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopserver.Data.Coupon;
import shopserver.Data.ExpressEvent;
import shopserver.Data.Member;
import shopserver.Data.Order;
import shopserver.Data.OrderLine;
import shopserver.Data.Product;

final class OrderApi {
	/** The statuses in which the member may still cancel. */
	static final List<String> CANCELLABLE = Arrays.asList("等待支付", "等待审核", "审核不通过");

	private OrderApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/order/getOrderList", r -> list(s, s.data.memberOrFail(r.need("member_id")), r.page("pageNum")));
		s.api("services/order/getOrderDetail", r -> detail(s, order(s.data.memberOrFail(r.need("member_id")), r.need("order_id"))));
		s.api("services/order/cancelOrder", r -> cancel(s.data, order(s.data.memberOrFail(r.need("member_id")), r.need("order_id")), r.need("flag")));
		s.api("services/order/getOrderExp", r -> tracking(s.data, anyOrder(s.data, r.need("order_id"))));
	}

	/** The member's order with that order_id or order_rel, or a refusal. */
	static Order order(Member m, String id) {
		for (Order o : m.orders) {
			if (id.equals(o.order_id) || id.equals(o.order_rel)) {
				return o;
			}
		}
		throw new ShopServer.Fail("订单不存在");
	}

	/** Tracking is asked for by order number alone. */
	private static Order anyOrder(Data d, String id) {
		for (Member m : d.members) {
			for (Order o : m.orders) {
				if (id.equals(o.order_id) || id.equals(o.order_rel)) {
					return o;
				}
			}
		}
		throw new ShopServer.Fail("订单不存在");
	}

	static String payName(String payment) {
		switch (payment == null ? "" : payment) {
		case "alipay":
			return "支付宝";
		case "unionpay":
			return "银联支付";
		case "99billpay":
			return "快钱支付";
		case "offline":
			return "货到付款";
		default:
			return "";
		}
	}

	private static double costItem(Order o) {
		double sum = 0;
		for (OrderLine l : o.lines) {
			sum += Double.parseDouble(l.price) * l.quantity;
		}
		return sum;
	}

	private static double number(String value) {
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	static String total(Order o) {
		return ShopServer.money(Math.max(0, costItem(o) - number(o.pmt_order) + number(o.cost_freight)));
	}

	private static List<Object> goods(ShopServer s, Order o) {
		List<Object> list = new ArrayList<Object>();
		for (OrderLine l : o.lines) {
			Product p = s.data.product(l.product_id);
			list.add(ShopServer.obj("product_id", l.product_id, "name", p == null ? "" : p.name,
					"url", p == null || p.images.isEmpty() ? "" : s.img(p.images.get(0))));
		}
		return list;
	}

	/** Where the order ships from: the furthest area of its goods ("1" domestic, "2" bonded, "3" overseas). */
	private static String fromSto(Data d, Order o) {
		String area = "1";
		for (OrderLine l : o.lines) {
			Product p = d.product(l.product_id);
			if (p != null && p.goods.area_type != null && p.goods.area_type.compareTo(area) > 0) {
				area = p.goods.area_type;
			}
		}
		return area;
	}

	/** The member's orders, newest first, 10 a page. */
	private static List<Object> list(ShopServer s, Member m, int page) {
		List<Order> all = new ArrayList<Order>(m.orders);
		all.sort(Comparator.comparingLong((Order o) -> o.created).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Order o : CatalogApi.page(all, page)) {
			String from = fromSto(s.data, o);
			out.add(ShopServer.obj("order_id", o.order_id, "order_rel", o.order_rel,
					"createtime", ShopServer.time(o.created, "yyyy-MM-dd HH:mm"), "total_amount", total(o),
					"status", o.status, "statusflag", "等待支付".equals(o.status) ? "1" : "0",
					"shipping_to", "2".equals(from) ? "保税区发货" : "3".equals(from) ? "海外直邮" : "",
					"from_sto", from, "goodsList", goods(s, o)));
		}
		return out;
	}

	private static Map<String, Object> detail(ShopServer s, Order o) {
		int units = 0;
		boolean toReview = false;
		for (OrderLine l : o.lines) {
			units += l.quantity;
			toReview |= !"1".equals(l.is_comments);
		}
		return ShopServer.obj("order_id", o.order_id, "order_rel", o.order_rel, "status", o.status,
				"is_comments", toReview ? "0" : "1", "ship_name", o.ship_name, "ship_addr", o.ship_addr,
				"ship_mobile", o.ship_mobile, "payment", o.payment, "paymentTohanzi", payName(o.payment),
				"cost_item", ShopServer.money(costItem(o)), "pmt_order", ShopServer.money(number(o.pmt_order)),
				"cost_freight", ShopServer.money(number(o.cost_freight)), "total_amount", total(o),
				"quantity", String.valueOf(units), "goodsList", goods(s, o), "is_tax", o.is_tax,
				"tax_type", o.tax_type, "tax_company", o.tax_company);
	}

	/**
	 * flag "1": the member cancels, only while the order is cancellable; the goods go back to the stock they came from (flash sale or not) and
	 * the coupons back to the member. flag "2": a payment was not completed; the order stays payable.
	 */
	private static Object cancel(Data d, Order o, String flag) {
		if ("2".equals(flag)) {
			addEvent(o, "支付未完成，订单等待支付");
			return null;
		}
		if (!CANCELLABLE.contains(o.status)) {
			throw new ShopServer.Fail("订单" + o.status + "，不能取消");
		}
		o.status = "已取消";
		for (OrderLine l : o.lines) {
			Product p = d.product(l.product_id);
			Data.SeckillItem flash = GoodsApi.flashItem(d, l.product_id, o.created);
			if (flash != null) {
				flash.stock += l.quantity;
			} else if (p != null) {
				p.stock += l.quantity;
			}
		}
		for (String code : (o.coupon == null ? "" : o.coupon).split(",")) {
			for (Coupon c : d.coupons) {
				if (c.memc_code.equals(code.trim())) {
					c.used = false;
				}
			}
		}
		addEvent(o, "订单已取消");
		return null;
	}

	static void addEvent(Order o, String desc) {
		ExpressEvent e = new ExpressEvent();
		e.desc = desc;
		e.time = System.currentTimeMillis();
		o.express.events.add(e);
	}

	private static Map<String, Object> tracking(Data d, Order o) {
		List<ExpressEvent> events = new ArrayList<ExpressEvent>(o.express.events);
		events.sort(Comparator.comparingLong((ExpressEvent e) -> e.time).reversed());
		List<Object> info = new ArrayList<Object>();
		for (ExpressEvent e : events) {
			info.add(ShopServer.obj("ymd", ShopServer.time(e.time, "yyyy-MM-dd HH:mm:ss"), "status_desc", e.desc));
		}
		return ShopServer.obj("order_id", o.order_id, "payment", o.payment, "paymentTohanzi", payName(o.payment),
				"area_name", o.express.carrier, "snum", o.express.snum, "exp_info", info);
	}
}
