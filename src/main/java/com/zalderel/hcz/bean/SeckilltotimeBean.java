/*
 * Groups a list of SeckillBean entries with three time strings. The fields are public and also
 * have getters and setters, so both paths read and write the same state. No serialVersionUID is
 * declared, so the JVM derives one from the class shape.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class SeckilltotimeBean  implements Serializable {
	
	/**
	 * Serializing this bean also writes each SeckillBean, so that class must be serializable.
	 */
	public List<SeckillBean> ms;

	public String to_time;
	public String to_time_js;
	public String to_time_jj;
	
	
	public List<SeckillBean> getMs() {
		return ms;
	}
	public void setMs(List<SeckillBean> ms) {
		this.ms = ms;
	}
	public String getTo_time() {
		return to_time;
	}
	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}
	public String getTo_time_js() {
		return to_time_js;
	}
	public void setTo_time_js(String to_time_js) {
		this.to_time_js = to_time_js;
	}
	public String getTo_time_jj() {
		return to_time_jj;
	}
	public void setTo_time_jj(String to_time_jj) {
		this.to_time_jj = to_time_jj;
	}
	
	
	
	
}
