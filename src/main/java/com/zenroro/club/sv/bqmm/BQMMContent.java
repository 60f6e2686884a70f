/*
 * Serializable holder for one sticker or GIF message payload: a type, a content string, a pixel
 * size, an animation flag, push text and an image id, each with a plain getter and setter.
 */
package com.zenroro.club.sv.bqmm;

import java.io.Serializable;

public class BQMMContent implements Serializable{
	/**
	 * Intended values for type; setType accepts any int, so nothing here enforces them.
	 */
	public static final int MSG_TYPE_STICKER = 1;
	public static final int MSG_TYPE_GIF = 2;
	
	private int type;
	private String contentArray;
	private int height;
	private int width;
	private boolean isAnimated;
	private String pushContent;
	private String imageId;
	
	public String getContentArray() {
		return contentArray;
	}
	public int getHeight() {
		return height;
	}
	public String getImageId() {
		return imageId;
	}
	public String getPushContent() {
		return pushContent;
	}
	public int getType() {
		return type;
	}
	public int getWidth() {
		return width;
	}
	public boolean isAnimated() {
		return isAnimated;
	}
	public void setAnimated(boolean isAnimated) {
		this.isAnimated = isAnimated;
	}
	public void setContentArray(String contentArray) {
		this.contentArray = contentArray;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
}
