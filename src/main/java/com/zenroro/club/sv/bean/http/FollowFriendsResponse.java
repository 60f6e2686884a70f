/*
 * Holds a response whose data object wraps follow_list, a list of FollowFriends; reading it takes
 * two steps, getData then getFollow_list, and either step may yield null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.FollowFriends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class FollowFriendsResponse extends HttpBaseResponse {

    private FollowFriendsData data;

    public FollowFriendsData getData() {
        return data;
    }

    public static class FollowFriendsData {

        private List<FollowFriends> follow_list;

        public List<FollowFriends> getFollow_list() {
            return follow_list;
        }
    }
}
