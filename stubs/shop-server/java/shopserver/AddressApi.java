// Stand-in for the shop's backend (not the real server): the members' delivery addresses.
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import shopserver.Data.Address;
import shopserver.Data.Member;
import shopserver.Data.Region;

final class AddressApi {
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	private AddressApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/address/getAddreAll", r -> list(s.data, s.data.memberOrFail(r.need("member_id")), null));
		s.api("services/address/saveAddress", r -> save(s.data, r, null));
		s.api("services/address/updateAddress", r -> save(s.data, r, r.need("addr_id")));
		s.api("services/address/deleteAddress", r -> delete(s.data, r.need("member_id"), r.need("addr_id")));
		s.api("services/address/defAddr", r -> makeDefault(s.data, r.need("member_id"), r.need("addr_id")));
	}

	/** The member's address as the app's AddressBean: region ids, names and bk ids of province, city, county. */
	static Map<String, Object> bean(Data d, Address a) {
		List<String> names = new ArrayList<String>();
		List<String> bkIds = new ArrayList<String>();
		for (String id : a.area) {
			Region r = d.regionById.get(id);
			names.add(r == null ? "" : r.local_name);
			bkIds.add(r == null ? "" : r.bk_id);
		}
		return ShopServer.obj("addr_id", a.addr_id, "name", a.name, "mobile", a.mobile, "tel", a.tel == null ? "" : a.tel,
				"area", String.join(",", a.area), "areaNames", names, "areaBk_ids", bkIds, "addr", a.addr,
				"def_addr", a.def_addr);
	}

	/** The member's addresses: the given one first (if any), then the default, then the rest as stored. */
	private static List<Object> list(Data d, Member m, Address first) {
		List<Object> out = new ArrayList<Object>();
		if (first != null) {
			out.add(bean(d, first));
		}
		for (Address a : m.addresses) {
			if (a != first && "1".equals(a.def_addr)) {
				out.add(bean(d, a));
			}
		}
		for (Address a : m.addresses) {
			if (a != first && !"1".equals(a.def_addr)) {
				out.add(bean(d, a));
			}
		}
		return out;
	}

	/** The member's address of that id, or a refusal: members change only their own addresses. */
	private static Address owned(Member m, String addrId) {
		Address a = Data.address(m, addrId);
		if (a == null) {
			throw new ShopServer.Fail("地址不存在");
		}
		return a;
	}

	/** The three region ids "province,city,county", each the child of the one before; or a refusal. */
	private static List<String> area(Data d, String text) {
		String[] ids = text.split(",");
		String parent = "0";
		List<String> area = new ArrayList<String>();
		for (String id : ids) {
			Region r = d.regionById.get(id.trim());
			if (r == null || !parent.equals(r.p_region_id)) {
				throw new ShopServer.Fail("请选择正确的地区");
			}
			area.add(r.region_id);
			parent = r.region_id;
		}
		if (area.size() != 3) {
			throw new ShopServer.Fail("请选择正确的地区");
		}
		return area;
	}

	private static void setDefault(Member m, Address def) {
		for (Address a : m.addresses) {
			a.def_addr = a == def ? "1" : "0";
		}
	}

	/** Adds an address (addrId null) or changes one of the member's; the reply lists it first. */
	private static Object save(Data d, ShopServer.Req r, String addrId) {
		Member m = d.memberOrFail(r.need("member_id"));
		Address a = addrId == null ? new Address() : owned(m, addrId);
		String mobile = r.need("mobile");
		if (!MOBILE.matcher(mobile).matches()) {
			throw new ShopServer.Fail("请输入正确的手机号");
		}
		List<String> area = area(d, r.need("area"));
		String name = r.need("name");
		String addr = r.need("addr");
		a.name = name;
		a.mobile = mobile;
		a.tel = r.get("tel") == null ? "" : r.get("tel").trim();
		a.area = area;
		a.addr = addr;
		if (addrId == null) {
			a.addr_id = nextAddressId(d);
			a.def_addr = "0";
			m.addresses.add(a);
		}
		if ("1".equals(r.get("def_addr")) || m.addresses.size() == 1) {
			setDefault(m, a);
		} else if ("1".equals(a.def_addr)) {
			// Unticked on the default: the default passes to the first other address.
			for (Address other : m.addresses) {
				if (other != a) {
					setDefault(m, other);
					break;
				}
			}
		}
		return list(d, m, a);
	}

	/** Removes the member's address; the reply lists the remaining ones. The first left takes over as default. */
	private static Object delete(Data d, String memberId, String addrId) {
		Member m = d.memberOrFail(memberId);
		Address a = owned(m, addrId);
		m.addresses.remove(a);
		if ("1".equals(a.def_addr) && !m.addresses.isEmpty()) {
			setDefault(m, m.addresses.get(0));
		}
		return list(d, m, null);
	}

	private static Object makeDefault(Data d, String memberId, String addrId) {
		Member m = d.memberOrFail(memberId);
		setDefault(m, owned(m, addrId));
		return null;
	}

	/** The next free address id over all members. */
	private static String nextAddressId(Data d) {
		long max = 500;
		for (Member m : d.members) {
			for (Address a : m.addresses) {
				try {
					max = Math.max(max, Long.parseLong(a.addr_id));
				} catch (NumberFormatException e) {
					// a non-numeric id takes no part in the numbering
				}
			}
		}
		return String.valueOf(max + 1);
	}
}
