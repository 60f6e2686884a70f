/*
 * Wraps a response whose UserTopRank payload holds weekList, a list of UserInfo, reached through
 * getData then getWeekList, either of which may return null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class UserTopRankResponse extends HttpBaseResponse {

    private UserTopRank data;

    public UserTopRank getData() {
        return data;
    }

    public static class UserTopRank {

        private List<UserInfo> weekList;

        public List<UserInfo> getWeekList() {
            return weekList;
        }
    }
}
