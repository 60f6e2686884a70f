/*
 * HTTP response wrapping data in BlackListData, whose only field is a list of Friends. Either
 * level can be null, so reading the list takes two checks.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class BlackListResponse extends HttpBaseResponse {

    private BlackListData data;

    public BlackListData getData() {
        return data;
    }

    public static class BlackListData {

        private List<Friends> blacklist;

        public List<Friends> getBlacklist() {
            return blacklist;
        }
    }
}
