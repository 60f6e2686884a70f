/*
 * Fetches the luck, IM and live gift lists from the server. Each method posts the shared auth
 * parameters to its own path and lets ApiResponseHandler parse the body into the given response
 * class. Both outcomes are reported through the single onFailure callback. Status 200 with the
 * list means the result field was 1 and the list was present. Otherwise the code is 1000 with a
 * null list, plus the Throwable on transport failure.
 */
package com.zenroro.club.sv.gift.repo;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.GetGiftListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.service.FailureHandler;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;

import java.util.HashMap;
import java.util.List;

public class GiftApi {

    /**
     * Reads real_gift from a GetGiftListResponse, the same shape fetchLiveGifts uses; only the URL
     * path differs.
     */
    public static void fetchLuckGifts(final FailureHandler<List<Gift>> callback) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/luckGiftList"), requestParams,
                new ApiResponseHandler(GetGiftListResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        // The base handler runs first, then the caller gets code 1000 with the
                        // error and no list.
                        super.onFailure(error);
                        callback.onFailure(1000, null, error);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // A result other than 1 and a missing data or list both become 1000 with
                        // neither list nor error, so callers cannot tell them apart by code.
                        if (response.getResult() == 1) {
                            GetGiftListResponse giftResponse = (GetGiftListResponse) response;
                            if (giftResponse.getData() != null && giftResponse.getData().getReal_gift() != null) {
                                callback.onFailure(200, giftResponse.getData().getReal_gift(), null);
                            } else {
                                callback.onFailure(1000, null, null);
                            }
                        } else {
                            callback.onFailure(1000, null, null);
                        }
                    }
                });
    }

    /**
     * Parses into IMGiftBeanResponse and returns its im_giftlist.
     */
    public static void fetchImGifts(final FailureHandler<List<Gift>> callback) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/gift/giftlist"), requestParams,
                new ApiResponseHandler(IMGiftBeanResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        callback.onFailure(1000, null, error);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // A null response is treated like a non-1 result and reported as 1000.
                        if (response != null && response.getResult() == 1) {
                            if (((IMGiftBeanResponse) response).getData() != null
                                    && ((IMGiftBeanResponse) response).getData().getIm_giftlist() != null) {
                                callback.onFailure(200,
                                        ((IMGiftBeanResponse) response).getData().getIm_giftlist(),
                                        null);
                            } else {
                                callback.onFailure(1000, null, null);
                            }
                        } else {
                            callback.onFailure(1000, null, null);
                        }
                    }
                });
    }

    /**
     * Posts to the live gift list path and returns the same real_gift field as fetchLuckGifts.
     */
    public static void fetchLiveGifts(final FailureHandler<List<Gift>> callback) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/gift_list"), requestParams,
                new ApiResponseHandler(GetGiftListResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        callback.onFailure(1000, null, error);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Example: result 1 with data holding a real_gift list yields
                        // onFailure(200, list, null); result 0 yields onFailure(1000, null, null).
                        if (response.getResult() == 1) {
                            GetGiftListResponse giftResponse = (GetGiftListResponse) response;
                            if (giftResponse.getData() != null && giftResponse.getData().getReal_gift() != null) {
                                callback.onFailure(200, giftResponse.getData().getReal_gift(), null);
                            } else {
                                callback.onFailure(1000, null, null);
                            }
                        } else {
                            callback.onFailure(1000, null, null);
                        }
                    }
                });
    }
}
