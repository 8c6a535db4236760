/*
 * Holds the money figures and the coupon and product lists for one order total as plain fields
 * behind getters and setters, with no computation of its own. Amounts are kept as strings, so any
 * sum or comparison needs the caller to parse them first. A field that is never set reads as null.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class AmountBean implements Serializable{



	private String memc_code;                //是否是会员标识   0是非会员   1是会员
	

	private String 	cps_totalAmount;              //使用优惠券   后台计算好的金额    配合   total_amount    使用
	
	


	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -3761854049014988837L;
	private String total_amount;          //		商品总金额

	private String  is_copNum;           //是否满足领取优惠券数量
	                                
	private String  cop_money;           //可领取优惠券金额
	
	
	
	private String cost_freight;          //	运费
	private String pmt_order;             //	折扣金额
	
	private String 	cost_item;             //金额
	/**
	 * Serializing this bean also writes the list elements, so CouponBean and ShoppingCarBean
	 * objects must be serializable or writing throws NotSerializableException.
	 */
	private List<CouponBean> 	 coupons;            //优惠券
	
	
	private List<ShoppingCarBean> products;       //商品详情
	
	
	
	public String getMemc_code() {
		return memc_code;
	}
	public void setMemc_code(String memc_code) {
		this.memc_code = memc_code;
	}
	public String getCps_totalAmount() {
		return cps_totalAmount;
	}
	public void setCps_totalAmount(String cps_totalAmount) {
		this.cps_totalAmount = cps_totalAmount;
	}
	public String getTotal_amount() {
		return total_amount;
	}
	public String getIs_copNum() {
		return is_copNum;
	}
	public void setIs_copNum(String is_copNum) {
		this.is_copNum = is_copNum;
	}
	public String getCop_money() {
		return cop_money;
	}
	public void setCop_money(String cop_money) {
		this.cop_money = cop_money;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
	public String getCost_freight() {
		return cost_freight;
	}
	public void setCost_freight(String cost_freight) {
		this.cost_freight = cost_freight;
	}
	public String getPmt_order() {
		return pmt_order;
	}
	public void setPmt_order(String pmt_order) {
		this.pmt_order = pmt_order;
	}
	
	
	public String getCost_item() {
		return cost_item;
	}
	public void setCost_item(String cost_item) {
		this.cost_item = cost_item;
	}
	/**
	 * Returns the stored list itself rather than a copy, so changes made through it show up in
	 * this bean, and the same holds for getProducts.
	 */
	public List<CouponBean> getCoupons() {
		return coupons;
	}
	public void setCoupons(List<CouponBean> coupons) {
		this.coupons = coupons;
	}
	public List<ShoppingCarBean> getProducts() {
		return products;
	}
	public void setProducts(List<ShoppingCarBean> products) {
		this.products = products;
	}



	
}
