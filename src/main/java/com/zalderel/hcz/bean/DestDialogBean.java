/*
 * Mutable holder that the region picker fills through setters as each level is settled; callers
 * then read back the chosen province, city and district. Only the ids and names have getters. The
 * three BK ids can be set but are never handed out by this class.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 地区选择的结果：省、市、区的region id、名称和BK id
 */
public class DestDialogBean implements Serializable {

	private static final long serialVersionUID = -776448854689784673L;

	private String proId;

	private String proName;

	private String proBkId;

	private String cityId;

	private String cityName;

	private String cityBkId;

	private String distId;

	private String distName;

	private String distBkid;

	public String getProId() {
		return proId;
	}

	/**
	 * Each setter touches only its own field, so changing the province leaves the old city and
	 * district in place until they are set again.
	 */
	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public void setProBkId(String proBkId) {
		this.proBkId = proBkId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityBkId(String cityBkId) {
		this.cityBkId = cityBkId;
	}

	public String getDistId() {
		return distId;
	}

	public void setDistId(String distId) {
		this.distId = distId;
	}

	public String getDistName() {
		return distName;
	}

	public void setDistName(String distName) {
		this.distName = distName;
	}

	public void setDistBkid(String distBkid) {
		this.distBkid = distBkid;
	}
}
