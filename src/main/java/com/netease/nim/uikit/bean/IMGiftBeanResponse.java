/*
 * Wraps an HTTP reply whose data payload is an IMGiftBean, read through getData.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class IMGiftBeanResponse extends HttpBaseResponse {

    private IMGiftBean data;

    public IMGiftBean getData() {
        return data;
    }
}
