/*
 * Pairs an isRefresh string with a list of SalesGoodsBean entries; no serialVersionUID is
 * declared, so the JVM derives one from the class shape.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WellOnLineGoodsBean implements Serializable {

	/**
	 * Stored as a string, so compare it with equals; values other than 0 and 1 are accepted
	 * without a check.
	 */
	private String isRefresh;// 0不能刷新 1可以刷新
	private ArrayList<SalesGoodsBean> soonList;

	public String getIsRefresh() {
		return isRefresh;
	}

	public void setIsRefresh(String isRefresh) {
		this.isRefresh = isRefresh;
	}

	public ArrayList<SalesGoodsBean> getSoonList() {
		return soonList;
	}

	public void setSoonList(ArrayList<SalesGoodsBean> soonList) {
		this.soonList = soonList;
	}

}
