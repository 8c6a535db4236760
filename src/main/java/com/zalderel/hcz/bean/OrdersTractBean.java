/*
 * Holds one order's tracking data: order id, payment, paymentTohanzi, area name, snum and a list
 * of OrdersTractEmsBean entries. Payment and paymentTohanzi are separate fields, so setting one
 * leaves the other unchanged.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class OrdersTractBean implements Serializable {

	private static final long serialVersionUID = -2316263085504950404L;

    private String order_id;
    private String payment;
    private String area_name;
    private String snum;
    private String paymentTohanzi;
    /**
     * Written along with the bean during serialization; the getter returns the stored list
     * reference, so edits made through it reach this bean.
     */
    private List<OrdersTractEmsBean> exp_info;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getSnum() {
        return snum;
    }

    public void setSnum(String snum) {
        this.snum = snum;
    }

    public List<OrdersTractEmsBean> getExp_info() {
        return exp_info;
    }

    public void setExp_info(List<OrdersTractEmsBean> exp_info) {
        this.exp_info = exp_info;
    }

	public String getPaymentTohanzi() {
		return paymentTohanzi;
	}

	public void setPaymentTohanzi(String paymentTohanzi) {
		this.paymentTohanzi = paymentTohanzi;
	}

}
