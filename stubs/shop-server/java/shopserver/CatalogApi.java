// Stand-in for the shop's backend (not the real server): splash, regions, home sale list, banners and
// the version check.
package shopserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import shopserver.Data.Banner;
import shopserver.Data.Product;
import shopserver.Data.Region;
import shopserver.Data.Special;

final class CatalogApi {
	private CatalogApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/screen/getscreen", r -> ShopServer.obj("url", s.img(s.data.splash)));
		s.api("services/thirdDartyAdd/verifyAdd", r -> regions(s.data));
		s.api("services/Main/getmain1", r -> mainPage(s, r.page("PageNum")));
		s.api("services/banner/findAll", r -> banners(s, r.need("flag")));
		s.api("services/version/checkUpdate", r -> checkUpdate(s, r));
	}

	/** The region tree as three flat lists: provinces (p_region_id "0"), cities, counties. */
	private static Map<String, Object> regions(Data d) {
		List<Object> pro = new ArrayList<Object>();
		List<Object> city = new ArrayList<Object>();
		List<Object> county = new ArrayList<Object>();
		for (Region p : d.regions) {
			pro.add(region(p));
			for (Region c : p.children) {
				city.add(region(c));
				for (Region k : c.children) {
					county.add(region(k));
				}
			}
		}
		return ShopServer.obj("listpro", pro, "listcity", city, "listcounty", county);
	}

	private static Map<String, Object> region(Region r) {
		return ShopServer.obj("region_id", r.region_id, "local_name", r.local_name, "p_region_id", r.p_region_id,
				"bk_id", r.bk_id);
	}

	/** Specials of the section running now, in seed order. */
	static List<Special> running(Data d, String section, long now) {
		List<Special> list = new ArrayList<Special>();
		for (Special sp : d.specials) {
			if (section.equals(sp.section) && sp.start <= now && now < sp.end) {
				list.add(sp);
			}
		}
		return list;
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = (page - 1) * ShopServer.PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(all.size(), from + ShopServer.PAGE_SIZE));
	}

	/** The lowest discount among the special's products, e.g. "7.3" (shown as "7.3折起"). */
	static String lowestDiscount(Data d, Special sp) {
		double min = 10;
		for (String id : sp.products) {
			Product p = d.product(id);
			if (p != null) {
				min = Math.min(min, Double.parseDouble(p.discount_rate));
			}
		}
		return String.format(java.util.Locale.US, "%.1f", min);
	}

	/**
	 * Home hot-sale tab: running "sale" specials as flag "1" items, 10 a page; page 1 also carries the
	 * seckill tile (flag "3") and the phone-exclusive tiles (flag "4").
	 */
	private static List<Object> mainPage(ShopServer s, int page) {
		Data d = s.data;
		long now = System.currentTimeMillis();
		List<Object> out = new ArrayList<Object>();
		if (page == 1) {
			if (d.seckill != null) {
				out.add(ShopServer.obj("flag", "3", "sc_id", d.seckill.sc_id, "name", d.seckill.name,
						"app_intro_image", s.img(d.seckill.image), "maintenance_type", "3",
						"to_time", String.valueOf(secondsToNextSession(d.seckill, now))));
			}
			for (Special sp : running(d, "vip", now)) {
				out.add(ShopServer.obj("flag", "4", "sc_id", sp.sc_id, "name", sp.name, "app_intro_image", s.img(sp.image),
						"maintenance_type", sp.maintenance_type, "product_id", sp.product_id));
			}
		}
		for (Special sp : page(running(d, "sale", now), page)) {
			out.add(ShopServer.obj("flag", "1", "sc_id", sp.sc_id, "name", sp.name, "discount_rate", lowestDiscount(d, sp),
					"app_intro_image", s.img(sp.image), "to_time", ShopServer.time(sp.start, "MM月dd日 HH:mm"),
					"up_time", ShopServer.time(sp.start, "yyyy-MM-dd HH:mm:ss")));
		}
		return out;
	}

	/** Start of the flash-sale session running at that time (the latest start_hour:00 not after it). */
	static long sessionStart(Data.Seckill k, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, k.start_hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() > now) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return c.getTimeInMillis();
	}

	/** Whole seconds until the next session starts: always 1 or more. */
	static int secondsToNextSession(Data.Seckill k, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sessionStart(k, now));
		c.add(Calendar.DAY_OF_MONTH, 1);
		return (int) Math.max(1, (c.getTimeInMillis() - now + 999) / 1000);
	}

	private static List<Object> banners(ShopServer s, String slot) {
		List<Object> out = new ArrayList<Object>();
		for (Banner b : s.data.banners) {
			if (slot.equals(b.slot)) {
				out.add(ShopServer.obj("ptype", b.ptype, "title", b.title, "ids", b.ids, "product_id", b.product_id,
						"image_url", s.img(b.image)));
			}
		}
		return out;
	}

	private static Object checkUpdate(ShopServer s, ShopServer.Req r) {
		int current;
		try {
			current = Integer.parseInt(r.need("versionCode"));
		} catch (NumberFormatException e) {
			throw new ShopServer.Fail("版本号格式错误");
		}
		Data.Version v = s.data.version;
		if (v == null || v.versionCode <= current) {
			throw new ShopServer.Fail("已是最新版本");
		}
		String url = v.url.startsWith("http") ? v.url : s.baseUrl() + v.url;
		return ShopServer.obj("versionName", v.versionName, "message", v.message, "url", url, "type", v.type);
	}
}
