/*
 * Carries a wallet reply: UserWallet stores two long amounts, three float rates and two ints,
 * which are read and written only through accessors. Nothing converts between the amounts and the
 * rates, so any such arithmetic is left to callers. UserWallet is a non-static inner class tied to
 * an enclosing UserWalletResponse.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class UserWalletResponse extends HttpBaseResponse {

    private UserWallet data;

    public UserWallet getData() {
        return data;
    }

    public void setData(UserWallet data) {
        this.data = data;
    }

    public class UserWallet{
        /**
         * coin and bean are longs, so they hold values past 2147483647 without overflow.
         */
        private long coin;

        private long bean;

        /**
         * Floats keep about seven significant digits, so 0.1f is stored as roughly 0.100000001 and
         * sums built from these rates can drift.
         */
        private float rate;

        private float cash_rate;

        private float gold_rate;

        /**
         * _mybean and _mycoin are ints kept apart from bean and coin; no code here keeps the pairs
         * in sync.
         */
        private int _mybean;

        private int _mycoin;

        public long getBean() {
            return bean;
        }

        public float getCash_rate() {
            return cash_rate;
        }

        public long getCoin() {
            return coin;
        }

        public float getGold_rate() {
            return gold_rate;
        }

        public float getRate() {
            return rate;
        }

        /**
         * The getter name keeps the leading underscore of the field.
         */
        public int get_mybean() {
            return _mybean;
        }

        public int get_mycoin() {
            return _mycoin;
        }

        public void setBean(long bean) {
            this.bean = bean;
        }

        public void setCash_rate(float cash_rate) {
            this.cash_rate = cash_rate;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public void setGold_rate(float gold_rate) {
            this.gold_rate = gold_rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public void set_mybean(int _mybean) {
            this._mybean = _mybean;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }
    }
}
