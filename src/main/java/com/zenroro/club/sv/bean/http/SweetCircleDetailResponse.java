/*
 * Wraps a response whose data is a single SweetCircleDynamic, the element type that
 * NewLikeHallResponse returns as a list.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class SweetCircleDetailResponse extends HttpBaseResponse {

    private SweetCircleDynamic data;

    public SweetCircleDynamic getData() {
        return data;
    }
}
