/*
 * Holds the app's startup configuration reply. One InitCfg carries int settings, tab lists, ad
 * entries, URLs, pay settings and a list of BigGift downloads. The parts are modelled by nested
 * types: LiveTab for tabs, Adx for a single ad slot, Pay for an int array, and BigGift for
 * downloadable gift resources. BigGift alone has logic: it defines equality by giftid plus
 * version, so the same gift at a new version compares unequal. Arrays and lists are returned as
 * the very objects held, so changes made by a caller show in the config.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.bean.MyAds;
import com.zenroro.club.sv.bean.MyIcons;
import com.zenroro.club.sv.bean.pay.PayRebate;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InitCfgResponse extends HttpBaseResponse {
    private InitCfg data;

    public InitCfg getData() {
        return data;
    }

    public void setData(InitCfg data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so it needs an enclosing InitCfgResponse to construct.
     * Unset ints read as 0, and unset objects, arrays and lists read as null. Callers must
     * therefore null-check live_tabs, biggift, price_list, notabs and czpt before iterating over
     * them.
     */
    public class InitCfg {
        private int cdlocation;
        private String invite_tips;
        private String invite_url;
        private int novideo;
        private int noimvideo;
        private int focus_tabs;
        /**
         * Null when not set. getNotabs returns the array itself, so writing to it changes this
         * config.
         */
        private int[] notabs;
        private List<LiveTab> live_tabs;
        private Adx adx;
        private MyAds ads;
        private int is_live_soft_device;
        private int noyueliao;
        private int nobar;
        private String make_url; //创作wap页
        private String boy_make_url; //创作wap页
        private String newrank_url; // 新的排行榜
        private int first_pay;
        private List<BigGift> biggift;
        private ArrayList<PayRebate> price_list;
        private int rate;//挂件价值提示
        private MyIcons myicon;
        private String global_bg;
        private Pay pay;
        private int greet_button;
        private int xiaona;
        private String week_top1_url;
        /**
         * getCzpt returns the stored array itself, not a copy.
         */
        private int[] czpt; // 支付平台


        public MyAds getAds() {
            return ads;
        }

        public Adx getAdx() {
            return adx;
        }

        public List<BigGift> getBiggift() {
            return biggift;
        }

        public String getBoy_make_url() {
            return boy_make_url;
        }

        public int getCdlocation() {
            return cdlocation;
        }

        public int[] getCzpt() {
            return czpt;
        }

        public int getFirst_pay() {
            return first_pay;
        }

        public int getFocus_tabs() {
            return focus_tabs;
        }

        public String getGlobal_bg() {
            return global_bg;
        }

        public int getGreet_button() {
            return greet_button;
        }

        public String getInvite_tips() {
            return invite_tips;
        }

        public String getInvite_url() {
            return invite_url;
        }

        public int getIs_live_soft_device() {
            return is_live_soft_device;
        }

        public List<LiveTab> getLive_tabs() {
            return live_tabs;
        }

        public String getMake_url() {
            return make_url;
        }

        public MyIcons getMyicon() {
            return myicon;
        }

        public String getNewrank_url() {
            return newrank_url;
        }

        public int getNobar() {
            return nobar;
        }

        public int getNoimvideo() {
            return noimvideo;
        }

        public int[] getNotabs() {
            return notabs;
        }

        public int getNovideo() {
            return novideo;
        }

        public int getNoyueliao() {
            return noyueliao;
        }

        public Pay getPay() {
            return pay;
        }

        public ArrayList<PayRebate> getPrice_list() {
            return price_list;
        }

        public int getRate() {
            return rate;
        }

        public String getWeek_top1_url() {
            return week_top1_url;
        }

        public int getXiaona() {
            return xiaona;
        }

        public void setAds(MyAds ads) {
            this.ads = ads;
        }

        public void setAdx(Adx adx) {
            this.adx = adx;
        }

        public void setBiggift(List<BigGift> biggift) {
            this.biggift = biggift;
        }

        public void setBoy_make_url(String boy_make_url) {
            this.boy_make_url = boy_make_url;
        }

        public void setCdlocation(int cdlocation) {
            this.cdlocation = cdlocation;
        }

        public void setCzpt(int[] czpt) {
            this.czpt = czpt;
        }

        public void setFirst_pay(int first_pay) {
            this.first_pay = first_pay;
        }

        public void setFocus_tabs(int focus_tabs) {
            this.focus_tabs = focus_tabs;
        }

        public void setGlobal_bg(String global_bg) {
            this.global_bg = global_bg;
        }

        public void setGreet_button(int greet_button) {
            this.greet_button = greet_button;
        }

        public void setInvite_tips(String invite_tips) {
            this.invite_tips = invite_tips;
        }

        public void setInvite_url(String invite_url) {
            this.invite_url = invite_url;
        }

        public void setIs_live_soft_device(int is_live_soft_device) {
            this.is_live_soft_device = is_live_soft_device;
        }

        public void setLive_tabs(List<LiveTab> live_tabs) {
            this.live_tabs = live_tabs;
        }

        public void setMake_url(String make_url) {
            this.make_url = make_url;
        }

        public void setMyicon(MyIcons myicon) {
            this.myicon = myicon;
        }

        public void setNewrank_url(String newrank_url) {
            this.newrank_url = newrank_url;
        }

        public void setNobar(int nobar) {
            this.nobar = nobar;
        }

        public void setNoimvideo(int noimvideo) {
            this.noimvideo = noimvideo;
        }

        public void setNotabs(int[] notabs) {
            this.notabs = notabs;
        }

        public void setNovideo(int novideo) {
            this.novideo = novideo;
        }

        public void setNoyueliao(int noyueliao) {
            this.noyueliao = noyueliao;
        }

        public void setPay(Pay pay) {
            this.pay = pay;
        }

        public void setPrice_list(ArrayList<PayRebate> price_list) {
            this.price_list = price_list;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setWeek_top1_url(String week_top1_url) {
            this.week_top1_url = week_top1_url;
        }

        public void setXiaona(int xiaona) {
            this.xiaona = xiaona;
        }
    }

    /**
     * Describes one downloadable gift resource. Only giftid and version decide equality; url and
     * the download file fields take no part.
     */
    public class BigGift implements Serializable {
        private String url;
        private int downloadFileLength;
        private String downloadFilePath;
        /**
         * A version of 0 marks an unset version. equals treats another gift with version 0 as
         * never equal, unless it is the same object.
         */
        private int version; // 绑定giftId
        private String giftid;
        private String downloadFileName;

        /**
         * 根据giftId 和 version 判断是一个礼物
         */
        @Override
        public boolean equals(Object obj) {
            // A same-reference check comes before any field checks, so even a gift with a null
            // giftid or version 0 equals itself.
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof BigGift)) {
                return false;
            }
            BigGift other = (BigGift) obj;
            // Rejects any other gift whose giftid is null or whose version is 0. For example, two
            // distinct objects both with giftid "5" and version 0 are unequal. Only the other
            // gift's fields are checked here; a null giftid on this side just makes String.equals
            // return false.
            if (other.getGiftid() == null || other.getVersion() == 0)
                return false;
            // Both fields must match. Giftid "12" with version 3 equals giftid "12" with version
            // 3, but not giftid "12" with version 4, so a bumped version counts as a different
            // gift.
            return other.getVersion() == this.getVersion() && other.getGiftid().equals(this.getGiftid());
        }

        public int getDownloadFileLength() {
            return downloadFileLength;
        }

        public String getDownloadFileName() {
            return downloadFileName;
        }

        public String getDownloadFilePath() {
            return downloadFilePath;
        }

        public String getGiftid() {
            return giftid;
        }

        public String getUrl() {
            return url;
        }

        public int getVersion() {
            return version;
        }

        @Override
        public int hashCode() {
            // Parses giftid as a decimal int, so a non-numeric giftid such as "abc" makes hashCode
            // throw NumberFormatException. A null giftid hashes as -1.
            int id = getGiftid() == null ? -1 : Integer.valueOf(getGiftid());
            // Example: giftid "12" with version 3 gives 123*12 + 12*3 = 1476 + 36 = 1512. Gifts
            // that are equal under equals share giftid and version, so they get the same hash.
            // Large ids wrap on int overflow, which still hashes equal gifts the same way.
            return 123 * id + 12 * version;
        }

        public void setDownloadFileLength(int downloadFileLength) {
            this.downloadFileLength = downloadFileLength;
        }

        public void setDownloadFileName(String downloadFileName) {
            this.downloadFileName = downloadFileName;
        }

        public void setDownloadFilePath(String downloadFilePath) {
            this.downloadFilePath = downloadFilePath;
        }

        /**
         * Both setGiftId and setGiftid write giftid, so either spelling sets the field that equals
         * and hashCode rely on.
         */
        public void setGiftId(String giftid) {
            this.giftid = giftid;
        }

        public void setGiftid(String giftid) {
            this.giftid = giftid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * One entry of live_tabs: an id and a name, both Strings.
     */
    public class LiveTab {
        private String id;
        private String name;

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The single ad entry held in InitCfg.adx: an image plus uri_type and uri_param, all Strings
     * stored without checks.
     */
    public class Adx {
        private String img;
        private String uri_param;
        private String uri_type;

        public String getImg() {
            return this.img;
        }

        public String getUri_param() {
            return this.uri_param;
        }

        public String getUri_type() {
            return this.uri_type;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setUri_param(String uri_param) {
            this.uri_param = uri_param;
        }

        public void setUri_type(String uri_type) {
            this.uri_type = uri_type;
        }
    }

    /**
     * Wraps one int array, andorid, held in InitCfg.pay. The getter returns the stored array
     * itself, or null if it was never set.
     */
    public class Pay {
        private int[] andorid;

        public int[] getAndorid() {
            return andorid;
        }

        public void setAndorid(int[] andorid) {
            this.andorid = andorid;
        }
    }
}
