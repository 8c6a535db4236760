/*
 * Combines an AppOrderBean with two ShoppingCarBean lists, products and promptMsg, and sets and
 * reads them as given. Both lists hold the same element type, and the getters return the stored
 * lists themselves, not copies.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartInfoBean implements Serializable {


	private static final long serialVersionUID = -6995623150731184260L;

	private AppOrderBean appOrder;

	private ArrayList<ShoppingCarBean> products;

	private ArrayList<ShoppingCarBean> promptMsg;

	public ArrayList<ShoppingCarBean> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<ShoppingCarBean> products) {
		this.products = products;
	}

	public ArrayList<ShoppingCarBean> getPromptMsg() {
		return promptMsg;
	}

	public void setPromptMsg(ArrayList<ShoppingCarBean> promptMsg) {
		this.promptMsg = promptMsg;
	}
	public AppOrderBean getAppOrder() {
		return appOrder;
	}

	public void setAppOrder(AppOrderBean appOrder) {
		this.appOrder = appOrder;
	}


}
