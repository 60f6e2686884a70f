/*
 * Holds a response whose data object wraps fans_list, a list of FansFriends; reading it takes two
 * steps, getData then getFans_list, and either may yield null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.FansFriends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class FansFriendsResponse extends HttpBaseResponse {

    private FansFriendsData data;

    public FansFriendsData getData() {
        return data;
    }

    public static class FansFriendsData {

        private List<FansFriends> fans_list;

        public List<FansFriends> getFans_list() {
            return fans_list;
        }
    }
}
