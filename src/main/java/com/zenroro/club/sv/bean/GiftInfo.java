/*
 * Stores gift-related values as plain properties with no derived state: ints for ids, count, time
 * and effect, and strings for the two appface addresses, giftUrl, svgaurl and a JSON file name.
 * Unlike Gift, it keeps a single giftId field, so getGiftId never falls back to another id.
 */
package com.zenroro.club.sv.bean;

public class GiftInfo {
	private int effect;
	private int giftId;
	private int giftNum;
	private String fromAppface;
	private String toAppface;
	/**
	 * Separate from giftId; setBaoGiftId names its parameter id, and nothing here keeps the two in
	 * step.
	 */
	private int baoGiftId;
	private String giftUrl;
	private String giftNumJsonFileName;
	/**
	 * A plain int like the other counters here, 0 until setGiftTime runs, with no range check.
	 */
	private int giftTime;
	private String svgaurl;

	public int getBaoGiftId() {
		return baoGiftId;
	}

	public int getEffect() {
		return effect;
	}

	public String getFromAppface() {
		return fromAppface;
	}

	public int getGiftId() {
		return giftId;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public String getGiftNumJsonFileName() {
		return giftNumJsonFileName;
	}

	public int getGiftTime() {
		return giftTime;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public String getSvgaurl() {
		return svgaurl;
	}

	public String getToAppface() {
		return toAppface;
	}
	public void setBaoGiftId(int id){
		this.baoGiftId = id;
	}
	public void setEffect(int effect) {
		this.effect = effect;
	}

	public void setFromAppface(String fromAppface) {
		this.fromAppface = fromAppface;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setGiftNumJsonFileName(String giftNumJsonFileName) {
		this.giftNumJsonFileName = giftNumJsonFileName;
	}

	public void setGiftTime(int giftTime) {
		this.giftTime = giftTime;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public void setSvgaurl(String svgaurl) {
		this.svgaurl = svgaurl;
	}

	public void setToAppface(String toAppface) {
		this.toAppface = toAppface;
	}

}
