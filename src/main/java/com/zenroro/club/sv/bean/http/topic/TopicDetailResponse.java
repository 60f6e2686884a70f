/*
 * Adds one Topic payload, held in data, to the fields inherited from HttpBaseResponse.
 */
package com.zenroro.club.sv.bean.http.topic;

import com.zenroro.club.sv.bean.Topic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class TopicDetailResponse extends HttpBaseResponse {

    private Topic data;


    public Topic getData() {
        return data;
    }

    public void setData(Topic data) {
        this.data = data;
    }
}
