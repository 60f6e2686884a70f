/*
 * Response model whose data is a GreetData with two int fields, realpersoncomplete and
 * realpersonverify.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

public class GreetResponse extends HttpBaseResponse {

    private GreetData data;

    public GreetData getData() {
        return data;
    }

    public void setData(GreetData data) {
        this.data = data;
    }

    /**
     * Implements Serializable, and as a non-static inner class it is tied to an enclosing
     * GreetResponse. Both fields read 0 until they are set.
     */
    public class GreetData implements Serializable{
        private int realpersoncomplete;
        private int realpersonverify;

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }
    }
}
