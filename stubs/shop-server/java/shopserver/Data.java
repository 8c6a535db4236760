// Stand-in for the shop's backend (not the real server): the in-memory state, loaded from seed.json.
package shopserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. The fields named as in seed.json come from the seed; times given
 * there as offsets in hours ("*_h") are turned into epoch millis relative to the load time, so the
 * data stays live. The rest (codes, indexes) is state built at load and dropped by a reset.
 */
public class Data {
	static final long HOUR = 3600000L;

	public String splash;
	public About about;
	public Version version;
	public List<Brand> brands = new ArrayList<Brand>();
	public List<Goods> goods = new ArrayList<Goods>();
	public List<Special> specials = new ArrayList<Special>();
	public Seckill seckill;
	public List<Banner> banners = new ArrayList<Banner>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<CouponTemplate> coupon_templates = new ArrayList<CouponTemplate>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<Region> regions = new ArrayList<Region>();
	public List<Member> members = new ArrayList<Member>();

	/** When the seed was loaded, cut down to the whole hour: the zero of every "*_h" offset. */
	public transient long loadedAt;
	transient Map<String, Goods> goodsById = new HashMap<String, Goods>();
	transient Map<String, Product> productById = new HashMap<String, Product>();
	transient Map<String, Region> regionById = new HashMap<String, Region>();
	transient Map<String, CouponTemplate> templateById = new HashMap<String, CouponTemplate>();
	/** Verification codes by purpose and account: "regist:1380..." / "reset:1380...". */
	transient Map<String, String> codes = new HashMap<String, String>();
	/** The last code issued for an account, whatever its purpose. */
	transient Map<String, String> lastCode = new HashMap<String, String>();
	/** Each member's checkout set from the last accountCart, by member id. */
	transient Map<String, CheckoutApi.Checkout> checkouts = new HashMap<String, CheckoutApi.Checkout>();

	public static class About {
		public String name, kf_tel, weixin, desc;
	}

	public static class Version {
		public String versionName, message, url, type;
		public int versionCode;
	}

	public static class Brand {
		public String brand_id, brand_name;
	}

	/** A goods; main_type "1" milk powder, "2" diapers, "" other; area_type "1" domestic, "2" bonded, "3" overseas. */
	public static class Goods {
		public String goods_id, brand_id, brief, main_type, area_type;
		public List<String> intro = new ArrayList<String>();
		public List<Product> products = new ArrayList<Product>();

		public boolean isSeas() {
			return "2".equals(area_type) || "3".equals(area_type);
		}
	}

	/** One sellable spec of a goods. */
	public static class Product {
		public String product_id, biku_id, name, spec, price, mktprice, discount_rate, marketable;
		public int stock, limit;
		public List<String> images = new ArrayList<String>();
		public transient Goods goods;
	}

	/** A special sale; section "sale" (home hot sale), "dutyfree", "overseas", "soon" or "vip". */
	public static class Special {
		public String sc_id, name, section, isys, image, maintenance_type, product_id;
		public double start_h, end_h;
		public List<String> products = new ArrayList<String>();
		public transient long start, end;
	}

	/** Daily flash sale: a session starts each day at start_hour and runs to the next one. */
	public static class Seckill {
		public String sc_id, name, image;
		public int start_hour;
		/** Day n (counted from the epoch, local time) sells sessions[n % size]. */
		public List<List<SeckillItem>> sessions = new ArrayList<List<SeckillItem>>();
	}

	public static class SeckillItem {
		public String product_id, price;
		public int limit, stock;
	}

	/** slot "1" home, "2" reputation tab; ptype "list" (ids = goods ids) or "detail" (product_id). */
	public static class Banner {
		public String slot, ptype, title, product_id, image;
		public List<String> ids = new ArrayList<String>();
	}

	public static class Comment {
		public String comment_id, goods_id, product_id, member_id, author, avatar, comment;
		public int score, praise;
		public double time_h;
		public List<String> images = new ArrayList<String>();
		public transient long time;
		/** Members who praised it. */
		public transient List<String> praisedBy = new ArrayList<String>();
	}

	/** cpns_type "1" voucher (代金券), "2" 满减 (needs min_amount). */
	public static class CouponTemplate {
		public String cpns_id, cpns_name, cpns_type, cpns_price, min_amount, use_rule, use_desc;
		public double from_h, to_h;
		public transient long from, to;
	}

	/** An issued coupon code; member_id "" while unbound. */
	public static class Coupon {
		public String memc_code, cpns_id, member_id;
		public boolean used;
	}

	/** A province, city or county; children one level down. */
	public static class Region {
		public String region_id, local_name, bk_id;
		public List<Region> children = new ArrayList<Region>();
		public transient String p_region_id;
	}

	public static class Member {
		public String member_id, mobile, email, password, nick_name, sex, b_year, b_month, b_day, avatar;
		public List<Address> addresses = new ArrayList<Address>();
		public List<Favourite> favourites = new ArrayList<Favourite>();
		public List<CartLine> cart = new ArrayList<CartLine>();
		public List<Order> orders = new ArrayList<Order>();
		/** The real-name record: name, ID number and the image names of the ID card's front and back. */
		public String real_name, ident_code, ident_front, ident_back;

