/*
 * Declares request methods for four gift kinds (luck, special, IM and live) and a matching observe
 * method for each, which takes an EventCallback and an isObserve flag. The special-gift callback
 * receives a single Gift, while the others receive lists. @ImplClass names the implementing class.
 */
package com.zenroro.club.sv.gift.repo;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.ImplClass;

import java.util.List;

@ImplClass("com.zenroro.club.sv.gift.repo.GiftImpl")
public interface GiftRepository2 {

    public void requestLuckGift();

    public void requestSpecialGift();

    public void requestImGift();

    public void requestLiveGift();

    public void observeLuckGiftReceipt(EventCallback<List<Gift>> callback, boolean isObserve);

    public void observeSpecialGiftReceipt(EventCallback<Gift> callback, boolean isObserve);

    public void observeImGiftReceipt(EventCallback<List<Gift>> callback, boolean isObserve);

    public void observeLiveGiftReceipt(EventCallback<List<Gift>> callback, boolean isObserve);


}
