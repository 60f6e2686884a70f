/*
 * Exposes a response whose data field is directly a list of Event, returned as the stored
 * reference or null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class EventResponse extends HttpBaseResponse {

    private List<Event> data;

    public List<Event> getData() {
        return data;
    }
}
