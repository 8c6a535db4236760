// Stand-in for the shop's backend (not the real server): the members' carts.
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.Data.CartLine;
import shopserver.Data.Member;
import shopserver.Data.Product;

final class CartApi {
	private CartApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/cart/getCartNumbers", r -> ShopServer.obj("quantity", String.valueOf(units(s.data.memberOrFail(r.need("member_id"))))));
		s.api("services/cart/addCart", r -> addCart(s.data, r.need("member_id"), r.need("product_id"), r.need("quantity")));
		s.api("services/cart/getCartGoodsByMemberId", r -> cartInfo(s, s.data.memberOrFail(r.need("member_id")).cart));
		s.api("services/cart/getCartGoodsByProductId", r -> cartInfo(s, guestLines(r.need("product_id"), r.need("quantity"))));
		s.api("services/cart/editCart", r -> editCart(s, r.need("member_id"), r.need("product_id"), r.need("quantity")));
		s.api("services/cart/deleteCart", r -> deleteCart(s, r.need("member_id"), r.need("product_id")));
	}

	static List<String> ids(String commaList) {
		List<String> out = new ArrayList<String>();
		for (String id : commaList.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	/**
	 * A cart line as the app's ShoppingCarBean, at the live price. status "1" buyable, "2" off the
	 * shelf, "3" not enough stock for the quantity.
	 */
	static Map<String, Object> row(ShopServer s, Product p, int quantity) {
		Data d = s.data;
		long now = System.currentTimeMillis();
		String price = GoodsApi.price(d, p, now);
		String status = "1";
		String statusDesc = "";
		if (!"true".equals(p.marketable)) {
			status = "2";
			statusDesc = "商品已下架";
		} else if (GoodsApi.stock(d, p, now) < quantity) {
			status = "3";
			statusDesc = GoodsApi.stock(d, p, now) == 0 ? "商品已售罄" : "库存不足，仅剩" + GoodsApi.stock(d, p, now) + "件";
		}
		String image = s.img(p.images.isEmpty() ? "" : p.images.get(0));
		String areaName = "2".equals(p.goods.area_type) ? "保税区" : "3".equals(p.goods.area_type) ? "海外直邮" : "";
		return ShopServer.obj("product_id", p.product_id, "goods_id", p.goods.goods_id, "biku_id", p.biku_id, "name", p.name,
				"price", price, "quantity", String.valueOf(quantity),
				"xj", ShopServer.money(Double.parseDouble(price) * quantity), "status", status, "statusDesc", statusDesc,
				"l_url", image, "s_url", image, "area_type", p.goods.area_type, "area_app_name", areaName);
	}

	static List<Object> rows(ShopServer s, List<CartLine> lines) {
		List<Object> out = new ArrayList<Object>();
		for (CartLine line : lines) {
			Product p = s.data.product(line.product_id);
			if (p != null) {
				out.add(row(s, p, line.quantity));
			}
		}
		return out;
	}

	/** The cart as the app's ShoppingCartInfoBean; a notice when it holds bonded or overseas goods. */
	static Map<String, Object> cartInfo(ShopServer s, List<CartLine> lines) {
		List<Object> prompts = new ArrayList<Object>();
		for (CartLine line : lines) {
			Product p = s.data.product(line.product_id);
			if (p != null && p.goods.isSeas()) {
				prompts.add(ShopServer.obj("title", "跨境商品须知",
						"content", "保税区和海外直邮商品须凭收货人的实名认证信息清关，请在结算前完成实名认证。"));
				break;
			}
		}
		return ShopServer.obj("appOrder", null, "products", rows(s, lines), "promptMsg", prompts);
	}

	/** A guest's lines from the parallel product id and quantity lists, each quantity kept to 1..99. */
	private static List<CartLine> guestLines(String productIds, String quantities) {
		List<String> ids = ids(productIds);
		List<String> counts = ids(quantities);
		if (ids.size() != counts.size()) {
			throw new ShopServer.Fail("参数错误");
		}
		List<CartLine> lines = new ArrayList<CartLine>();
		for (int i = 0; i < ids.size(); i++) {
			CartLine line = new CartLine();
			line.product_id = ids.get(i);
			line.quantity = clamp(quantity(counts.get(i)));
			lines.add(line);
		}
		return lines;
	}

	static int clamp(int quantity) {
		return Math.max(1, Math.min(99, quantity));
	}

	/** Sets the quantity of each of the member's lines named, kept to 1..99; replies with the cart's products. */
	private static Object editCart(ShopServer s, String memberId, String productIds, String quantities) {
		Member m = s.data.memberOrFail(memberId);
		for (CartLine edit : guestLines(productIds, quantities)) {
			CartLine line = line(m, edit.product_id);
			if (line != null) {
				line.quantity = edit.quantity;
			}
		}
		return ShopServer.obj("products", rows(s, m.cart));
	}

	/** Removes the member's lines named; replies with the remaining cart and a note for the app to show. */
	private static Object deleteCart(ShopServer s, String memberId, String productIds) {
		Member m = s.data.memberOrFail(memberId);
		List<String> ids = ids(productIds);
		int before = m.cart.size();
		m.cart.removeIf(line -> ids.contains(line.product_id));
		if (m.cart.size() == before) {
			throw new ShopServer.Fail("购物车中没有这些商品");
		}
		// A success (flag "1") that carries a text: the app shows a delete's text on success too.
		throw new ShopServer.Fail("1", "成功删除商品", cartInfo(s, m.cart));
	}

	/** Units in the member's cart. */
	static int units(Member m) {
		int sum = 0;
		for (CartLine line : m.cart) {
			sum += line.quantity;
		}
		return sum;
	}

	static CartLine line(Member m, String productId) {
		for (CartLine line : m.cart) {
			if (line.product_id.equals(productId)) {
				return line;
			}
		}
		return null;
	}

	static int quantity(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new ShopServer.Fail("数量格式错误");
		}
	}

	/** Adds to the member's line of that product, within shelf state, stock, the per-person limit and 99. */
	private static Object addCart(Data d, String memberId, String productId, String quantityText) {
		Member m = d.memberOrFail(memberId);
		Product p = GoodsApi.productOrFail(d, productId);
		int add = quantity(quantityText);
		if (add < 1) {
			throw new ShopServer.Fail("数量格式错误");
		}
		long now = System.currentTimeMillis();
		if (!"true".equals(p.marketable)) {
			throw new ShopServer.Fail("该商品已下架");
		}
		CartLine line = line(m, productId);
		int total = (line == null ? 0 : line.quantity) + add;
		if (total > 99) {
			throw new ShopServer.Fail("抱歉，单个商品的购买数量不能超过99件");
		}
		if (total > GoodsApi.limit(d, p, now)) {
			throw new ShopServer.Fail("该商品每人限购" + GoodsApi.limit(d, p, now) + "件");
		}
		if (total > GoodsApi.stock(d, p, now)) {
			throw new ShopServer.Fail("库存不足");
		}
		if (line == null) {
			line = new CartLine();
			line.product_id = productId;
			m.cart.add(line);
		}
		line.quantity = total;
		return ShopServer.obj("quantity", String.valueOf(units(m)));
	}
}
