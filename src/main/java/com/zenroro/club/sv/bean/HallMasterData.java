/*
 * Carries one room entry as plain properties: identity, stream addresses, counters, levels, honor
 * data and tags, none of which is validated or derived here. Its only behaviour is type, which
 * hands the object back to a ListTypeFactory so that the factory, not this bean, decides the view
 * type. Because the class is Serializable, serializing it also serializes chatserver, honor and
 * tags along with it.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

import java.io.Serializable;
import java.util.List;

/**
 * There is no explicit serialVersionUID, so the default ID follows the class structure, and any
 * field or method change breaks copies serialized earlier. Visitable supplies the type hook at the
 * end of the class.
 */
public class HallMasterData implements Serializable, Visitable{
    private String nickname;
    private String sig;
    private String appface;

    /**
     * 是否开播
     */
    private int isonline;
    /**
     * 是否开播
     */
    private int is_online;

    /**
     * 1 推荐栏主播列表，2昨日冠军列表
     */
    private int model_type;
    /**
     * Like model_type above, a plain int that no code here limits to known values.
     */
    private int live_type;
    private String create_time;
    /**
     * numid and roomid are ints here, while BannerRoomInfo keeps numid as a string, so copying a
     * value between the two needs a conversion.
     */
    private int numid;
    private int accountType;
    private int online_num;
    /**
     * Only stored; no timer or refresh in this class reads it.
     */
    private int polling_second;
    private int follow;
    /** 默认显示的主播数 */
    private int defaultSize;
    /** 推荐的主播数 */
    private int recommendSize;
    private int redbag;
    private int appid;
    /** 直播间视频地址 */
    private String video_url;
    private int level;
    private int mlevel;
    private int charmLevel;
    private String roombg;
    private int isFromRadio;//用于判定是否为个人广播进入直播间
    /**
     * chatRoomid and rocketRoomid are strings, separate from the int roomid; no method relates the
     * three.
     */
    private String chatRoomid;
    private String rocketRoomid;
    private int roomid;
    private String roomname;
    private String region;
    private String fileindex;
    /**
     * ChatServer, like FollowDataTag, must itself be serializable for this object to serialize
     * without error, since these fields are not transient.
     */
    private ChatServer chatserver;
    private int distance;
    private String live_timeline;
    /**
     * pull_stream and video_url are independent strings; the code never falls back from one to the
     * other.
     */
    private String pull_stream;

    private int isclick_push;
    private int view_num;

    //个人广播状态0不可发布，1可发布,2广播中
    private int slot;

    private String share_addr;

    /** 是否可以播放直播 */
    private boolean playLive;

    /** 首页直播间角标与标签 */
    private RoomHonor honor;
    private List<FollowDataTag> tags;

    /**
     * getIsonline and getIs_online read two different fields, and setting one leaves the other
     * unchanged, so callers must read the same one the data source fills.
     */
    public int getIsonline() {
        return isonline;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public int getIsclick_push() {
        return isclick_push;
    }

    public void setIsclick_push(int isclick_push) {
        this.isclick_push = isclick_push;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getView_num() {
        return view_num;
    }

    public void setView_num(int view_num) {
        this.view_num = view_num;
    }

    public String getShare_addr() {
        return share_addr;
    }

    public void setShare_addr(String share_addr) {
        this.share_addr = share_addr;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public int getModel_type() {
        return model_type;
    }

    public void setModel_type(int model_type) {
        this.model_type = model_type;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getNumid() {
        return numid;
    }

    public void setNumid(int numid) {
        this.numid = numid;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
    /**
     * online_num and polling_second are plain ints with no range checks, so negative or zero
     * values pass through unchanged.
     */
    public int getOnline_num() {
		return online_num;
	}
	public int getPolling_second() {
		return polling_second;
	}

	public void setPolling_second(int polling_second) {
		this.polling_second = polling_second;
	}

	public void setOnline_num(int online_num) {
		this.online_num = online_num;
	}

    public int getDefaultSize() {
        return defaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getRecommendSize() {
        return recommendSize;
    }

    public void setRecommendSize(int recommendSize) {
        this.recommendSize = recommendSize;
    }

    public int getRedbag() {
        return redbag;
    }
    public void setRedbag(int redbag) {
		this.redbag = redbag;
	}

    public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
	/**
	 * level, mlevel and charmLevel are three separate ints; none is computed from another.
	 */
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getMlevel() {
		return mlevel;
	}
	public void setMlevel(int mlevel) {
		this.mlevel = mlevel;
	}
	public int getCharmLevel() {
		return charmLevel;
	}
	public void setCharmLevel(int charmLevel) {
		this.charmLevel = charmLevel;
	}
	public String getRoombg() {
		return roombg;
	}
	public void setRoombg(String roombg) {
		this.roombg = roombg;
	}
	public String getChatRoomid() {
		return chatRoomid;
	}
	public void setChatRoomid(String chatRoomid) {
		this.chatRoomid = chatRoomid;
	}
	public String getRocketRoomid() {
		return rocketRoomid;
	}
	public void setRocketRoomid(String rocketRoomid) {
		this.rocketRoomid = rocketRoomid;
	}
	public int getRoomid() {
		return roomid;
	}
	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}
	public String getRoomname() {
		return roomname;
	}
	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getIsFromRadio() {
        return isFromRadio;
    }

    public void setIsFromRadio(int isFromRadio) {
        this.isFromRadio = isFromRadio;
    }

    public ChatServer getChatserver() {
		return chatserver;
	}
	public void setChatserver(ChatServer chatserver) {
		this.chatserver = chatserver;
	}

	public String getFileindex() {
		return fileindex;
	}

	public void setFileindex(String fileindex) {
		this.fileindex = fileindex;
	}

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

	public String getLive_timeline() {
		return live_timeline;
	}

	public void setLive_timeline(String live_timeline) {
		this.live_timeline = live_timeline;
	}

    public String getPull_stream() {
        return pull_stream;
    }

    public void setPull_stream(String pull_stream) {
        this.pull_stream = pull_stream;
    }

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	/**
	 * Defaults to false until setPlayLive is called.
	 */
	public boolean isPlayLive() {
		return playLive;
	}

	public void setPlayLive(boolean playLive) {
		this.playLive = playLive;
	}

	public RoomHonor getHonor() {
		return honor;
	}

	/**
	 * Takes a RoomHonor despite the parameter name honorTag, and stores the reference, so later
	 * changes to that object show here.
	 */
	public void setHonor(RoomHonor honorTag) {
		this.honor = honorTag;
	}

	public List<FollowDataTag> getTags() {
		return tags;
	}

	/**
	 * Stores the given list reference directly, so null or an empty list is kept as is, and later
	 * edits by the caller show through getTags.
	 */
	public void setTags(List<FollowDataTag> tags) {
		this.tags = tags;
	}

	/**
	 * Passes this back to the factory with its static type HallMasterData, so overload resolution
	 * among the factory's type methods happens against this class. The int returned comes entirely
	 * from the factory.
	 */
	@Override
	public int type(ListTypeFactory adapterTypeFactory) {
		return adapterTypeFactory.type(this);
	}
}
