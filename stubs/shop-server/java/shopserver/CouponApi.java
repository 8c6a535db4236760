// Stand-in for the shop's backend (not the real server): the member's coupons and binding a coupon code.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.Data.Coupon;
import shopserver.Data.CouponTemplate;
import shopserver.Data.Member;

final class CouponApi {
	private CouponApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/coupons/getCouponsList", r -> list(s.data, s.data.memberOrFail(r.need("member_id")),
				r.get("MainType") != null ? r.get("MainType") : r.need("flag"), r.page("PageNum")));
		s.api("services/coupons/addCoupons", r -> bind(s.data, s.data.memberOrFail(r.need("member_id")), r.need("memc_code"),
				r.get("productList")));
	}

	/** MainType "1": the member's unused coupons still valid; "2": the unused ones past their end. 10 a page. */
	private static List<Object> list(Data d, Member m, String type, int page) {
		long now = System.currentTimeMillis();
		List<Coupon> all = new ArrayList<Coupon>();
		for (Coupon c : d.coupons) {
			CouponTemplate t = d.templateById.get(c.cpns_id);
			if (m.member_id.equals(c.member_id) && !c.used && t != null && ("2".equals(type) ? t.to <= now : t.to > now)) {
				all.add(c);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Coupon c : CatalogApi.page(all, page)) {
			out.add(coupon(d, c));
		}
		return out;
	}

	static Map<String, Object> coupon(Data d, Coupon c) {
		CouponTemplate t = d.templateById.get(c.cpns_id);
		return ShopServer.obj("memc_code", c.memc_code, "cpns_name", t.cpns_name, "cpns_price", t.cpns_price,
				"cpns_type", t.cpns_type, "cpns_use_rule", t.use_rule, "cpns_use_desc", t.use_desc,
				"from_time", ShopServer.time(t.from, "yyyy.MM.dd"), "to_time", ShopServer.time(t.to, "yyyy.MM.dd"));
	}

	/**
	 * Binds an unbound, unexpired code to the member, once. With the checkout's productList the answer's
	 * code says whether it serves that order: "1" yes, "24" bound but the order does not reach its threshold.
	 */
	private static Map<String, Object> bind(Data d, Member m, String code, String productList) {
		Coupon coupon = null;
		for (Coupon c : d.coupons) {
			if (c.memc_code.equalsIgnoreCase(code)) {
				coupon = c;
			}
		}
		CouponTemplate t = coupon == null ? null : d.templateById.get(coupon.cpns_id);
		if (t == null) {
			throw new ShopServer.Fail("优惠券号不存在");
		}
		if (coupon.member_id != null && !coupon.member_id.isEmpty()) {
			throw new ShopServer.Fail(m.member_id.equals(coupon.member_id) ? "您已绑定过该优惠券" : "该优惠券已被绑定");
		}
		long now = System.currentTimeMillis();
		if (t.to <= now) {
			throw new ShopServer.Fail("该优惠券已过期");
		}
		coupon.member_id = m.member_id;
		ShopServer.log("coupon " + coupon.memc_code + " bound to member " + m.member_id);
		if (productList != null && !productList.isEmpty() && subtotal(productList) < Double.parseDouble(t.min_amount)) {
			return ShopServer.obj("code", "24", "des", "优惠券绑定成功，本订单" + t.use_rule);
		}
		return ShopServer.obj("code", "1", "des", "优惠券绑定成功");
	}

	/** The order's goods total from the checkout's productList ([{product_price, product_count}...]). */
	private static double subtotal(String productList) {
		double sum = 0;
		try {
			JsonArray lines = JsonParser.parseString(productList).getAsJsonArray();
			for (JsonElement e : lines) {
				JsonObject line = e.getAsJsonObject();
				sum += line.get("product_price").getAsDouble() * line.get("product_count").getAsDouble();
			}
		} catch (RuntimeException e) {
			throw new ShopServer.Fail("商品列表格式错误");
		}
		return sum;
	}
}
