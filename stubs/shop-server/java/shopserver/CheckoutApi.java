// Stand-in for the shop's backend (not the real server): checkout of cart lines, coupons at checkout,
// placing an order, paying an unpaid order again and the 99Bill pay page (which cannot take a payment).
package shopserver;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import shopserver.Data.Address;
import shopserver.Data.CartLine;
import shopserver.Data.Coupon;
import shopserver.Data.CouponTemplate;
import shopserver.Data.ExpressEvent;
import shopserver.Data.Member;
import shopserver.Data.Order;
import shopserver.Data.OrderLine;
import shopserver.Data.Product;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

final class CheckoutApi {
	/** Coupons one order may use: in all, vouchers (type "1"), 满减 coupons (type "2"). */
	static final int ORDER_LIMIT = 2, VOUCHER_LIMIT = 2, MJ_LIMIT = 1;
	/** Goods totals from FREE_FREIGHT up ship free, below it cost FREIGHT. */
	static final double FREE_FREIGHT = 99, FREIGHT = 10;
	static final List<String> PAYMENTS = Arrays.asList("alipay", "unionpay", "99billpay", "offline");
	/** Order states in which nothing has been paid. */
	static final List<String> UNPAID = Arrays.asList("等待支付", "等待审核", "审核不通过", "已取消");

	/** A member's checkout set: the cart lines sent to accountCart and the coupon codes applied to them. */
	static class Checkout {
		final List<CartLine> lines = new ArrayList<CartLine>();
		List<String> coupons = new ArrayList<String>();
	}

