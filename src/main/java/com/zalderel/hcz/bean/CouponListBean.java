/*
 * Holds a coupon list with its count limits and an order limit, and stores and returns each value
 * without checking it against the others. The class declares no serialVersionUID, so the JVM
 * derives one from the class shape, and adding or renaming a field stops copies serialized earlier
 * from loading.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class CouponListBean implements Serializable {
	
	
	/**
	 * Primitive ints read 0 when never set, while the String fields in this class stay null.
	 */
	private int  mjSelectSize;                    //满减可选张数
	
	private int  varcherSelectSize;               //代金券可选张数
	
	private String  mjSize;                      //满减券排除    张数
	
	private String  orderLimit;                   //	满减限额金额
	
	public int getMjSelectSize() {
		return mjSelectSize;
	}

	public void setMjSelectSize(int mjSelectSize) {
		this.mjSelectSize = mjSelectSize;
	}

	public int getVarcherSelectSize() {
		return varcherSelectSize;
	}

	public void setVarcherSelectSize(int varcherSelectSize) {
		this.varcherSelectSize = varcherSelectSize;
	}

	public String getMjSize() {
		return mjSize;
	}

	public void setMjSize(String mjSize) {
		this.mjSize = mjSize;
	}

	public String getOrderLimit() {
		return orderLimit;
	}

	public void setOrderLimit(String orderLimit) {
		this.orderLimit = orderLimit;
	}

	public String getVarcherSize() {
		return varcherSize;
	}

	public void setVarcherSize(String varcherSize) {
		this.varcherSize = varcherSize;
	}

	/**
	 * Declared after its accessors; Java allows this, since the order of declarations does not
	 * affect access from methods.
	 */
	private String  varcherSize;                           //代金券排除    张数
	

	private List<UseCouponBean>  coups;                           //优惠券列表



	public List<UseCouponBean> getCoups() {
		return coups;
	}

	public void setCoups(List<UseCouponBean> coups) {
		this.coups = coups;
	}
	

}
