/*
 * Keeps a single shared gift list and off gift list, replaced together by setGiftList and reached
 * through one lazily created instance; reading or clearing marks the first gift as checked.
 */
package com.netease.nim.uikit.impl.cache;

import com.zenroro.club.sv.bean.Gift;

import java.util.List;

public class GiftCache {
    public static final int GIFT_RED_BAG_ID = 999;

	private static GiftCache cache;
	public static GiftCache getInstance() {
		if (cache == null) {
			cache = new GiftCache();
		}

		return cache;
	}

	private GiftCache() {
	}

	/**
	 * Unchecks every gift, then rechecks the first one, so a non-empty list ends with only its
	 * first gift selected.
	 */
	public void clear() {
		if (giftList != null) {
			for (Gift gift : giftList) {
				gift.setChecked(false);
			}
			if (giftList != null && giftList.size() > 0) {
				giftList.get(0).setChecked(true);
			}
		}
	}
    private static List<Gift> giftList;
    public List<Gift> getGiftList() {
    	if (giftList != null && giftList.size()>0) {
    		giftList.get(0).setChecked(true);
    	}
        return giftList;
    }
    private static List<Gift> offGiftList;
	public List<Gift> getOffGiftList() {
		return offGiftList;
	}
	public void setGiftList(List<Gift> giftList, List<Gift> offGiftList) {
		GiftCache.giftList = giftList;
		GiftCache.offGiftList = offGiftList;
	}
}
