/*
 * Mutable region record with a link to its parent region, filled field by field through setters.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 省、市、区的一条地区记录
 *
 * Provinces have p_region_id "0"; a city's p_region_id is its province's region_id, and a
 * district's is its city's.
 */
public class DestinationBean implements Serializable {

	private static final long serialVersionUID = -2765670983550582840L;

	private String region_id; // 地区id

	private String local_name; // 地区名称

	private String p_region_id; // 上级地区id

	private String bk_id; // BK id

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getLocal_name() {
		return local_name;
	}

	public void setLocal_name(String local_name) {
		this.local_name = local_name;
	}

	/**
	 * A region's children are the records whose value here equals its region_id as a string; for
	 * example, the districts of city "12" hold "12".
	 */
	public String getP_region_id() {
		return p_region_id;
	}

	public void setP_region_id(String p_region_id) {
		this.p_region_id = p_region_id;
	}

	public String getBk_id() {
		return bk_id;
	}

	public void setBk_id(String bk_id) {
		this.bk_id = bk_id;
	}
}
