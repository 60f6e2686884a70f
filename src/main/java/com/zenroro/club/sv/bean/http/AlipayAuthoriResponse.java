package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class AlipayAuthoriResponse extends HttpBaseResponse {

    private AlipayAuthor data;

    public AlipayAuthor getData() {
        return data;
    }

    public void setData(AlipayAuthor data) {
        this.data = data;
    }

    public static class AlipayAuthor {

        private String app_id;
        private String pid;
        private String apiname;
        private String method;
        private String app_name;
        private String biz_type;
        private String product_id;
        private String scope;
        private String target_id;
        private String auth_type;
        private String sign_type;
        private String sign;

        public String getApp_id() {
            return app_id;
        }

        public String getPid() {
            return pid;
        }

        public String getApiname() {
            return apiname;
        }

        public String getMethod() {
            return method;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getBiz_type() {
            return biz_type;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getScope() {
            return scope;
        }

        public String getTarget_id() {
            return target_id;
        }

        public String getAuth_type() {
            return auth_type;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getSign() {
            return sign;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setApiname(String apiname) {
            this.apiname = apiname;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setBiz_type(String biz_type) {
            this.biz_type = biz_type;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public void setSign_type(String sign_type) {
            this.sign_type = sign_type;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
