/*
 * Holds the payload of a login reply. The response carries one LoginData, which extends UserInfo
 * with registration, lock, token, action and type fields. Every accessor only stores or returns
 * its field, with no checks, so an unset string reads as null and an unset int as 0.
 */
package com.zenroro.club.sv.bean.http.login;

import com.zenroro.club.sv.bean.UserInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class LoginResponse extends HttpBaseResponse{

    /**
     * Null until setData is called, so callers that chain getData().getX() must check for null
     * first.
     */
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing response, as in
     * response.new LoginData(). It adds these six fields to whatever UserInfo holds.
     */
    public class LoginData extends UserInfo
    {
        private String regfrom;
        private int reg_model;
        private int lock;
        private String netease_token;
        private String action;
        private String type;

        public String getAction()
        {
            return action;
        }

        public int getLock()
        {
            return lock;
        }

        public String getNetease_token()
        {
            return netease_token;
        }

        public int getReg_model()
        {
            return reg_model;
        }

        public String getRegfrom()
        {
            return regfrom;
        }

        public String getType()
        {
            return type;
        }

        public void setAction(String action)
        {
            this.action = action;
        }

        public void setLock(int lock)
        {
            this.lock = lock;
        }

        public void setNetease_token(String netease_token)
        {
            this.netease_token = netease_token;
        }

        public void setReg_model(int reg_model)
        {
            this.reg_model = reg_model;
        }

        public void setRegfrom(String regfrom)
        {
            this.regfrom = regfrom;
        }

        public void setType(String type)
        {
            this.type = type;
        }
    }
}
