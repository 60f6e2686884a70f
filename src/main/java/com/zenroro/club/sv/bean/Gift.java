/*
 * Holds a gift's fields as plain properties, including a checked flag that setChecked can flip.
 * The only logic is getGiftid, which merges two separately settable id fields into one read.
 */
package com.zenroro.club.sv.bean;

public class Gift {

	private String name;
	private int coin;
	private String giftUrl;
	private int giftNum;
	private String unit_name;
	private int bg;
	private boolean checked;
	private int giftid;
	private int effect;
	/**
	 * Differs from giftid only in case; setGiftId writes this one, and no getter returns it
	 * directly.
	 */
	private int giftId;
	private int type;
	private int supergift;

	public int getBg() {
		return bg;
	}

	public int getCoin() {
		return coin;
	}

	public int getEffect() {
		return effect;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	/**
	 * Returns giftid when it is positive, otherwise giftId. For example, giftid 7 gives 7, giftid
	 * 0 with giftId 12 gives 12, and both unset give 0.
	 */
	public int getGiftid() {
		if (giftid <= 0) {
			return giftId;
		}
		return giftid;
	}

	public String getName() {
		return name;
	}

	public int getSupergift() {
		return supergift;
	}

	public int getType() {
		return type;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSupergift(int supergift) {
		this.supergift = supergift;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

}