	private CheckoutApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/cart/accountCart", r -> accountCart(s, r));
		s.api("services/cart/getUsedCoupons", r -> checkoutCoupons(s, r));
		s.api("services/cart/usedCoupons", r -> useCoupons(s, r));
		s.api("services/order/saveOrder", r -> saveOrder(s, r));
		s.api("services/order/saveAppOrder", r -> payAgain(s, r));
		s.api("services/kqpay/queryOrderStatus", r -> {
			Order o = anyOrder(s.data, r.need("order_id"));
			if (o == null) {
				throw new Fail("订单不存在");
			}
			if (UNPAID.contains(o.status)) {
				throw new Fail("订单未支付");
			}
			return null;
		});
		s.raw("kqpay/pay", ex -> billPage(s, ex));
		s.raw("kqpay/paid", ex -> billPage(s, ex));
	}

	// ---------------------------------------------------------------------------------------------
	// Checkout

	private static Object accountCart(ShopServer s, Req r) {
		Data d = s.data;
		Member m = d.memberOrFail(r.need("member_id"));
		Checkout c = new Checkout();
		for (String id : r.need("product_id").split(",")) {
			CartLine line = null;
			for (CartLine l : m.cart) {
				if (l.product_id.equals(id.trim())) {
					line = l;
				}
			}
			if (line == null || d.product(line.product_id) == null) {
				throw new Fail("-1", "商品已不在购物车中，请刷新购物车", null);
			}
			String refusal = refusal(d, d.product(line.product_id), line.quantity);
			if (refusal != null) {
				throw new Fail("-1", refusal, null);
			}
			CartLine copy = new CartLine();
			copy.product_id = line.product_id;
			copy.quantity = line.quantity;
			c.lines.add(copy);
		}
		boolean seas = seas(d, c);
		if (seas && (m.real_name == null || m.real_name.isEmpty())) {
			throw new Fail("-2", "购买跨境商品需要先完成实名认证，是否现在去认证？", null);
		}
		d.checkouts.put(m.member_id, c);
		Map<String, Object> amount = amount(s, m, c, couponRows(d, m, c.coupons, subtotal(d, c)));
		return ShopServer.obj("products", amount.get("products"), "amount", amount, "addrs", orderAddress(d, m),
				"isseas", String.valueOf(seas), "invoice", "true", "ints", "发票内容为商品明细，随商品寄出",
				"is_copNum", amount.get("is_copNum"));
	}

	/** Why the line cannot be bought now (flash-sale stock and limit while on flash sale), null if it can. */
	private static String refusal(Data d, Product p, int quantity) {
		long now = System.currentTimeMillis();
		if (!"true".equals(p.marketable)) {
			return p.name + " 已下架";
		}
		if (GoodsApi.stock(d, p, now) < quantity) {
			return p.name + " 库存不足";
		}
		if (quantity > GoodsApi.limit(d, p, now)) {
			return p.name + " 每单限购" + GoodsApi.limit(d, p, now) + "件";
		}
		return null;
	}

	private static boolean seas(Data d, Checkout c) {
		for (CartLine l : c.lines) {
			if (d.product(l.product_id).goods.isSeas()) {
				return true;
			}
		}
		return false;
	}

	private static double subtotal(Data d, Checkout c) {
		double sum = 0;
		for (CartLine l : c.lines) {
			sum += Double.parseDouble(GoodsApi.price(d, d.product(l.product_id), System.currentTimeMillis())) * l.quantity;
		}
		return sum;
	}

	private static Checkout checkout(Data d, Member m) {
		Checkout c = d.checkouts.get(m.member_id);
		if (c == null) {
			throw new Fail("请返回购物车重新结算");
		}
		return c;
	}

	/** The AmountBean of the checkout set with its applied coupons; rows become its coupons list. */
	private static Map<String, Object> amount(ShopServer s, Member m, Checkout c, List<Map<String, Object>> rows) {
		Data d = s.data;
		double goods = subtotal(d, c);
		double discount = 0;
		for (String code : c.coupons) {
			discount += Double.parseDouble(d.templateById.get(coupon(d, code).cpns_id).cpns_price);
		}
		discount = Math.min(discount, goods);
		double freight = goods >= FREE_FREIGHT ? 0 : FREIGHT;
		List<Object> products = new ArrayList<Object>();
		for (CartLine l : c.lines) {
			products.add(CartApi.row(s, d.product(l.product_id), l.quantity));
		}
		String usable = String.valueOf(memberCoupons(d, m, goods, true).size());
		return ShopServer.obj("cost_item", ShopServer.money(goods), "pmt_order", ShopServer.money(discount),
				"cost_freight", ShopServer.money(freight), "total_amount", ShopServer.money(goods - discount + freight),
				"cop_money", ShopServer.money(discount), "is_copNum", usable, "cps_totalAmount", usable,
				"memc_code", String.join(",", c.coupons), "coupons", rows, "products", products);
	}

	/** The member's default address (else the first) as an OrderAddressBean; null when there is none. */
	private static Map<String, Object> orderAddress(Data d, Member m) {
		Address a = m.addresses.isEmpty() ? null : m.addresses.get(0);
		for (Address x : m.addresses) {
			if ("1".equals(x.def_addr)) {
				a = x;
			}
		}
		if (a == null) {
			return null;
		}
		List<String> bk = new ArrayList<String>();
		for (String id : a.area) {
			Data.Region region = d.regionById.get(id);
			bk.add(region == null ? "" : region.bk_id);
		}
		return ShopServer.obj("addr_id", a.addr_id, "name", a.name, "mobile", a.mobile, "addr", d.areaText(a) + a.addr,
				"areaBk_ids", bk);
	}

	// ---------------------------------------------------------------------------------------------
	// Coupons at checkout

	private static Coupon coupon(Data d, String code) {
		for (Coupon c : d.coupons) {
			if (c.memc_code.equalsIgnoreCase(code)) {
				return c;
			}
		}
		return null;
	}

	/** Why the coupon cannot go on an order of that goods total: {use_flag, text}; null if it can. */
	private static String[] couponRefusal(Data d, Member m, String code, double goods) {
		Coupon c = coupon(d, code);
		if (c == null || !m.member_id.equals(c.member_id)) {
			return new String[] { "0", "优惠券" + code + "不存在" };
		}
		if (c.used) {
			return new String[] { "0", "优惠券" + code + "已使用" };
		}
		CouponTemplate t = d.templateById.get(c.cpns_id);
		long now = System.currentTimeMillis();
		if (now < t.from || now >= t.to) {
			return new String[] { "2", "优惠券不在有效期内" };
		}
		if (goods < Double.parseDouble(t.min_amount)) {
			return new String[] { "2", "订单商品金额未满" + t.min_amount + "元" };
		}
		return null;
	}

	/** The member's unused coupons that this order can (usable) or cannot use. */
	private static List<Coupon> memberCoupons(Data d, Member m, double goods, boolean usable) {
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : d.coupons) {
			if (m.member_id.equals(c.member_id) && !c.used && (couponRefusal(d, m, c.memc_code, goods) == null) == usable) {
				list.add(c);
			}
		}
		return list;
	}

	/** CouponBeans for the codes, each with its use_flag ("1" usable) and text; past a limit "23". */
	private static List<Map<String, Object>> couponRows(Data d, Member m, List<String> codes, double goods) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int vouchers = 0, mj = 0;
		for (String code : codes) {
			String[] refusal = couponRefusal(d, m, code, goods);
			Coupon c = coupon(d, code);
			CouponTemplate t = c == null ? null : d.templateById.get(c.cpns_id);
			if (refusal == null) {
				vouchers += "1".equals(t.cpns_type) ? 1 : 0;
				mj += "2".equals(t.cpns_type) ? 1 : 0;
				if (vouchers + mj > ORDER_LIMIT || vouchers > VOUCHER_LIMIT || mj > MJ_LIMIT) {
					refusal = new String[] { "23", "1个订单最多使用" + ORDER_LIMIT + "张优惠券，其中满减券限用" + MJ_LIMIT + "张" };
				}
			}
			rows.add(ShopServer.obj("memc_code", code, "cpns_name", t == null ? "" : t.cpns_name,
					"cpns_price", t == null ? "0" : t.cpns_price, "cpns_use_rule", t == null ? "" : t.use_rule,
					"cpns_use_desc", t == null ? "" : t.use_desc, "from_time", t == null ? "" : ShopServer.time(t.from, "yyyy.MM.dd"),
					"to_time", t == null ? "" : ShopServer.time(t.to, "yyyy.MM.dd"), "use_flag", refusal == null ? "1" : refusal[0],
					"use_falg_desc", refusal == null ? "" : refusal[1], "use", refusal == null));
		}
		return rows;
	}

	private static boolean rejected(List<Map<String, Object>> rows) {
		for (Map<String, Object> row : rows) {
			if (!"1".equals(row.get("use_flag"))) {
				return true;
			}
		}
		return false;
	}

	private static List<String> codes(String text) {
		List<String> list = new ArrayList<String>();
		for (String code : (text == null ? "" : text).split(",")) {
			if (!code.trim().isEmpty()) {
				list.add(code.trim());
			}
		}
		return list;
	}

	/** getUsedCoupons: MainType "1" the coupons this order can use (codes in memc_code selected), "2" the others. */
	private static Object checkoutCoupons(ShopServer s, Req r) {
		Data d = s.data;
		Member m = d.memberOrFail(r.need("member_id"));
		double goods = 0;
		List<Map<String, Object>> products = s.gson.fromJson(r.need("productList"),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		for (Map<String, Object> line : products) {
			Product p = d.product(String.valueOf(line.get("product_id")));
			if (p != null) {
				goods += Double.parseDouble(p.price) * Integer.parseInt(String.valueOf(line.get("product_count")));
			}
		}
		boolean usable = "1".equals(r.get("MainType"));
		List<String> selected = codes(r.get("memc_code"));
		List<Object> coups = new ArrayList<Object>();
		for (Coupon c : memberCoupons(d, m, goods, usable)) {
			CouponTemplate t = d.templateById.get(c.cpns_id);
			String[] refusal = couponRefusal(d, m, c.memc_code, goods);
			coups.add(ShopServer.obj("memc_code", c.memc_code, "cpns_name", t.cpns_name, "cpns_price", t.cpns_price,
					"cpns_type", t.cpns_type, "isSelect", String.valueOf(usable && selected.contains(c.memc_code)),
					"des", refusal == null ? t.use_desc : refusal[1], "cpns_use_rule", t.use_rule, "cpns_use_desc", t.use_desc,
					"from_time", ShopServer.time(t.from, "yyyy.MM.dd"), "to_time", ShopServer.time(t.to, "yyyy.MM.dd")));
		}
		return ShopServer.obj("orderLimit", String.valueOf(ORDER_LIMIT), "varcherSize", String.valueOf(VOUCHER_LIMIT),
				"mjSize", String.valueOf(MJ_LIMIT), "mjSelectSize", 0, "varcherSelectSize", 0, "coups", coups);
	}

	/** usedCoupons: applies the codes (none: "") to the checkout set; -3 names the ones that cannot be used. */
	private static Object useCoupons(ShopServer s, Req r) {
		Data d = s.data;
		Member m = d.memberOrFail(r.need("member_id"));
		Checkout c = checkout(d, m);
		List<Map<String, Object>> rows = couponRows(d, m, codes(r.get("memc_code")), subtotal(d, c));
		if (rejected(rows)) {
			throw new Fail("-3", "优惠券不可用", amount(s, m, c, rows));
		}
		c.coupons = codes(r.get("memc_code"));
		return amount(s, m, c, rows);
	}

	// ---------------------------------------------------------------------------------------------
	// Orders and payment

	/** saveOrder: makes the order from the checkout set, uses its coupons and takes its lines out of the cart. */
	private static Object saveOrder(ShopServer s, Req r) {
		Data d = s.data;
		Member m = d.memberOrFail(r.need("member_id"));
		Checkout c = checkout(d, m);
		Address a = Data.address(m, r.need("addr_id"));
		if (a == null) {
			throw new Fail("请填写收件人信息！");
		}
		String payment = r.need("payment");
		if (!PAYMENTS.contains(payment)) {
			throw new Fail("请选择支付方式！");
		}
		boolean seas = seas(d, c);
		if (seas && "offline".equals(payment)) {
			throw new Fail("跨境商品不支持货到付款");
		}
		if (seas && (m.real_name == null || m.real_name.isEmpty())) {
			throw new Fail("购买跨境商品需要先完成实名认证");
		}
		boolean tax = "true".equals(r.get("is_tax"));
		if (tax && "company".equals(r.get("tax_type")) && (r.get("tax_company") == null || r.get("tax_company").trim().isEmpty())) {
			throw new Fail("公司类型发票需要填写抬头！");
		}
		for (CartLine l : c.lines) {
			String refusal = refusal(d, d.product(l.product_id), l.quantity);
			if (refusal != null) {
				throw new Fail(refusal);
			}
		}
		List<String> codes = r.get("memc_code") != null ? codes(r.get("memc_code")) : c.coupons;
		List<Map<String, Object>> rows = couponRows(d, m, codes, subtotal(d, c));
		if (rejected(rows)) {
			c.coupons = new ArrayList<String>();
			for (Map<String, Object> row : rows) {
				if ("1".equals(row.get("use_flag"))) {
					c.coupons.add((String) row.get("memc_code"));
				}
			}
			throw new Fail("-3", "优惠券不可用，金额已更新，请确认后重新提交", amount(s, m, c, rows));
		}
		c.coupons = codes;
		Map<String, Object> amount = amount(s, m, c, rows);
		Order o = new Order();
		o.order_id = nextOrderId(d);
		o.order_rel = o.order_id;
		o.status = "offline".equals(payment) ? "等待审核" : "等待支付";
		o.payment = payment;
		o.addr_id = a.addr_id;
		o.cost_freight = (String) amount.get("cost_freight");
		o.pmt_order = (String) amount.get("pmt_order");
		o.coupon = String.join(",", codes);
		o.ship_name = a.name;
		o.ship_mobile = a.mobile;
		o.ship_addr = d.areaText(a) + a.addr;
		o.created = System.currentTimeMillis();
		o.is_tax = tax ? "true" : "false";
		o.tax_type = tax ? r.get("tax_type") : "";
		o.tax_company = tax && "company".equals(r.get("tax_type")) ? r.get("tax_company").trim() : "";
		ExpressEvent e = new ExpressEvent();
		e.desc = "offline".equals(payment) ? "您的订单已提交，等待审核" : "您的订单已提交，等待支付";
		e.time = o.created;
		o.express.events.add(e);
		for (CartLine l : c.lines) {
			Product p = d.product(l.product_id);
			OrderLine line = new OrderLine();
			line.product_id = p.product_id;
			line.price = GoodsApi.price(d, p, o.created);
			line.quantity = l.quantity;
			line.is_comments = "0";
			o.lines.add(line);
			Data.SeckillItem flash = GoodsApi.flashItem(d, p.product_id, o.created);
			if (flash != null) {
				flash.stock -= l.quantity;
			} else {
				p.stock -= l.quantity;
			}
			for (Iterator<CartLine> it = m.cart.iterator(); it.hasNext();) {
				if (it.next().product_id.equals(p.product_id)) {
					it.remove();
				}
			}
		}
		for (String code : codes) {
			coupon(d, code).used = true;
		}
		m.orders.add(o);
		d.checkouts.remove(m.member_id);
		return payData(s, o);
	}

	/** saveAppOrder: a new payment attempt for an unpaid order (order_rel or order_id) by another method. */
	private static Object payAgain(ShopServer s, Req r) {
		Member m = s.data.memberOrFail(r.need("member_id"));
		String id = r.need("order_rel");
		Order o = null;
		for (Order x : m.orders) {
			if (id.equals(x.order_rel) || id.equals(x.order_id)) {
				o = x;
			}
		}
		if (o == null) {
			throw new Fail("订单不存在");
		}
		if (!"等待支付".equals(o.status)) {
			throw new Fail("该订单" + o.status + "，不能支付");
		}
		String payment = r.need("payment");
		if (!PAYMENTS.contains(payment) || "offline".equals(payment)) {
			throw new Fail("请选择支付方式！");
		}
		o.payment = payment;
		return payData(s, o);
	}

	private static String nextOrderId(Data d) {
		long max = 160000;
		for (Member m : d.members) {
			for (Order o : m.orders) {
				try {
					max = Math.max(max, Long.parseLong(o.order_id));
				} catch (NumberFormatException e) {
					// a non-numeric id takes no part in the numbering
				}
			}
		}
		return String.valueOf(max + 1);
	}

	/** The order with that order_id or order_rel, whoever's it is; null if none. */
	private static Order anyOrder(Data d, String id) {
		for (Member m : d.members) {
			for (Order o : m.orders) {
				if (id.equals(o.order_id) || id.equals(o.order_rel)) {
					return o;
				}
			}
		}
		return null;
	}

	private static double total(Order o) {
		double sum = 0;
		for (OrderLine l : o.lines) {
			sum += Double.parseDouble(l.price) * l.quantity;
		}
		return sum - Double.parseDouble(o.pmt_order) + Double.parseDouble(o.cost_freight);
	}

	/** An OrderPayBean: Alipay's order string, UnionPay's trade number and the 99Bill page. */
	private static Object payData(ShopServer s, Order o) {
		String total = ShopServer.money(total(o));
		String info = "out_trade_no=\"" + o.order_id + "\"&subject=\"订单" + o.order_id + "\"&total_fee=\"" + total + "\"";
		Map<String, String> signed = new java.util.TreeMap<String, String>();
		signed.put("order", info);
		return ShopServer.obj("order_id", o.order_id, "total_amount", total,
				"sign", info + "&sign=\"" + ShopServer.sign(signed) + "\"&sign_type=\"MD5\"",
				"tn", "TN" + o.order_id + ShopServer.time(System.currentTimeMillis(), "yyyyMMddHHmmss"),
				"billPayUrl", s.baseUrl() + "kqpay/pay?order_id=" + o.order_id, "paySuccessUrl", s.baseUrl() + "kqpay/paid");
	}

	/** GET /kqpay/pay?order_id=N: the 99Bill cashier, which takes no payment here; /kqpay/paid: the paid page. */
	private static void billPage(ShopServer s, HttpExchange ex) throws IOException {
		try {
			String page;
			synchronized (s) {
				Map<String, String> q = ShopServer.parseForm(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
				Order o = q.get("order_id") == null ? null : anyOrder(s.data, q.get("order_id"));
				String body;
				if (ex.getRequestURI().getPath().equals("/kqpay/paid")) {
					body = "<h3>支付成功</h3>";
				} else if (o == null) {
					body = "<h3>订单不存在</h3>";
				} else if (UNPAID.contains(o.status)) {
					body = "<h3>快钱支付</h3>\n<p>订单号：" + o.order_id + "</p>\n<p>应付金额：￥" + ShopServer.money(total(o))
							+ "</p>\n<p id=\"state\">快钱支付暂时无法使用，订单未支付。请返回后在订单中重新支付。</p>";
				} else {
					body = "<h3>快钱支付</h3>\n<p id=\"state\">订单" + o.order_id + "已支付。</p>\n<p><a href=\"" + s.baseUrl()
							+ "kqpay/paid?order_id=" + o.order_id + "\">完成</a></p>";
				}
				page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>快钱支付</title></head>\n"
						+ "<body style=\"font-family:sans-serif;margin:16px\">\n" + body + "\n</body></html>\n";
			}
			byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			ex.close();
		}
	}
}
