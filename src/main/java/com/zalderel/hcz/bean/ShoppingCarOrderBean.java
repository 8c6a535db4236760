/*
 * Holds one cart order: an AmountBean, an address bean, a product list and four strings, each
 * stored and returned. AmountBean has its own products and is_copNum fields, which are separate
 * from the ones here, so setting one copy does not change the other.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarOrderBean implements Serializable {


	/**
	 * Stream version for Java serialization; the nested beans and list elements are written too
	 * and must be serializable.
	 */
	private static final long serialVersionUID = 4383633699612697030L;

	private AmountBean amount ;
	
	private OrderAddressBean addrs;
	
	private List<ShoppingCarBean> products;
	
	private String isseas;
	
	private String invoice;
	
	private String ints;
	
	private String is_copNum;
	
	

	public AmountBean getAmount() {
		return amount;
	}

	public void setAmount(AmountBean amount) {
		this.amount = amount;
	}

	public OrderAddressBean getAddrs() {
		return addrs;
	}

	public void setAddrs(OrderAddressBean addrs) {
		this.addrs = addrs;
	}

	public List<ShoppingCarBean> getProducts() {
		return products;
	}

	public void setProducts(List<ShoppingCarBean> products) {
		this.products = products;
	}

	public String getIsseas() {
		return isseas;
	}

	public void setIsseas(String isseas) {
		this.isseas = isseas;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getInts() {
		return ints;
	}

	public void setInts(String ints) {
		this.ints = ints;
	}

	public String getIs_copNum() {
		return is_copNum;
	}

	public void setIs_copNum(String is_copNum) {
		this.is_copNum = is_copNum;
	}

	
}
