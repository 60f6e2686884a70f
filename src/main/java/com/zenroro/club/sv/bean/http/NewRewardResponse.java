/*
 * Holds a response whose payload NewRea groups two strings, tips and inviteUrl, with three nested
 * objects: a NewReward under rewardCfg, a RegCfg under regCfg, and a Dialog. All four nested types
 * are non-static inner classes, so each needs an enclosing NewRewardResponse to be created.
 * Accessors store and return references without copying or checking.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class NewRewardResponse  extends HttpBaseResponse {

    /**
     * Null until setData is called; callers must check it before going deeper.
     */
    private NewRea data;
    public NewRea getData() {
        return data;
    }

    public void setData(NewRea data) {
        this.data = data;
    }

    public class NewRea {

        private String tips;
        /**
         * Typed as NewReward even though the field is named rewardCfg; its getter and setter keep
         * that pairing.
         */
        private NewReward rewardCfg;
        private RegCfg regCfg;
        private String inviteUrl;
        private Dialog dialog;

        public Dialog getDialog() {
            return dialog;
        }

        public String getInviteUrl() {
            return inviteUrl;
        }

        public RegCfg getRegCfg() {
            return regCfg;
        }

        public NewReward getRewardCfg() {
            return rewardCfg;
        }

        public String getTips() {
            return tips;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public void setInviteUrl(String inviteUrl) {
            this.inviteUrl = inviteUrl;
        }

        public void setRegCfg(RegCfg regCfg) {
            this.regCfg = regCfg;
        }

        public void setRewardCfg(NewReward rewardCfg) {
            this.rewardCfg = rewardCfg;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    public class NewReward{
        /**
         * A long, unlike the int coin in RegCfg, so a value such as 3000000000 fits here but would
         * exceed an int, whose maximum is 2147483647.
         */
        private long coin;
        private int coin_type;

        public long getCoin() {
            return coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public void setCoin_type(int coin_type) {
            this.coin_type = coin_type;
        }
    }

    public class RegCfg {

        private String tips;
        private int coin_type;
        /**
         * An int, so RegCfg coin values can be no larger than 2147483647.
         */
        private int coin;

        public int getCoin() {
            return coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public String getTips() {
            return tips;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setCoin_type(int coin_type) {
            this.coin_type = coin_type;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    /**
     * Three String values, each null until set; nothing requires them to be present together.
     */
    public class Dialog{

        private String content;
        private String icon;
        private String tips;

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public String getTips() {
            return tips;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
