/*
 * Read-only word-of-mouth post linked to a product by product_id. It carries the author, avatar,
 * text, image, like count and whether the current user has liked it.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 口碑
 */
public class GrowingPublicPraiseBean implements Serializable {

	private static final long serialVersionUID = -6120373630236679771L;

	private String comment_id; // 口碑id

	private String avatar_pic; // 头像

	private String author; // 作者

	private String time; // 时间

	private String comment; // 内容

	private String images; // 口碑图片地址

	private String praise; // 点赞数

	private String whether; // 当前用户是否点赞过   "yes"是

	private String product_id; // 商品id

	public String getComment_id() {
		return comment_id;
	}

	public String getAvatar_pic() {
		return avatar_pic;
	}

	public String getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}

	public String getComment() {
		return comment;
	}

	public String getImages() {
		return images;
	}

	public String getPraise() {
		return praise;
	}

	/**
	 * Only the exact text "yes" counts as liked; any other value, null included, means not liked.
	 */
	public String getWhether() {
		return whether;
	}

	public String getProduct_id() {
		return product_id;
	}
}
