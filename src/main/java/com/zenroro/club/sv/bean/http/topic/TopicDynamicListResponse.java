/*
 * Carries a list of SweetCircleDynamic entries in data, on top of the fields inherited from
 * HttpBaseResponse.
 */
package com.zenroro.club.sv.bean.http.topic;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class TopicDynamicListResponse extends HttpBaseResponse {

    private List<SweetCircleDynamic> data;

    public List<SweetCircleDynamic> getData() {
        return data;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getData.
     */
    public void setData(List<SweetCircleDynamic> data) {
        this.data = data;
    }
}
