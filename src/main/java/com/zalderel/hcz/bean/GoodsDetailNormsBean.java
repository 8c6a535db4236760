/*
 * Stores one spec entry, a product id, spec text and three flag strings, each only set and read
 * back. The flags are independent fields: the bean does not check that they hold 0 or 1 or that
 * they agree with each other.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 水果生鲜商品规格
 *
 */
public class GoodsDetailNormsBean implements Serializable {
	
	
	/**
	 * Stream version for Java serialization; keep it fixed so that entries written earlier still
	 * load.
	 */
	private static final long serialVersionUID = -6771970484832358761L;

	private String product_id;
	
	private String spec_info;
	
	private String is_default;
	
	private String defflag;
	
	//"是否供应" 是=1;否=0
	private String ywhflag;
	
	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getSpec_info() {
		return spec_info;
	}

	public void setSpec_info(String spec_info) {
		this.spec_info = spec_info;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getDefflag() {
		return defflag;
	}

	public void setDefflag(String defflag) {
		this.defflag = defflag;
	}

	public String getYwhflag() {
		return ywhflag;
	}

	public void setYwhflag(String ywhflag) {
		this.ywhflag = ywhflag;
	}
	
}
