/*
 * Keeps data untyped as Object, so callers must check its type and cast it.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomPKInviteResponse extends HttpBaseResponse {

    private Object data;

    public Object getData() {
        return data;
    }
}
