/*
 * Wraps a ranking reply by extending HttpBaseResponse with one data field of type RoomRankData.
 * RoomRankData holds four List<RoomRank> lists (history, month, week and a plain rank list), the
 * viewer's own RoomMyRank plus flat my_* fields, and display strings for a week section. RoomRank
 * describes one listed user and is a static nested class, while RoomRankData and RoomMyRank are
 * inner classes bound to an enclosing RoomRankHttpResponse instance. None of the types compute or
 * sort anything, so ranks and scores come back exactly as stored.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RoomRankHttpResponse extends HttpBaseResponse {

    /**
     * Null until setData is called, so callers reading getData().getRank() need to check for that
     * first.
     */
    private RoomRankData data;

    public RoomRankData getData() {
        return data;
    }

    public void setData(RoomRankData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance carries a hidden reference to a
     * RoomRankHttpResponse. Outside this class it can only be created as outer.new RoomRankData(),
     * and it keeps its outer object reachable for as long as it lives.
     */
    public class RoomRankData {

        /**
         * Each list getter returns the stored reference itself, so adding to or removing from the
         * returned list changes this object. Unset lists are null rather than empty.
         */
        private List<RoomRank> historyList;
        private List<RoomRank> monthList;
        /**
         * The viewer's own standing across periods. The separate my_appface, my_rank and my_value
         * fields below are set independently, and nothing here keeps them equal to the values
         * inside myRank.
         */
        private RoomMyRank myRank;
        private String my_appface;
        private int my_rank;
        private int my_value;
        private List<RoomRank> rank;
        private int show_score;
        /**
         * weekLink and weekTips are plain strings with no format check; both are null until their
         * setters run.
         */
        private String weekLink;
        private List<RoomRank> weekList;
        private String weekTips;

        public List<RoomRank> getHistoryList() {
            return historyList;
        }

        public List<RoomRank> getMonthList() {
            return monthList;
        }

        public RoomMyRank getMyRank() {
            return myRank;
        }

        public String getMy_appface() {
            return my_appface;
        }

        public int getMy_rank() {
            return my_rank;
        }

        public int getMy_value() {
            return my_value;
        }

        public List<RoomRank> getRank() {
            return rank;
        }

        public int getShow_score() {
            return show_score;
        }

        public String getWeekLink() {
            return weekLink;
        }

        public List<RoomRank> getWeekList() {
            return weekList;
        }

        public String getWeekTips() {
            return weekTips;
        }

        public void setHistoryList(List<RoomRank> historyList) {
            this.historyList = historyList;
        }

        public void setMonthList(List<RoomRank> monthList) {
            this.monthList = monthList;
        }

        public void setMyRank(RoomMyRank myRank) {
            this.myRank = myRank;
        }

        public void setMy_appface(String my_appface) {
            this.my_appface = my_appface;
        }

        public void setMy_rank(int my_rank) {
            this.my_rank = my_rank;
        }

        public void setMy_value(int my_value) {
            this.my_value = my_value;
        }

        public void setRank(List<RoomRank> rank) {
            this.rank = rank;
        }

        public void setShow_score(int show_score) {
            this.show_score = show_score;
        }

        public void setWeekLink(String weekLink) {
            this.weekLink = weekLink;
        }

        public void setWeekList(List<RoomRank> weekList) {
            this.weekList = weekList;
        }

        public void setWeekTips(String weekTips) {
            this.weekTips = weekTips;
        }


    }

    /**
     * Static nested class, so it can be created with new RoomRankHttpResponse.RoomRank() without
     * an outer instance, and the same type fills all four lists in RoomRankData. uid here is an
     * int while RoomIn keeps uid as a String, so values moving between the two need a conversion.
     */
    public static class RoomRank {

        private int ismystery;
        private int age;
        private int sex;
        private int uid;
        private int isLive;
        private String appface;
        /**
         * socre and value are two separate ints with independent setters, and nothing here relates
         * them.
         */
        private int socre;
        private String intro;
        private RoomHonor honor;
        private int level;
        private int value;
        private String nickname;
        private int mystery;
        private int numid;
        /**
         * The position is stored as sent and is not checked against list order in RoomRankData, so
         * a list need not be sorted by this field.
         */
        private int rank;

        public int getAge() {
            return age;
        }

        public String getAppface() {
            return appface;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public String getIntro() {
            return intro;
        }

        public int getIsLive() {
            return isLive;
        }

        public int getIsmystery() {
            return ismystery;
        }

        public int getLevel() {
            return level;
        }

        public int getMystery() {
            return mystery;
        }

        public String getNickname() {
            return nickname;
        }

        public int getNumid() {
            return numid;
        }

        public int getRank() {
            return rank;
        }

        public int getSex() {
            return sex;
        }

        public int getSocre() {
            return socre;
        }

        public int getUid() {
            return uid;
        }

        public int getValue() {
            return value;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setIsLive(int isLive) {
            this.isLive = isLive;
        }

        public void setIsmystery(int ismystery) {
            this.ismystery = ismystery;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNumid(int numid) {
            this.numid = numid;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSocre(int socre) {
            this.socre = socre;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * Non-static inner class like RoomRankData, so it too needs an enclosing RoomRankHttpResponse
     * (outer.new RoomMyRank()). It groups a rank and score pair for each of three periods: week,
     * month and history.
     */
    public class RoomMyRank {

        private String appface;
        /**
         * Each rank is paired with its score by name only. A rank of 0 is also what an unset field
         * reads as, so 0 cannot be told apart from a missing value.
         */
        private int historyRank;
        private int historyScore;
        private int monthRank;
        private int monthScore;
        private String nickname;
        private int uid;
        private int weekRank;
        private int weekScore;

        public String getAppface() {
            return appface;
        }

        public int getHistoryRank() {
            return historyRank;
        }

        public int getHistoryScore() {
            return historyScore;
        }

        public int getMonthRank() {
            return monthRank;
        }

        public int getMonthScore() {
            return monthScore;
        }

        public String getNickname() {
            return nickname;
        }

        public int getUid() {
            return uid;
        }

        public int getWeekRank() {
            return weekRank;
        }

        public int getWeekScore() {
            return weekScore;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setHistoryRank(int historyRank) {
            this.historyRank = historyRank;
        }

        public void setHistoryScore(int historyScore) {
            this.historyScore = historyScore;
        }

        public void setMonthRank(int monthRank) {
            this.monthRank = monthRank;
        }

        public void setMonthScore(int monthScore) {
            this.monthScore = monthScore;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setWeekRank(int weekRank) {
            this.weekRank = weekRank;
        }

        public void setWeekScore(int weekScore) {
            this.weekScore = weekScore;
        }


    }


}
