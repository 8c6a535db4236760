// Stand-in for the shop's backend (not the real server): goods details, goods comments and the members'
// favourites.
package shopserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopserver.Data.Comment;
import shopserver.Data.Favourite;
import shopserver.Data.Goods;
import shopserver.Data.Member;
import shopserver.Data.Product;
import shopserver.Data.SeckillItem;
import shopserver.Data.Special;

final class GoodsApi {
	private GoodsApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/product/getProductById", r -> product(s, r.need("product_id"), r.get("member_id")));
		s.api("services/product/getComment", r -> comments(s, r.need("goods_id"), r.page("CurrentPageNum")));
		s.api("services/memberGoods/addCollect", r -> addCollect(s.data, r.need("member_id"), r.need("product_id")));
		s.api("services/memberGoods/deleteCollect", r -> deleteCollect(s.data, r.need("member_id"), r.need("product_id")));
		s.api("services/memberGoods/findAllCollect", r -> favourites(s, r.need("member_id"), r.page("pageNum")));
	}

	/** The product, or a refusal "商品不存在". */
	static Product productOrFail(Data d, String productId) {
		Product p = d.product(productId);
		if (p == null) {
			throw new ShopServer.Fail("商品不存在");
		}
		return p;
	}

	/** The product's line in the flash-sale session running now, null when it is not on flash sale. */
	static SeckillItem flashItem(Data d, String productId, long now) {
		if (d.seckill == null || d.seckill.sessions.isEmpty()) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(CatalogApi.sessionStart(d.seckill, now));
		long localDay = (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24 * Data.HOUR);
		for (SeckillItem item : d.seckill.sessions.get((int) (localDay % d.seckill.sessions.size()))) {
			if (item.product_id.equals(productId)) {
				return item;
			}
		}
		return null;
	}

	/** The price the product sells at now (the flash-sale price while it is on flash sale). */
	static String price(Data d, Product p, long now) {
		SeckillItem flash = flashItem(d, p.product_id, now);
		return flash != null ? flash.price : p.price;
	}

	/** Units a member may hold of the product: the flash-sale or per-person limit, never above 99. */
	static int limit(Data d, Product p, long now) {
		SeckillItem flash = flashItem(d, p.product_id, now);
		return Math.min(99, flash != null ? flash.limit : p.limit);
	}

	/** Units in stock now (the flash-sale stock while it is on flash sale). */
	static int stock(Data d, Product p, long now) {
		SeckillItem flash = flashItem(d, p.product_id, now);
		return flash != null ? flash.stock : p.stock;
	}

	static List<Object> images(ShopServer s, List<String> names) {
		List<Object> out = new ArrayList<Object>();
		for (String name : names) {
			out.add(ShopServer.obj("image_id", name, "s_url", s.img(name), "m_url", s.img(name), "l_url", s.img(name),
					"storage", "local"));
		}
		return out;
	}

	/** The goods' comments, newest first. */
	static List<Comment> goodsComments(Data d, String goodsId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : d.comments) {
			if (goodsId.equals(c.goods_id)) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
		return list;
	}

	private static Map<String, Object> comment(ShopServer s, Comment c) {
		return ShopServer.obj("score", String.valueOf(c.score), "author", c.author, "time", String.valueOf(c.time / 1000),
				"comment", c.comment, "listCommentImage", images(s, c.images));
	}

	private static Object product(ShopServer s, String productId, String memberId) {
		Data d = s.data;
		Product p = productOrFail(d, productId);
		Goods g = p.goods;
		long now = System.currentTimeMillis();
		SeckillItem flash = flashItem(d, productId, now);
		String goodsflag = "0";
		String ysTime = null;
		if (flash != null) {
			goodsflag = "1";
		} else {
			long opens = opensAt(d, productId, now);
			if (opens > now) {
				goodsflag = "2";
				ysTime = ShopServer.time(opens, "MM月dd日 HH:mm") + "开售";
			}
		}
		boolean buyable = "true".equals(p.marketable) && stock(d, p, now) > 0;
		Member m = d.memberById(memberId);
		boolean liked = m != null && favourite(m, productId) != null;

		List<Object> complex = new ArrayList<Object>();
		List<Object> norms = new ArrayList<Object>();
		for (Product sib : g.products) {
			String current = String.valueOf(sib == p);
			String inStock = String.valueOf("true".equals(sib.marketable) && stock(d, sib, now) > 0);
			if (g.products.size() > 1) {
				complex.add(ShopServer.obj("product_id", sib.product_id, "image_url", s.img(sib.images.isEmpty() ? "" : sib.images.get(0)),
						"isdef", current, "ywhflag", inStock));
			}
			norms.add(ShopServer.obj("product_id", sib.product_id, "spec_info", sib.spec, "is_default", current,
					"defflag", sib == p ? "0" : "1", "ywhflag", inStock));
		}
		List<Comment> all = goodsComments(d, g.goods_id);
		List<Object> preview = new ArrayList<Object>();
		for (Comment c : all.subList(0, Math.min(2, all.size()))) {
			preview.add(comment(s, c));
		}
		StringBuilder intro = new StringBuilder();
		for (String name : g.intro) {
			intro.append(intro.length() > 0 ? "," : "").append(s.img(name));
		}
		return ShopServer.obj("product_id", p.product_id, "goods_id", g.goods_id, "biku_id", p.biku_id, "name", p.name,
				"brief", g.brief, "price", price(d, p, now), "mktprice", p.mktprice, "discount_rate", p.discount_rate,
				"marketable", p.marketable, "goodsflag", goodsflag, "ywhflag", String.valueOf(buyable),
				"to_time", flash == null ? null : String.valueOf(CatalogApi.secondsToNextSession(d.seckill, now)),
				"limitbuy_sg_quantity", flash == null ? null : String.valueOf(flash.limit), "ys_time", ysTime,
				"islike", String.valueOf(liked), "pls", all.isEmpty() ? "" : String.valueOf(all.size()),
				"listComment", preview, "listImage", images(s, p.images), "intro", intro.toString(),
				"listNorms", norms, "listComplex", complex, "app_gift_content", "", "app_special_tag", "",
				"waphttp", s.baseUrl() + "wap/product/" + p.product_id);
	}

	/**
	 * When the product goes on sale: the start of its next special, if no running special sells it
	 * now; 0 otherwise.
	 */
	private static long opensAt(Data d, String productId, long now) {
		long opens = 0;
		for (Special sp : d.specials) {
			if (sp.products.contains(productId)) {
				if (sp.start <= now && now < sp.end) {
					return 0;
				}
				if (sp.start > now && (opens == 0 || sp.start < opens)) {
					opens = sp.start;
				}
			}
		}
		return opens;
	}

	private static Object comments(ShopServer s, String goodsId, int page) {
		List<Comment> all = goodsComments(s.data, goodsId);
		double sum = 0;
		for (Comment c : all) {
			sum += c.score;
		}
		List<Object> list = new ArrayList<Object>();
		for (Comment c : CatalogApi.page(all, page)) {
			list.add(comment(s, c));
		}
		String zscore = String.format(java.util.Locale.US, "%.1f", all.isEmpty() ? 0 : sum / all.size());
		return ShopServer.obj("zscore", zscore, "listComment", list);
	}

	static Favourite favourite(Member m, String productId) {
		for (Favourite f : m.favourites) {
			if (f.product_id.equals(productId)) {
				return f;
			}
		}
		return null;
	}

	/** Adds the favourite once; adding it again changes nothing. */
	private static Object addCollect(Data d, String memberId, String productId) {
		Member m = d.memberOrFail(memberId);
		productOrFail(d, productId);
		if (favourite(m, productId) == null) {
			Favourite f = new Favourite();
			f.product_id = productId;
			f.time = System.currentTimeMillis();
			m.favourites.add(f);
		}
		return null;
	}

	private static Object deleteCollect(Data d, String memberId, String productId) {
		Member m = d.memberOrFail(memberId);
		Favourite f = favourite(m, productId);
		if (f == null) {
			throw new ShopServer.Fail("该商品不在收藏中");
		}
		m.favourites.remove(f);
		return null;
	}

	/** The member's favourites, newest first, 10 a page. */
	private static Object favourites(ShopServer s, String memberId, int page) {
		Data d = s.data;
		List<Favourite> all = new ArrayList<Favourite>(d.memberOrFail(memberId).favourites);
		all.sort(Comparator.comparingLong((Favourite f) -> f.time).reversed());
		long now = System.currentTimeMillis();
		List<Object> out = new ArrayList<Object>();
		for (Favourite f : CatalogApi.page(all, page)) {
			Product p = d.product(f.product_id);
			if (p != null) {
				out.add(ShopServer.obj("product_id", p.product_id, "goods_name", p.name, "goods_price", price(d, p, now),
						"mktprice", p.mktprice, "discount", p.discount_rate, "s_url", s.img(p.images.isEmpty() ? "" : p.images.get(0))));
			}
		}
		return out;
	}
}
