/*
 * Holds the data for one list entry. It covers identity values (uid, nickname, age, sex), image
 * and video strings, int flags, level and intro text, lists of tabs, tags and skills, a voice
 * intro, navigation strings, an honor and a trade. It extends SimpleVisitable.
 * ListTypeFactory.type checks for this class second, after RecommendSkill, and maps it to
 * new_like_recommend_item_layout, whose holder there is GirlRecommendViewHolder. Each field is
 * read and written only through its own getter and setter, with no checks or derived values, so
 * every field stores exactly what it was given.
 */
package com.zenroro.club.sv.bean.recyclerview.recommend;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.recyclerview.SimpleVisitable;

import java.util.List;

public class RecommendItem extends SimpleVisitable {

    private String screenshot;
    private String verfy_video;
    /**
     * uid is an int while dynamic_id is a String, so an id beyond int range cannot be held in uid.
     */
    private int  uid;
    private String img;
    private String nickname;
    private String cover;
    private String appface_webp;
    private String location;
    /**
     * online, fast_chat_video, fast_chat_voice, isVerfy and isLive are ints, not booleans, so any
     * int can be stored in them; each reads 0 until set.
     */
    private int online;
    private int age;
    private int sex;
    private int supeiNum;
    private int fast_chat_video;
    private int fast_chat_voice;
    private int isVerfy;
    private int isLive;
    private String appface;

    /**
     * level reads 0 until set, and no range is enforced on it.
     */
    private int level ;
    private String intro;
    private String intro_rank;
    /**
     * tabs, tag and skills stay null until set, so readers have to handle null as well as empty
     * lists.
     */
    private List<Banner> tabs;
    /**
     * isFollow and is_tj are plain ints defaulting to 0; this class assigns no meaning to their
     * values.
     */
    private int isFollow;
    private int is_tj;
    private List<HonorTag> tag;
    /**
     * voiceintro, honor and trade are nested objects that stay null until their setters are
     * called.
     */
    private VoiceShowInfo voiceintro;
    private String type;
    private String uri_type;
    private String uri_url;
    private String dynamic_id;
    /**
     * skill (a String), skills (a List of Skill) and trade_skill (a String) are independent
     * fields; setting one never updates the others.
     */
    private String skill;
    /**
     * distance is a float with no unit or range enforced; when never set it reads 0.0.
     */
    private float distance;
    private String trade_skill;
    private List<Skill> skills;
    private RoomHonor honor;
    /**
     * beforeSecond has no range check, so negative or very large values are stored as given.
     */
    private int beforeSecond;
    private NewLikeResponse.Trade trade;
    public int getAge() {
        return age;
    }

    public String getAppface() {
        return appface;
    }

    public String getAppface_webp() {
        return appface_webp;
    }

    public int getBeforeSecond() {
        return beforeSecond;
    }

    public String getCover() {
        return cover;
    }

    public float getDistance() {
        return distance;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public int getFast_chat_video() {
        return fast_chat_video;
    }

    public int getFast_chat_voice() {
        return fast_chat_voice;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntro_rank() {
        return intro_rank;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getIsLive() {
        return isLive;
    }

    public int getIsVerfy() {
        return isVerfy;
    }

    public int getIs_tj() {
        return is_tj;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline() {
        return online;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public int getSex() {
        return sex;
    }

    public String getSkill() {
        return skill;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this item;
     * getTabs and getTag behave the same way.
     */
    public List<Skill> getSkills() {
        return skills;
    }

    public int getSupeiNum() {
        return supeiNum;
    }

    public List<Banner> getTabs() {
        return tabs;
    }

    public List<HonorTag> getTag() {
        return tag;
    }

    public NewLikeResponse.Trade getTrade() {
        return trade;
    }

    public String getTrade_skill() {
        return trade_skill;
    }

    public String getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }

    public String getVerfy_video() {
        return verfy_video;
    }

    public VoiceShowInfo getVoiceintro() {
        return voiceintro;
    }

    public void setAge(int age) {
        this.age = age;
    }


    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setAppface_webp(String appface_webp) {
        this.appface_webp = appface_webp;
    }

    public void setBeforeSecond(int beforeSecond) {
        this.beforeSecond = beforeSecond;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public void setFast_chat_video(int fast_chat_video) {
        this.fast_chat_video = fast_chat_video;
    }

    public void setFast_chat_voice(int fast_chat_voice) {
        this.fast_chat_voice = fast_chat_voice;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntro_rank(String intro_rank) {
        this.intro_rank = intro_rank;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setIsVerfy(int isVerfy) {
        this.isVerfy = isVerfy;
    }

    public void setIs_tj(int is_tj) {
        this.is_tj = is_tj;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }

    public void setSupeiNum(int supeiNum) {
        this.supeiNum = supeiNum;
    }

    public void setTabs(List<Banner> tabs) {
        this.tabs = tabs;
    }

    public void setTag(List<HonorTag> tag) {
        this.tag = tag;
    }

    public void setTrade(NewLikeResponse.Trade trade) {
        this.trade = trade;
    }

    public void setTrade_skill(String trade_skill) {
        this.trade_skill = trade_skill;
    }

    /**
     * Setting this String does not change the layout ListTypeFactory.type picks, because that
     * choice depends only on the object's class.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * uri_type and uri_url are stored as given, with no check that either is present or well
     * formed.
     */
    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public void setUri_url(String uri_url) {
        this.uri_url = uri_url;
    }

    public void setVerfy_video(String verfy_video) {
        this.verfy_video = verfy_video;
    }

    public void setVoiceintro(VoiceShowInfo voiceintro) {
        this.voiceintro = voiceintro;
    }
}