		/** The account name: the phone, else the email. */
		public String account() {
			return mobile != null && !mobile.isEmpty() ? mobile : email;
		}
	}

	/** area: region ids of province, city, county. */
	public static class Address {
		public String addr_id, name, mobile, tel, addr, def_addr;
		public List<String> area = new ArrayList<String>();
	}

	public static class Favourite {
		public String product_id;
		public double time_h;
		public transient long time;
	}

	public static class CartLine {
		public String product_id;
		public int quantity;
	}

	public static class Order {
		public String order_id, order_rel, status, payment, addr_id, cost_freight, pmt_order, coupon;
		public String ship_name, ship_addr, ship_mobile;
		public double created_h;
		public List<OrderLine> lines = new ArrayList<OrderLine>();
		public Express express = new Express();
		public transient long created;
		/** The invoice: is_tax "true" when wanted, tax_type "personal" or "company", tax_company the company's name. */
		public String is_tax = "false", tax_type, tax_company;
	}

	public static class OrderLine {
		public String product_id, price, is_comments;
		public int quantity;
	}

	public static class Express {
		public String carrier = "", snum = "";
		public List<ExpressEvent> events = new ArrayList<ExpressEvent>();
	}

	public static class ExpressEvent {
		public String desc;
		public double h;
		public transient long time;
	}

	static Data load(String path) throws IOException {
		Data d;
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(in, Data.class);
		}
		d.index(System.currentTimeMillis());
		return d;
	}

	private long at(double hours) {
		return loadedAt + (long) (hours * HOUR);
	}

	private void index(long now) {
		loadedAt = now - now % HOUR;
		for (Goods g : goods) {
			goodsById.put(g.goods_id, g);
			for (Product p : g.products) {
				p.goods = g;
				productById.put(p.product_id, p);
			}
		}
		for (Special s : specials) {
			s.start = at(s.start_h);
			s.end = at(s.end_h);
		}
		for (Comment c : comments) {
			c.time = at(c.time_h);
		}
		for (CouponTemplate t : coupon_templates) {
			t.from = at(t.from_h);
			t.to = at(t.to_h);
			templateById.put(t.cpns_id, t);
		}
		indexRegions(regions, "0");
		for (Member m : members) {
			for (Favourite f : m.favourites) {
				f.time = at(f.time_h);
			}
			for (Order o : m.orders) {
				o.created = at(o.created_h);
				if (o.order_rel == null) {
					o.order_rel = o.order_id;
				}
				for (ExpressEvent e : o.express.events) {
					e.time = at(e.h);
				}
				Address a = address(m, o.addr_id);
				if (a != null && o.ship_name == null) {
					o.ship_name = a.name;
					o.ship_mobile = a.mobile;
					o.ship_addr = areaText(a) + a.addr;
				}
			}
		}
	}

	private void indexRegions(List<Region> list, String parent) {
		for (Region r : list) {
			r.p_region_id = parent;
			regionById.put(r.region_id, r);
			indexRegions(r.children, r.region_id);
		}
	}

	/** The member whose id, phone or email is the given text; null if none. */
	Member member(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (Member m : members) {
			if (account.equals(m.member_id) || account.equals(m.mobile) || account.equalsIgnoreCase(m.email == null ? "" : m.email)) {
				return m;
			}
		}
		return null;
	}

	Member memberById(String memberId) {
		for (Member m : members) {
			if (m.member_id.equals(memberId)) {
				return m;
			}
		}
		return null;
	}

	/** The member with that id, or a refusal "会员不存在". */
	Member memberOrFail(String memberId) {
		Member m = memberById(memberId);
		if (m == null) {
			throw new ShopServer.Fail("会员不存在");
		}
		return m;
	}

	Product product(String productId) {
		return productId == null ? null : productById.get(productId);
	}

	Goods goods(String goodsId) {
		return goodsId == null ? null : goodsById.get(goodsId);
	}

	Special special(String scId) {
		for (Special s : specials) {
			if (s.sc_id.equals(scId)) {
				return s;
			}
		}
		return null;
	}

	static Address address(Member m, String addrId) {
		for (Address a : m.addresses) {
			if (a.addr_id.equals(addrId)) {
				return a;
			}
		}
		return null;
	}

	/** Province, city and county names run together, e.g. "广东省深圳市南山区". */
	String areaText(Address a) {
		StringBuilder sb = new StringBuilder();
		for (String id : a.area) {
			Region r = regionById.get(id);
			if (r != null) {
				sb.append(r.local_name);
			}
		}
		return sb.toString();
	}

	/** The next free member id. */
	String nextMemberId() {
		long max = 10000;
		for (Member m : members) {
			try {
				max = Math.max(max, Long.parseLong(m.member_id));
			} catch (NumberFormatException e) {
				// a non-numeric id takes no part in the numbering
			}
		}
		return String.valueOf(max + 1);
	}
}
