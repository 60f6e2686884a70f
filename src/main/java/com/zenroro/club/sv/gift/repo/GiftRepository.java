/*
 * Serves one kind of gift list through three layers: an in-memory list, a SQLite record read
 * through GiftStore, and the GiftApi call for the type. load asks the memory layer, which falls
 * back to the stored record and then to the network, and every layer answers through the same
 * status-200 callback. Callers hand each successful list back through save, which refreshes the
 * memory copy and writes it to the store only if a network fetch has started since the last write.
 */
package com.zenroro.club.sv.gift.repo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.cache.GiftStore;
import com.zenroro.club.sv.cache.UserDatabaseHelper;
import com.zenroro.club.sv.cache.entry.CachedGift;
import com.zenroro.club.sv.cache2.Cacheable;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.service.FailureHandler;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftRepository {
    private int type;
    /**
     * Set when a network fetch begins and cleared after the next store write, so lists that came
     * from memory or disk are not rewritten with a new timestamp.
     */
    private boolean loaded = false;
    private MemoryGiftCache memoryCache;
    private Gson gson;

    public GiftRepository(int type) {
        memoryCache = new MemoryGiftCache();
        gson = new Gson();
        this.type = type;
    }

    public void load(FailureHandler<List<Gift>> callback) {
        memoryCache.load(callback);
    }

    public void save(List<Gift> gifts) {
        memoryCache.update(gifts);
    }

    private class MemoryGiftCache implements Cacheable<List<Gift>> {
        private StoredGiftLoader diskLoader;
        private long loadedAt;
        private List<Gift> gifts;

        public MemoryGiftCache() {
            gifts = new ArrayList<>();
            diskLoader = new StoredGiftLoader();
        }

        public void load(FailureHandler<List<Gift>> callback) {
            // An empty list counts as no cache, so the first load always goes to the store.
            if (gifts == null || gifts.size() == 0) {
                diskLoader.loadFromStore(callback);
            } else {
                long cachedTime = System.currentTimeMillis() - loadedAt;
                // the in-memory list is reused for one minute before a refresh
                if (cachedTime > 60000L) {
                    // A memory copy older than the window skips the store and goes straight to the
                    // network.
                    diskLoader.loadWithRefresh(callback, true);
                } else {
                    callback.onFailure(200, gifts, null);
                }
            }
        }

        public void update(List<Gift> gifts) {
            loadedAt = System.currentTimeMillis();
            // A memory hit hands back this same list, so when it returns through save only
            // loadedAt moves and nothing is serialized again.
            if (gifts == this.gifts) {
                return;
            }
            this.gifts = gifts;
            diskLoader.saveToStore(gson.toJson(gifts));
        }
    }

    private class StoredGiftLoader implements Cacheable<List<Gift>> {
        private GiftStore store;
        private NetworkLoader networkLoader;

        public StoredGiftLoader() {
            networkLoader = new NetworkLoader();
            store = new UserDatabaseHelper(NimSessionHelper.getAppContext());
        }

        public void loadWithRefresh(FailureHandler<List<Gift>> callback, boolean reload) {
            if (reload) {
                networkLoader.fetchFromNetwork(callback);
            } else {
                loadFromStore(callback);
            }
        }

        public void loadFromStore(final FailureHandler<List<Gift>> callback) {
            // Example: a record saved 30000 ms ago is parsed and returned; one saved 90000 ms ago,
            // a missing record or empty JSON triggers a network fetch.
            CachedGift cached = store.getGift(type);
            if (cached != null && !TextUtils.isEmpty(cached.getGiftJson())) {
                long cachedTime = System.currentTimeMillis() - cached.getTime();
                if (cachedTime < 60000L) {
                    // The TypeToken carries the List<Gift> element type so Gson builds Gift
                    // objects rather than generic maps.
                    List<Gift> gifts = gson.fromJson(cached.getGiftJson(), new TypeToken<List<Gift>>() {
                    }.getType());
                    callback.onFailure(200, gifts, null);
                } else {
                    networkLoader.fetchFromNetwork(callback);
                }
            } else {
                networkLoader.fetchFromNetwork(callback);
            }
        }

        public void saveToStore(String json) {
            if (loaded) {
                CachedGift cachedGift = new CachedGift();
                cachedGift.setGiftType(type);
                cachedGift.setGiftJson(json);
                cachedGift.setMd5(CommonUtils.md5(json));
                cachedGift.setTime(System.currentTimeMillis());
                store.saveGift(cachedGift);
                loaded = false;
            }
        }
    }

    private class NetworkLoader implements Cacheable<List<Gift>> {
        public void fetchFromNetwork(final FailureHandler<List<Gift>> callback) {
            // Set before the request so the save that follows a successful fetch is written to the
            // store.
            loaded = true;
            // A type other than 1, 2 or 3 starts no request, so the callback is never called.
            if (type == 1) {
                GiftApi.fetchImGifts(callback);
            } else if (type == 2) {
                GiftApi.fetchLiveGifts(callback);
            } else if (type == 3) {
                GiftApi.fetchLuckGifts(callback);
            }
        }
    }
}
