/*
 * Carries a response whose data is directly a list of Topic entries, each an int id with a topic
 * string; id reads 0 when unset.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class TopicResponse extends HttpBaseResponse {

    private List<Topic> data;

    public List<Topic> getData() {
        return data;
    }

    public static class Topic {

        private int id;
        private String topic;

        public int getId() {
            return id;
        }

        public String getTopic() {
            return topic;
        }
    }
}
