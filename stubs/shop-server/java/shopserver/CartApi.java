// Stand-in for the shop's backend (not the real server): the members' carts.
package shopserver;

import shopserver.Data.CartLine;
import shopserver.Data.Member;

final class CartApi {
	private CartApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/cart/getCartNumbers", r -> ShopServer.obj("quantity", String.valueOf(units(s.data.memberOrFail(r.need("member_id"))))));
	}

	/** Units in the member's cart. */
	static int units(Member m) {
		int sum = 0;
		for (CartLine line : m.cart) {
			sum += line.quantity;
		}
		return sum;
	}
}
