/*
 * Read-only view of one saved delivery address as received. The region is held three ways that
 * must line up: area gives region ids, areaNames the display names and areaBk_ids the BK ids, each
 * ordered province, city, district.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址
 *
 * area holds the comma-separated region ids the address form sent (province, city, district),
 * and is sent back unchanged when the address is edited.
 */
public class AddressBean implements Serializable {

	private static final long serialVersionUID = 6983885102923041804L;

	private String addr_id; // 地址id

	private String name; // 收货人

	private String mobile; // 手机号

	private String tel; // 固定电话

	private String area; // 省市区的region id，逗号分隔

	/**
	 * 省、市、区的名称, in that order. Callers join them with no separator, e.g. {"A省","B市","C区"}
	 * gives "A省B市C区".
	 */
	private String[] areaNames;

	/**
	 * BK ids of the province, city and district, in that order; callers read indexes 0 to 2.
	 */
	private List<String> areaBk_ids;

	private String addr; // 详细地址

	private String def_addr; // 是否默认地址   1是   0否

	public String getAddr_id() {
		return addr_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTel() {
		return tel;
	}

	public String getArea() {
		return area;
	}

	/**
	 * Returns the stored array itself, so any change a caller makes to its elements changes this
	 * bean.
	 */
	public String[] getAreaNames() {
		return areaNames;
	}

	public List<String> getAreaBk_ids() {
		return areaBk_ids;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * Test with "1".equals(...); any other value, null included, means the address is not the
	 * default.
	 */
	public String getDef_addr() {
		return def_addr;
	}
}
