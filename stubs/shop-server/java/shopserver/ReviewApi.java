// Stand-in for the shop's backend (not the real server): reviews ("口碑") of bought goods, with the upload
// of their photos, which are kept and served back as images.
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.Data.Comment;
import shopserver.Data.Member;
import shopserver.Data.Order;
import shopserver.Data.OrderLine;
import shopserver.Data.Product;

final class ReviewApi {
	private ReviewApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/comment/getOrderFinishComments", r -> orderLines(s, s.data.memberOrFail(r.need("member_id")),
				r.need("order_id"), r.page("pageNum")));
		s.api("services/comment/getCommentList", r -> memberLines(s, s.data.memberOrFail(r.need("member_id")), r.page("pageNum")));
		s.api("services/comment/saveComment", r -> save(s, r.params, new ArrayList<byte[]>()));
		s.raw("servlet/UploadCommentImageServlet", ex -> upload(s, ex));
	}

	private static Map<String, Object> line(ShopServer s, Order o, OrderLine l) {
		Product p = s.data.product(l.product_id);
		return ShopServer.obj("order_id", o.order_id, "product_id", l.product_id, "goods_id", p == null ? "" : p.goods.goods_id,
				"name", p == null ? "" : p.name, "url", p == null || p.images.isEmpty() ? "" : s.img(p.images.get(0)),
				"is_comments", "1".equals(l.is_comments) ? "1" : "0");
	}

	/** The lines of one finished order, to review. */
	private static List<Object> orderLines(ShopServer s, Member m, String orderId, int page) {
		Order o = OrderApi.order(m, orderId);
		if (!"已完成".equals(o.status)) {
			throw new ShopServer.Fail("订单完成后才能发表口碑");
		}
		List<Object> out = new ArrayList<Object>();
		for (OrderLine l : CatalogApi.page(o.lines, page)) {
			out.add(line(s, o, l));
		}
		return out;
	}

	/** 我的口碑: the lines of all the member's finished orders, newest order first, reviewed or not. */
	private static List<Object> memberLines(ShopServer s, Member m, int page) {
		List<Order> orders = new ArrayList<Order>(m.orders);
		orders.sort(Comparator.comparingLong((Order o) -> o.created).reversed());
		List<Object[]> all = new ArrayList<Object[]>();
		for (Order o : orders) {
			if ("已完成".equals(o.status)) {
				for (OrderLine l : o.lines) {
					all.add(new Object[] { o, l });
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Object[] ol : CatalogApi.page(all, page)) {
			out.add(line(s, (Order) ol[0], (OrderLine) ol[1]));
		}
		return out;
	}

	/**
	 * One review of one line of the member's finished order, once: the goods gain the comment (score
	 * rounded to 1..5) and the line shows as reviewed.
	 */
	private static Object save(ShopServer s, Map<String, String> p, List<byte[]> photos) {
		Member m = s.data.memberOrFail(need(p, "member_id"));
		Order o = OrderApi.order(m, need(p, "order_id"));
		String productId = need(p, "product_id");
		String text = need(p, "comment");
		if (!"已完成".equals(o.status)) {
			throw new ShopServer.Fail("订单完成后才能发表口碑");
		}
		OrderLine line = null;
		for (OrderLine l : o.lines) {
			if (l.product_id.equals(productId)) {
				line = l;
			}
		}
		Product product = s.data.product(productId);
		if (line == null || product == null) {
			throw new ShopServer.Fail("订单中没有这件商品");
		}
		if ("1".equals(line.is_comments)) {
			throw new ShopServer.Fail("这件商品已经评价过了");
		}
		if (text.length() < 2) {
			throw new ShopServer.Fail("商品评价不能少于2个字");
		}
		int score;
		try {
			score = Math.round(Float.parseFloat(need(p, "scrol")));
		} catch (NumberFormatException e) {
			throw new ShopServer.Fail("评分格式错误");
		}
		List<String> names = new ArrayList<String>();
		for (byte[] photo : photos) {
			names.add(MemberApi.store(s, "cm_up", photo));
		}
		Comment c = new Comment();
		c.comment_id = "c" + (s.data.comments.size() + 1) + "_" + System.currentTimeMillis() % 100000;
		c.goods_id = product.goods.goods_id;
		c.product_id = productId;
		c.member_id = m.member_id;
		c.author = m.nick_name != null && !m.nick_name.isEmpty() ? m.nick_name
				: m.account().replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
		c.avatar = m.avatar;
		c.comment = text;
		c.score = Math.max(1, Math.min(5, score));
		c.time = System.currentTimeMillis();
		c.images = names;
		s.data.comments.add(c);
		line.is_comments = "1";
		ShopServer.log("comment " + c.comment_id + " on " + productId + " by member " + m.member_id + ", " + names.size() + " photo(s)");
		return null;
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new ShopServer.Fail("缺少参数" + name);
		}
		return v.trim();
	}

	/**
	 * The multipart review with photos: the files filename, filename1 ... filename4 and the same text
	 * parts as saveComment. The app reads only the status: 200 saved, 400 refused (the envelope tells why).
	 */
	private static void upload(ShopServer s, HttpExchange ex) throws IOException {
		Map<String, String> text = new LinkedHashMap<String, String>();
		List<byte[]> photos = new ArrayList<byte[]>();
		Map<String, Object> reply;
		int status = 200;
		try {
			for (Map.Entry<String, Object> part : MemberApi.parseMultipart(ex).entrySet()) {
				if (part.getValue() instanceof byte[]) {
					if (part.getKey().matches("filename[1-4]?")) {
						photos.add((byte[]) part.getValue());
					}
				} else {
					text.put(part.getKey(), (String) part.getValue());
				}
			}
			synchronized (s) {
				save(s, text, photos);
			}
			reply = ShopServer.obj("flag", "1", "msg", "", "error", "");
		} catch (ShopServer.Fail f) {
			status = 400;
			reply = ShopServer.obj("flag", f.flag, "msg", "", "error", f.getMessage());
		}
		ShopServer.send(ex, status, "application/json;charset=UTF-8", s.gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}
}
