/*
 * Coordinates gift list requests for three repositories, IM, live and luck, and broadcasts results
 * to registered observers. Each request method sets a per-kind loading flag and asks its
 * repository to load, ignoring further calls until the wrapper callback clears the flag. On status
 * 200 a wrapper saves the list back into its repository and passes it to every observer of that
 * kind; other codes only clear the flag. The special-gift request reuses the IM repository and
 * emits one gift taken from the IM list.
 */
package com.zenroro.club.sv.gift.repo;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.FailureHandler;

import java.util.ArrayList;
import java.util.List;

public class GiftImpl implements GiftRepository2 {
    /**
     * Observer lists are plain ArrayLists: registering a callback twice delivers each event twice,
     * and remove drops one registration.
     */
    private List<EventCallback<Gift>> mSpecialGiftObserver = new ArrayList<>();
    private List<EventCallback<List<Gift>>> mImGiftObserver = new ArrayList<>();
    private List<EventCallback<List<Gift>>> mLiveGiftObserver = new ArrayList<>();
    private List<EventCallback<List<Gift>>> mLuckGiftObserver = new ArrayList<>();

    /**
     * The constructor argument selects the GiftApi endpoint the repository's network layer calls:
     * 1 IM, 2 live, 3 luck.
     */
    private GiftRepository mIMGiftRepositories = new GiftRepository(1);
    private GiftRepository mLiveGiftRepositories = new GiftRepository(2);
    private GiftRepository mLuckGiftRepositories = new GiftRepository(3);

    /**
     * These flags drop repeat requests while one of the same kind is in flight; the special and IM
     * flags are separate even though both kinds load from the IM repository.
     */
    private boolean isSpecialLoading = false;
    private boolean isImLoading = false;
    private boolean isLiveLoading = false;
    private boolean isLuckLoading = false;

    private FailureHandler<List<Gift>> mSpecialHandleWrapper = new FailureHandler<List<Gift>>() {
        @Override
        public void onFailure(int statusCode, List<Gift> giftList, Throwable error) {
            isSpecialLoading = false;
            if (statusCode == 200) {
                // The full IM list is saved back before the lookup, so the repository's memory
                // cache keeps it.
                mIMGiftRepositories.save(giftList);
                Gift gift = null;
                // Keeps the last gift whose id is 50014; observers get null when the list has
                // none.
                for (Gift g : giftList) {
                    if (50014 == g.getGiftid()) {
                        gift = g;
                    }
                }
                for (EventCallback<Gift> callback : mSpecialGiftObserver) {
                    callback.onEvent(gift);
                }
            }
        }
    };
    private FailureHandler<List<Gift>> mImHandleWrapper = new FailureHandler<List<Gift>>() {
        @Override
        public void onFailure(int statusCode, List<Gift> giftList, Throwable error) {
            isImLoading = false;
            // A non-200 result ends the load with no notification, and the cleared flag lets the
            // caller request again.
            if (statusCode == 200) {
                mIMGiftRepositories.save(giftList);
                for (EventCallback<List<Gift>> callback : mImGiftObserver) {
                    callback.onEvent(giftList);
                }
            }
        }
    };
    private FailureHandler<List<Gift>> mLiveHandleWrapper = new FailureHandler<List<Gift>>() {
        @Override
        public void onFailure(int statusCode, List<Gift> giftList, Throwable error) {
            isLiveLoading = false;
            if (statusCode == 200) {
                mLiveGiftRepositories.save(giftList);
                for (EventCallback<List<Gift>> callback : mLiveGiftObserver) {
                    callback.onEvent(giftList);
                }
            }
        }
    };
    private FailureHandler<List<Gift>> mLuckHandleWrapper = new FailureHandler<List<Gift>>() {
        @Override
        public void onFailure(int statusCode, List<Gift> giftList, Throwable error) {
            isLuckLoading = false;
            if (statusCode == 200) {
                mLuckGiftRepositories.save(giftList);
                for (EventCallback<List<Gift>> callback : mLuckGiftObserver) {
                    callback.onEvent(giftList);
                }
            }
        }
    };

    @Override
    public void observeImGiftReceipt(EventCallback<List<Gift>> callback, boolean observe) {
        if (observe) {
            mImGiftObserver.add(callback);
        } else {
            mImGiftObserver.remove(callback);
        }
    }

    @Override
    public void observeLiveGiftReceipt(EventCallback<List<Gift>> callback, boolean observe) {
        if (observe) {
            mLiveGiftObserver.add(callback);
        } else {
            mLiveGiftObserver.remove(callback);
        }
    }

    @Override
    public void observeLuckGiftReceipt(EventCallback<List<Gift>> callback, boolean observe) {
        if (observe) {
            mLuckGiftObserver.add(callback);
        } else {
            mLuckGiftObserver.remove(callback);
        }
    }

    @Override
    public void observeSpecialGiftReceipt(EventCallback<Gift> callback, boolean observe) {
        if (observe) {
            mSpecialGiftObserver.add(callback);
        } else {
            mSpecialGiftObserver.remove(callback);
        }
    }

    @Override
    public void requestImGift() {
        if (isImLoading) {
            return;
        }
        // The flag is set before load because the repository may answer synchronously from memory
        // or disk, clearing it inside load; setting it afterwards would leave it stuck true.
        isImLoading = true;
        mIMGiftRepositories.load(mImHandleWrapper);
    }

    @Override
    public void requestLiveGift() {
        if (isLiveLoading) {
            return;
        }
        isLiveLoading = true;
        mLiveGiftRepositories.load(mLiveHandleWrapper);
    }

    @Override
    public void requestLuckGift() {
        if (isLuckLoading) {
            return;
        }
        isLuckLoading = true;
        mLuckGiftRepositories.load(mLuckHandleWrapper);
    }

    @Override
    public void requestSpecialGift() {
        if (isSpecialLoading) {
            return;
        }
        isSpecialLoading = true;
        // Uses the IM repository and cache but its own wrapper, so IM observers are not notified.
        mIMGiftRepositories.load(mSpecialHandleWrapper);
    }
}
