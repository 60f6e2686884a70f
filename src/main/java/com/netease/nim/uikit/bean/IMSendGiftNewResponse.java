/*
 * Wraps an HTTP reply whose data payload is an IMSendGiftNewBean, returned by getData.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class IMSendGiftNewResponse extends HttpBaseResponse {

    private IMSendGiftNewBean data;

    public IMSendGiftNewBean getData() {
        return data;
    }
}
