/*
 * Loads and saves one cached gift-list record per gift type.
 */
package com.zenroro.club.sv.cache;

import com.zenroro.club.sv.cache.entry.CachedGift;

public interface GiftStore {
    CachedGift getGift(int type);
    void saveGift(CachedGift gift);
}
