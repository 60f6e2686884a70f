/*
 * Holds a response whose RechargeSuccess payload reports three ints, _mycoin, _mybean and _mygold,
 * each both readable and writable.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RechargeSuccessResponse extends HttpBaseResponse {

    private RechargeSuccess data;

    public RechargeSuccess getData() {
        return data;
    }

    public static class RechargeSuccess {

        /**
         * Unlike most payloads here, these fields have setters, so a caller can overwrite the
         * counts in place; each starts at 0 when unset, and no bounds are checked.
         */
        private int _mycoin;
        private int _mybean;
        private int _mygold;

        public int get_mycoin() {
            return _mycoin;
        }

        public int get_mybean() {
            return _mybean;
        }

        public int get_mygold() {
            return _mygold;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }

        public void set_mybean(int _mybean) {
            this._mybean = _mybean;
        }

        public void set_mygold(int _mygold) {
            this._mygold = _mygold;
        }
    }
}
