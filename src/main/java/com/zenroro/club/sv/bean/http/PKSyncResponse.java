/*
 * Wraps a response whose data is a single RoomPKInfo, returned as stored and null if absent.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class PKSyncResponse extends HttpBaseResponse {

    private RoomPKInfo data;

    public RoomPKInfo getData() {
        return data;
    }
}
