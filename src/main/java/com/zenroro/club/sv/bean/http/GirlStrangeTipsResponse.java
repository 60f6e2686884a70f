/*
 * Wraps a response carrying one int, costlevel, inside a GirlStrangeTips object; costlevel reads 0
 * when never assigned, so 0 cannot be told apart from a missing value.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class GirlStrangeTipsResponse extends HttpBaseResponse {

    private GirlStrangeTips data;

    public GirlStrangeTips getData() {
        return data;
    }

    public static class GirlStrangeTips {

        private int costlevel;

        public int getCostlevel() {
            return costlevel;
        }
    }
}
