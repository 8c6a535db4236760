/*
 * Read-only description of an available update: its name, notes, download URL and update type.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class VersionUpdateBean implements Serializable {

	private static final long serialVersionUID = 7153092950211698374L;

	private String versionName; // 版本名称

	/**
	 * 更新说明, notes separated by ';'.
	 */
	private String message;

	private String url; // 下载地址

	private String type; // 更新类型   "1"强制更新

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Split on ';' to get one note per line; for example, "a;b" gives two notes.
	 */
	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
