/*
 * Exposes a response whose data is directly a list of SweetCircleDynamic, the same type
 * SweetCircleDetailResponse returns as a single object.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class NewLikeHallResponse extends HttpBaseResponse {

    private List<SweetCircleDynamic> data;

    public List<SweetCircleDynamic> getData() {
        return data;
    }
}
