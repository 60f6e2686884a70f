/*
 * Response model whose data is a GetSignedCfg holding an integer list, a content string, an int
 * named my_signed and two uri strings.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class GetSignedCfgResponse extends HttpBaseResponse {

    private GetSignedCfg data;

    /**
     * Despite sharing the nested type's name, this is an ordinary void method that stores its
     * argument in data. It is the only way this class assigns that field, since there is no
     * setData method.
     */
    public void GetSignedCfg(GetSignedCfg data) {
        this.data = data;
    }

    public GetSignedCfg getData() {
        return data;
    }

    public class GetSignedCfg {
        /**
         * An integer list passed through unchanged; its elements are not checked here.
         */
        private List<Integer> cfg;
        private String content;
        /**
         * A primitive int, so it reads 0 until setMy_signed stores another value.
         */
        private int my_signed;
        private String uri_type;
        private String uri_value;

        public List<Integer> getCfg() {
            return cfg;
        }


        public String getContent() {
            return content;
        }

        public int getMy_signed() {
            return my_signed;
        }

        public String getUri_type() {
            return uri_type;
        }

        public String getUri_value() {
            return uri_value;
        }

        public void setCfg(List<Integer> cfg) {
            this.cfg = cfg;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMy_signed(int my_signed) {
            this.my_signed = my_signed;
        }

        public void setUri_type(String uri_type) {
            this.uri_type = uri_type;
        }

        public void setUri_value(String uri_value) {
            this.uri_value = uri_value;
        }
    }
}
