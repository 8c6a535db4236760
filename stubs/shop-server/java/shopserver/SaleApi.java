// Stand-in for the shop's backend (not the real server): the goods lists behind the home screen (banner
// and phone-exclusive lists, the milk-powder and diaper topics with their brands, a special sale's page)
// and the flash-sale sessions.
package shopserver;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.Data.Brand;
import shopserver.Data.Goods;
import shopserver.Data.Product;
import shopserver.Data.SeckillItem;
import shopserver.Data.Special;

final class SaleApi {
	private static final long DAY = 24 * Data.HOUR;

	private SaleApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/banner/getProductList", r -> page(s, bannerProducts(s.data, r.need("goods_ids")), r.page("PageNum")));
		s.api("services/brand/getApp", r -> rows(s, products(s.data, vip(s.data, r.need("sc_id")).products)));
		s.api("services/Main/getmpList", r -> page(s, topicProducts(s.data, r.need("MainType"), null), r.page("PageNum")));
		s.api("services/brand/findAllBrand", r -> brands(s.data, r.need("flag")));
		s.api("services/brand/getGoodsByBrand",
				r -> page(s, topicProducts(s.data, r.need("flag"), r.need("brand_id")), r.page("PageNum")));
		s.api("services/Main/getperlist", r -> special(s, r.need("ScId"), r.page("PageNum")));
		s.api("services/brand/getMiaoSha", r -> seckill(s, r.need("flag")));
	}

	/** A goods row of the lists: one product with its price, discount and first picture. */
	private static Map<String, Object> row(ShopServer s, Product p) {
		return ShopServer.obj("product_id", p.product_id, "goods_name", p.name, "price", p.price, "mktprice", p.mktprice,
				"discount_rate", p.discount_rate, "app_special_pic", s.img(p.images.isEmpty() ? p.product_id : p.images.get(0)));
	}

	private static List<Object> rows(ShopServer s, List<Product> products) {
		List<Object> out = new ArrayList<Object>();
		for (Product p : products) {
			out.add(row(s, p));
		}
		return out;
	}

	private static List<Object> page(ShopServer s, List<Product> products, int page) {
		return rows(s, CatalogApi.page(products, page));
	}

	private static List<Product> products(Data d, List<String> ids) {
		List<Product> out = new ArrayList<Product>();
		for (String id : ids) {
			Product p = d.product(id);
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	/** A banner's goods ("g101,g102"), each by its first product. */
	private static List<Product> bannerProducts(Data d, String goodsIds) {
		List<Product> out = new ArrayList<Product>();
		for (String id : goodsIds.split(",")) {
			Goods g = d.goods(id.trim());
			if (g != null && !g.products.isEmpty()) {
				out.add(g.products.get(0));
			}
		}
		return out;
	}

	private static Special vip(Data d, String scId) {
		Special sp = d.special(scId);
		long now = System.currentTimeMillis();
		if (sp == null || !"vip".equals(sp.section) || now < sp.start || now >= sp.end) {
			throw new ShopServer.Fail("专享活动不存在或已结束");
		}
		return sp;
	}

	/** The products of a category ("1" milk powder, "2" diapers), of one brand when brandId is given. */
	private static List<Product> topicProducts(Data d, String mainType, String brandId) {
		List<Product> out = new ArrayList<Product>();
		for (Goods g : d.goods) {
			if (mainType.equals(g.main_type) && (brandId == null || brandId.equals(g.brand_id))) {
				out.addAll(g.products);
			}
		}
		return out;
	}

	/** The brands having goods in the category, in seed order. */
	private static List<Object> brands(Data d, String mainType) {
		Map<String, Boolean> used = new LinkedHashMap<String, Boolean>();
		for (Goods g : d.goods) {
			if (mainType.equals(g.main_type)) {
				used.put(g.brand_id, true);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Brand b : d.brands) {
			if (used.containsKey(b.brand_id)) {
				out.add(ShopServer.obj("brand_id", b.brand_id, "brand_name", b.brand_name));
			}
		}
		return out;
	}

	/**
	 * A special sale's page: its header and a page of its goods. A running sale with isys "1" reports
	 * the whole seconds left (1 or more); other running sales their end, coming ones their start, as
	 * text. An ended or unknown sale is refused with flag "2".
	 */
	private static Map<String, Object> special(ShopServer s, String scId, int page) {
		Special sp = s.data.special(scId);
		long now = System.currentTimeMillis();
		if (sp == null || now >= sp.end) {
			throw new ShopServer.Fail("2", "该特卖已结束", null);
		}
		String toTime;
		String isys = sp.start <= now && "1".equals(sp.isys) ? "1" : "0";
		if ("1".equals(isys)) {
			toTime = String.valueOf(Math.max(1, (sp.end - now + 999) / 1000));
		} else if (sp.start <= now) {
			toTime = ShopServer.time(sp.end, "MM月dd日 HH:mm") + "结束";
		} else {
			toTime = ShopServer.time(sp.start, "MM月dd日 HH:mm") + "开始";
		}
		return ShopServer.obj("sc_id", sp.sc_id, "name", sp.name, "isys", isys, "to_time", toTime,
				"app_intro_image", s.img(sp.image), "listPer", page(s, products(s.data, sp.products), page));
	}

	/**
	 * A flash-sale session: "1" the one that ended at the start of the running one, "2" the running one,
	 * "3" the next. to_time is always the seconds until the running session ends (1 or more).
	 */
	private static Map<String, Object> seckill(ShopServer s, String flag) {
		Data.Seckill k = s.data.seckill;
		if (k == null || k.sessions.isEmpty()) {
			throw new ShopServer.Fail("暂无秒杀活动");
		}
		int shift;
		if ("1".equals(flag)) {
			shift = -1;
		} else if ("2".equals(flag)) {
			shift = 0;
		} else if ("3".equals(flag)) {
			shift = 1;
		} else {
			throw new ShopServer.Fail("参数flag错误");
		}
		long now = System.currentTimeMillis();
		long running = CatalogApi.sessionStart(k, now);
		long start = running + shift * DAY;
		long day = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
		List<Object> ms = new ArrayList<Object>();
		for (SeckillItem item : k.sessions.get((int) Math.floorMod(day, (long) k.sessions.size()))) {
			Product p = s.data.product(item.product_id);
			if (p == null) {
				continue;
			}
			Map<String, Object> row = row(s, p);
			row.put("price", item.price);
			row.put("discount_rate", String.format(Locale.US, "%.1f",
					Double.parseDouble(item.price) * 10 / Double.parseDouble(p.mktprice)));
			row.put("limitbuy_sg_quantity", String.valueOf(item.limit));
			row.put("ywhflag", String.valueOf(item.stock > 0));
			ms.add(row);
		}
		return ShopServer.obj("ms", ms, "to_time", String.valueOf(CatalogApi.secondsToNextSession(k, now)),
				"to_time_js", ShopServer.time(running - DAY, "MM月dd日 HH:mm") + "场",
				"to_time_jj", ShopServer.time(running + DAY, "MM月dd日 "));
	}
}
