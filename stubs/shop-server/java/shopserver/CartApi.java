// Stand-in for the shop's backend (not the real server): the members' carts.
package shopserver;

import shopserver.Data.CartLine;
import shopserver.Data.Member;
import shopserver.Data.Product;

final class CartApi {
	private CartApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/cart/getCartNumbers", r -> ShopServer.obj("quantity", String.valueOf(units(s.data.memberOrFail(r.need("member_id"))))));
		s.api("services/cart/addCart", r -> addCart(s.data, r.need("member_id"), r.need("product_id"), r.need("quantity")));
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
