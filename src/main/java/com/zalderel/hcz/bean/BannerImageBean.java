/*
 * Carries one banner image record, an id, three url strings and a storage value, and only stores
 * and returns each of them.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

public class BannerImageBean implements Serializable {

   
	/**
	 * Stream version for Java serialization; keep it unchanged so that banners serialized earlier
	 * still deserialize.
	 */
	private static final long serialVersionUID = 6975696193117102766L;

	private String image_id;

    private String m_url;
    
    private String l_url;
    
    private String s_url;
    
    
    private String storage;

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getM_url() {
		return m_url;
	}

	public void setM_url(String m_url) {
		this.m_url = m_url;
	}

	public String getL_url() {
		return l_url;
	}

	public void setL_url(String l_url) {
		this.l_url = l_url;
	}

	public String getS_url() {
		return s_url;
	}

	public void setS_url(String s_url) {
		this.s_url = s_url;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}
    
    

}
