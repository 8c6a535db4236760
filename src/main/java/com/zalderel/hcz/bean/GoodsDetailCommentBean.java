/*
 * Read-only product review with author, text, score, time and attached images; score and time stay
 * strings for the caller to parse.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品评论
 */
public class GoodsDetailCommentBean implements Serializable {

	private static final long serialVersionUID = -3694891758723939577L;

	private String author; // 评论人

	private String comment; // 评论内容

	/**
	 * 评分, an integer "1" to "5".
	 */
	private String score;

	/**
	 * 评论时间, epoch seconds as text.
	 */
	private String time;

	/**
	 * 评论图片. An ArrayList, so the list can travel in an Intent as it is.
	 */
	private ArrayList<GoodsDetailImagesBean> listCommentImage;

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public String getScore() {
		return score;
	}

	/**
	 * Multiply by 1000 before building a java.util.Date, which counts milliseconds; for example,
	 * "86400" becomes 86400000L.
	 */
	public String getTime() {
		return time;
	}

	public ArrayList<GoodsDetailImagesBean> getListCommentImage() {
		return listCommentImage;
	}
}
