/*
 * Adds to SalesGoodsBean a flag that decides how to_time is shown, and the list of goods in the
 * special.
 */
package com.zalderel.hcz.bean;

import java.util.List;

/**
 * 特卖详情: the special itself plus a page of its goods.
 */
public class SalesSpecialGoodsBean extends SalesGoodsBean {

	/**
	 * Serialization gives each class in the hierarchy its own version, so this value covers only
	 * the fields declared here.
	 */
	private static final long serialVersionUID = 7976412956960638048L;

	/**
	 * "1" means to_time holds the seconds left and is counted down; otherwise to_time is shown as
	 * text.
	 */
	private String isys;

	private List<SalesTopicGoodsBean> listPer; // 特卖商品

	public String getIsys() {
		return isys;
	}

	public List<SalesTopicGoodsBean> getListPer() {
		return listPer;
	}
}
