/*
 * Public mutable fields for one image entry, with no methods.
 */
package com.zalderel.hcz.bean;

import java.io.Serializable;

/**
 * 自定义一个图片实体类，包含原图ID，缩略图地址，原图地址，状态
 */
public class UserImgsInfo implements Serializable{

	private static final long serialVersionUID = 1154597031171043385L;
	public String imageId;//图片ID
	public String thumbnailPath;//缩略图地址
	public String imagePath;//原图地址
	/**
	 * Starts false in every new instance; nothing here changes it, so toggling it is left to
	 * whoever holds the object.
	 */
	public boolean isSelected=false;//状态
	
}
