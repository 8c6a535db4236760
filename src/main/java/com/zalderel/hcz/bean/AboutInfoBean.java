/*
 * Read-only holder of the about page's texts: no constructor or setter assigns any field, so the
 * fields are filled only by deserialization or reflection and otherwise stay null.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 关于我们页面的信息
 */
public class AboutInfoBean implements Serializable {

	private static final long serialVersionUID = 7553507098585928485L;

	private String name; // 应用名称

	private String kf_tel; // 客服热线

	private String weixin; // 微信公众号

	private String desc; // 版权说明

	public String getName() {
		return name;
	}

	public String getKf_tel() {
		return kf_tel;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getDesc() {
		return desc;
	}
}
