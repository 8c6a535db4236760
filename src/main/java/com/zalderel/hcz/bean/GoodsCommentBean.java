/*
 * Pairs a score string with a list of comment entries, and sets and reads both as given.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsCommentBean implements Serializable {

   
	private static final long serialVersionUID = 8999818059251558019L;

	private String zscore;
    
    /**
     * The getter returns this same list reference, so edits made through it change the bean.
     */
    private List<GoodsDetailCommentBean> listComment;

	public String getZscore() {
		return zscore;
	}

	public void setZscore(String zscore) {
		this.zscore = zscore;
	}

	public List<GoodsDetailCommentBean> getListComment() {
		return listComment;
	}

	public void setListComment(List<GoodsDetailCommentBean> listComment) {
		this.listComment = listComment;
	}
    
    
}
