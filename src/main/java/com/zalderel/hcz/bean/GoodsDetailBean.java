/*
 * Gathers what is shown for one goods item: ids, name and prices, flag strings, timing values, and
 * lists of comment, image, complex and norm entries. Every member only stores and returns a value,
 * except getIntroStr, which splits the intro text on commas. Flags and prices are strings, so
 * callers compare them with equals and parse them before any arithmetic. Unset fields read as
 * null, and seconds reads as 0.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailBean implements Serializable{

	/**
	 * Serialization stream version. The ArrayList fields are written along with the bean, so each
	 * element type must be serializable for the bean to be written.
	 */
	private static final long serialVersionUID = -2921688833375154433L;

	
	 private String goodsflag;                  //商品类型   1:普通    2:抢购
	
	 private String ys_time;                    //预售时间倒计时
	 
     private String limitbuy_sg_quantity;                    //	每人购买限制数量
	
	//是=1;否=0
	private String ywhflag ;
	
	private String marketable;
	
	private String product_id;
	
	private String  biku_id;
	
	/**
	 * Only the string is stored; the meanings of 1 and 2 given in the comment are not enforced, so
	 * any value is accepted.
	 */
	private String  islike;   //是否收藏标识    1收藏    2未收藏
	
	private String  pls;  //该商品下评论数量
	
	
	/*
	 * 分享
	 */
	
	private String  waphttp;    
	
	public String getMarketable() {
		return marketable;
	}

	public void setMarketable(String marketable) {
		this.marketable = marketable;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getBiku_id() {
		return biku_id;
	}

	public void setBiku_id(String biku_id) {
		this.biku_id = biku_id;
	}

	public String getPls() {
		return pls;
	}

	public void setPls(String pls) {
		this.pls = pls;
	}

	/**
	 * Declared between accessors; where a field sits in the source has no effect on behavior.
	 */
	private String goods_id;
	private String name;
	private String price;
	private String mktprice;
	
	private String intro;
	private String discount_rate;
	private String app_special_tag;
	
	private String app_gift_content;
	
	private String to_time;
	
	/**
	 * Typed as ArrayList rather than List, so callers of the setter must pass an ArrayList.
	 */
	private ArrayList<GoodsDetailCommentBean> listComment;
	
	private ArrayList<GoodsDetailImagesBean> listImage;
	
	//水果生鲜图文详情
	private String brief;
	
	private ArrayList<GoodsDetailComplexBean> listComplex;
	
	private ArrayList<GoodsDetailNormsBean> listNorms;




	/**
	 * Primitive int, so an unset value reads as 0, not null.
	 */
	private int seconds;
	

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public ArrayList<GoodsDetailNormsBean> getListNorms() {
		return listNorms;
	}

	public void setListNorms(ArrayList<GoodsDetailNormsBean> listNorms) {
		this.listNorms = listNorms;
	}

	public ArrayList<GoodsDetailComplexBean> getListComplex() {
		return listComplex;
	}

	public void setListComplex(ArrayList<GoodsDetailComplexBean> listComplex) {
		this.listComplex = listComplex;
	}

	public String getGoodsflag() {
		return goodsflag;
	}

	public void setGoodsflag(String goodsflag) {
		this.goodsflag = goodsflag;
	}

	public String getYs_time() {
		return ys_time;
	}

	public void setYs_time(String ys_time) {
		this.ys_time = ys_time;
	}

	public String getLimitbuy_sg_quantity() {
		return limitbuy_sg_quantity;
	}

	public void setLimitbuy_sg_quantity(String limitbuy_sg_quantity) {
		this.limitbuy_sg_quantity = limitbuy_sg_quantity;
	}

	public String getYwhflag() {
		return ywhflag;
	}

	public void setYwhflag(String ywhflag) {
		this.ywhflag = ywhflag;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public String getWaphttp() {
		return waphttp;
	}

	public void setWaphttp(String waphttp) {
		this.waphttp = waphttp;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMktprice() {
		return mktprice;
	}

	public void setMktprice(String mktprice) {
		this.mktprice = mktprice;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	/**
	 * Returns null for a null or empty intro, so callers must null-check before they iterate.
	 * Otherwise it splits on each comma with String.split, which drops trailing empty pieces but
	 * keeps inner and leading ones. For example, "a,,b" gives {"a","","b"}, "a,b," gives {"a","b"}
	 * and ",a" gives {"","a"}. Text with no comma gives a one-element array holding the whole
	 * intro. A string of only spaces is not treated as empty.
	 */
	public String[] getIntroStr(){
		if(intro==null || intro.length()==0){
			return null;
		}
		
		return intro.split(",");
		
	}

	public String getDiscount_rate() {
		return discount_rate;
	}

	public void setDiscount_rate(String discount_rate) {
		this.discount_rate = discount_rate;
	}

	public String getApp_special_tag() {
		return app_special_tag;
	}

	public void setApp_special_tag(String app_special_tag) {
		this.app_special_tag = app_special_tag;
	}

	public String getApp_gift_content() {
		return app_gift_content;
	}

	public void setApp_gift_content(String app_gift_content) {
		this.app_gift_content = app_gift_content;
	}


	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}
	

	public ArrayList<GoodsDetailCommentBean> getListComment() {
		return listComment;
	}

	public void setListComment(ArrayList<GoodsDetailCommentBean> listComment) {
		this.listComment = listComment;
	}

	public ArrayList<GoodsDetailImagesBean> getListImage() {
		return listImage;
	}

	public void setListImage(ArrayList<GoodsDetailImagesBean> listImage) {
		this.listImage = listImage;
	}

	
}
