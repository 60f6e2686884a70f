/*
 * Wraps an HTTP reply whose data payload is an EnergyQMDBean, read through getData.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class EnergyQMDResponse extends HttpBaseResponse {

    private EnergyQMDBean data;

    public EnergyQMDBean getData() {
        return data;
    }
}
