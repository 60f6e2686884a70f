/*
 * Wraps a response whose StudyFriendsData holds a list of Friends; reaching it takes getData then
 * getList, and either may return null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class StudyFriendsResponse extends HttpBaseResponse {

    private StudyFriendsData data;

    public StudyFriendsData getData() {
        return data;
    }

    public static class StudyFriendsData {

        private List<Friends> list;

        public List<Friends> getList() {
            return list;
        }
    }
}
