/*
 * Holds the reply that describes one other user as plain mutable beans: the response wrapper
 * extends HttpBaseResponse and carries a single ToUserRoom in data. ToUserRoom groups scalar
 * values with nested Member, RoomHonor, VoiceShowInfo and Trade objects, lists of Answer, Photos,
 * Skill and String, and an array of TableTag, each of which holds its own list of Table entries.
 * No type here computes or validates anything: every getter returns the stored value or reference,
 * and every setter overwrites it. Lists and arrays are therefore shared with the caller, so
 * changes made through them show in every holder.
 */
package com.zenroro.club.sv.bean.http.like;

import com.zenroro.club.sv.bean.Member;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Its only own state is data; everything else about the reply comes from the HttpBaseResponse
 * superclass.
 */
public class ToUserRoomInfoResponse extends HttpBaseResponse {
	/**
	 * Stays null until setData runs or the field is otherwise assigned, so chained reads like
	 * getData().getUid() must check for null first.
	 */
	private ToUserRoom data;

	public ToUserRoom getData() {
		return data;
	}

	public void setData(ToUserRoom data) {
		this.data = data;
	}
	/**
	 * Static nested, so it can be created on its own with new Photos(); it carries one image
	 * address string and nothing else.
	 */
	public static  class Photos  implements Serializable{
		private String img_url;

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
	}

	/**
	 * Not static, so each Trade keeps a reference to an enclosing ToUserRoomInfoResponse and can
	 * only be built through one, as in response.new Trade(); code that creates it without an outer
	 * instance will not compile.
	 */
	public class Trade implements Serializable {
		private String name;
		/**
		 * The numeric trade_id and the display name are independent fields; setting one never
		 * updates the other.
		 */
		private int trade_id;

		public String getName() {
			return name;
		}

		public int getTrade_id() {
			return trade_id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTrade_id(int trade_id) {
			this.trade_id = trade_id;
		}
	}

	/**
	 * Also an inner, non-static class, so the same outer-instance rule as Trade applies when
	 * constructing it directly.
	 */
	public class Answer implements Serializable {
		private String answer;
		private String query;
		/**
		 * query_id is an int key kept beside the query text, so a caller can match an answer by id
		 * rather than by comparing query strings.
		 */
		private int query_id;

		public String getAnswer() {
			return answer;
		}

		public String getQuery() {
			return query;
		}

		public int getQuery_id() {
			return query_id;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public void setQuery_id(int query_id) {
			this.query_id = query_id;
		}
	}

	/**
	 * A named group whose tags list holds the Table entries that belong to it; ToUserRoom keeps an
	 * array of these groups.
	 */
	public static class TableTag implements Serializable{
		/**
		 * This id is an int while Table.id is a String, so group ids and entry ids cannot be
		 * compared without converting one of them.
		 */
		private int id;
		private String name;
		/**
		 * Null until set; loops over getTags() need a null check, and an empty list simply yields
		 * a group with no entries.
		 */
		private List<Table> tags;
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public List<Table> getTags() {
			return tags;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setTags(List<Table> tags) {
			this.tags = tags;
		}

	}
	/**
	 * Static nested leaf of TableTag, holding a String id and a display name.
	 */
	public static class Table implements Serializable{
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	/**
	 * Main payload of the reply. Any field that is never set keeps the Java default: 0 for int,
	 * long and float fields, and null for strings, lists, the tag array and nested objects.
	 */
	public static class ToUserRoom implements Serializable {
		private int age;
		private String appface;
		private String appuser;
		private int beforeSecond;
		private int bindphone;
		private String birthday;
		private int charmLevel;
		private int chatFriendCount;
		private String chatRoomid;
		private float distance;
		private int fansCount;
		private int feedNum;
		private int firstPay;
		private int followCount;
		private int friendCount;
		private int gold;
		private String headerScore;
		private String intro;
		/**
		 * Flags such as invisible, isFollow, isLive, isMaster, isVerfy, isfeed and isfriend are
		 * ints rather than booleans, so their meaning rests on numeric codes chosen by whoever
		 * sets them; an unset flag reads as 0.
		 */
		private int invisible;
		private int isFollow;
		private int isLive;
		private int isMaster;
		private int isVerfy;
		private int isfeed;
		private int isfriend;// 是否是好友
		private String location;
		private Member member;
		private int myVerfy;// 我的认证状态
		private String myZhima;
		private String nickname;
		private int numid;
		private int online;
		private String original_name;
		private String paylevel;
		private int price;
		private int privateMsg;
		private String pullStream;
		private String qq;
		private int realpersoncomplete;
		private int realpersonverify;
		private int realtime_status;// 直播状态
		private String remark_name;
		private String roombg;
		private int sex;
		private String shareUrl;
		/**
		 * This single skill string is separate from the skills list further down; writing either
		 * one leaves the other unchanged.
		 */
		private String skill;
		private String starname;
		private int sweetValue;
		private int taskReward;
		private String trait;
		private int uid;
		private String verfy_video;
		private String video_price_msg;
		private int viewnum;
		private int vshowNum;
		private String wechat;
		private String zhima;
		/**
		 * coin and bean are long while gold is int, so only these two can hold amounts above
		 * 2,147,483,647; casting either to int would wrap around, for example 3,000,000,000
		 * becomes -1,294,967,296.
		 */
		private long coin;
		private long bean;
		/**
		 * Unlike the collection fields, tag is an array, so its length is fixed once stored and it
		 * cannot grow through the getter.
		 */
		private TableTag[] tag;
		/**
		 * A plain list of strings, with no link to the TableTag groups above.
		 */
		private List<String> same_hobby;
		private RoomHonor honor;
		/**
		 * A float keeps about seven significant digits, so a rate like 0.1 is stored only
		 * approximately; any money computed from it should round deliberately.
		 */
		private float cashRate;
		private List<Answer> answer;
		private List<Photos> photo;
		private VoiceShowInfo voiceintro;
		/**
		 * Null until set; an empty list and a null list are different states, and callers
		 * iterating it should handle both.
		 */
		private List<Skill> skills;
		private int wealthLevel;
		private String facescore;
		private Trade trade;
		private int greet_flg;
		private int nickname_only;
		/**
		 * knock_cost is numeric while knock_reply_time is a String, so the reply time is kept as
		 * text and is not parsed here.
		 */
		private int knock_cost;
		private String knock_reply_time;

		/**
		 * Returns the inner-class Trade object stored here, or null if none was set.
		 */
		public Trade getTrade() {
			return trade;
		}

		public void setTrade(Trade trade) {
			this.trade = trade;
		}

		/**
		 * Getters from here on read the field directly with no defaulting, so a missing string
		 * comes back as null, not as an empty string.
		 */
		public int getAge() {
			return age;
		}

		public List<Answer> getAnswer() {
			return answer;
		}

		public String getAppface() {
			return appface;
		}

		public String getAppuser() {
			return appuser;
		}

		/**
		 * Returns the full long value; the getter never narrows it.
		 */
		public long getBean() {
			return bean;
		}

		public int getBeforeSecond() {
			return beforeSecond;
		}

		public int getBindphone() {
			return bindphone;
		}

		public String getBirthday() {
			return birthday;
		}

		/**
		 * Returns the stored float unchanged, with no rounding.
		 */
		public float getCashRate() {
			return cashRate;
		}

		public int getCharmLevel() {
			return charmLevel;
		}

		public int getChatFriendCount() {
			return chatFriendCount;
		}

		public String getChatRoomid() {
			return chatRoomid;
		}

		public long getCoin() {
			return coin;
		}

		public float getDistance() {
			return distance;
		}

		public String getFacescore() {
			return facescore;
		}

		public int getFansCount() {
			return fansCount;
		}

		public int getFeedNum() {
			return feedNum;
		}

		public int getFirstPay() {
			return firstPay;
		}

		public int getFollowCount() {
			return followCount;
		}

		public int getFriendCount() {
			return friendCount;
		}

		public int getGold() {
			return gold;
		}

		public int getGreet_flg() {
			return greet_flg;
		}

		public String getHeaderScore() {
			return headerScore;
		}

		public RoomHonor getHonor() {
			return honor;
		}

		public String getIntro() {
			return intro;
		}

		public int getInvisible() {
			return invisible;
		}

		public int getIsFollow() {
			return isFollow;
		}

		public int getIsLive() {
			return isLive;
		}

		public int getIsMaster() {
			return isMaster;
		}

		public int getIsVerfy() {
			return isVerfy;
		}


		public int getIsfeed() {
			return isfeed;
		}

		public int getIsfriend() {
			return isfriend;
		}

		public int getKnock_cost() {
			return knock_cost;
		}

		public String getKnock_reply_time() {
			return knock_reply_time;
		}

		public String getLocation() {
			return location;
		}

		public Member getMember() {
			return member;
		}

		public int getMyVerfy() {
			return myVerfy;
		}

		public String getMyZhima() {
			return myZhima;
		}

		public String getNickname() {
			return nickname;
		}

		public int getNickname_only() {
			return nickname_only;
		}

		public int getNumid() {
			return numid;
		}

		public int getOnline() {
			return online;
		}

		public String getOriginal_name() {
			return original_name;
		}

		public String getPaylevel() {
			return paylevel;
		}

		/**
		 * Returns the stored list itself, so adding or removing photos through it changes this
		 * object.
		 */
		public List<Photos> getPhoto() {
			return photo;
		}

		public int getPrice() {
			return price;
		}

		public int getPrivateMsg() {
			return privateMsg;
		}

		public String getPullStream() {
			return pullStream;
		}

		public String getQq() {
			return qq;
		}

		public int getRealpersoncomplete() {
			return realpersoncomplete;
		}

		public int getRealpersonverify() {
			return realpersonverify;
		}

		public int getRealtime_status() {
			return realtime_status;
		}

		public String getRemark_name() {
			return remark_name;
		}

		public String getRoombg() {
			return roombg;
		}

		public List<String> getSame_hobby() {
			return same_hobby;
		}

		public int getSex() {
			return sex;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public String getSkill() {
			return skill;
		}

		public List<Skill> getSkills() {
			return skills;
		}

		public String getStarname() {
			return starname;
		}

		public int getSweetValue() {
			return sweetValue;
		}

		/**
		 * Hands back the same array instance, so writing into an element replaces that group
		 * inside this object too.
		 */
		public TableTag[] getTag() {
			return tag;
		}

		public int getTaskReward() {
			return taskReward;
		}

		public String getTrait() {
			return trait;
		}

		public int getUid() {
			return uid;
		}

		public String getVerfy_video() {
			return verfy_video;
		}

		public String getVideo_price_msg() {
			return video_price_msg;
		}

		public int getViewnum() {
			return viewnum;
		}

		public VoiceShowInfo getVoiceintro() {
			return voiceintro;
		}

		public int getVshowNum() {
			return vshowNum;
		}

		public int getWealthLevel() {
			return wealthLevel;
		}

		public String getWechat() {
			return wechat;
		}

		public String getZhima() {
			return zhima;
		}

		/**
		 * Setters from here on assign without checks: negative numbers, null references and empty
		 * collections are all stored as given.
		 */
		public void setAge(int age) {
			this.age = age;
		}

		/**
		 * Stores the caller's list without copying, so later changes the caller makes to that list
		 * are visible through getAnswer().
		 */
		public void setAnswer(List<Answer> answer) {
			this.answer = answer;
		}

		public void setAppface(String appface) {
			this.appface = appface;
		}

		public void setAppuser(String appuser) {
			this.appuser = appuser;
		}

		/**
		 * Takes a long, so large balances pass through without truncation.
		 */
		public void setBean(long bean) {
			this.bean = bean;
		}

		public void setBeforeSecond(int beforeSecond) {
			this.beforeSecond = beforeSecond;
		}

		public void setBindphone(int bindphone) {
			this.bindphone = bindphone;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setCashRate(float cashRate) {
			this.cashRate = cashRate;
		}

		public void setCharmLevel(int charmLevel) {
			this.charmLevel = charmLevel;
		}

		public void setChatFriendCount(int chatFriendCount) {
			this.chatFriendCount = chatFriendCount;
		}

		public void setChatRoomid(String chatRoomid) {
			this.chatRoomid = chatRoomid;
		}

		public void setCoin(long coin) {
			this.coin = coin;
		}

		public void setDistance(float distance) {
			this.distance = distance;
		}

		public void setFacescore(String facescore) {
			this.facescore = facescore;
		}

		public void setFansCount(int fansCount) {
			this.fansCount = fansCount;
		}

		public void setFeedNum(int feedNum) {
			this.feedNum = feedNum;
		}

		public void setFirstPay(int firstPay) {
			this.firstPay = firstPay;
		}

		public void setFollowCount(int followCount) {
			this.followCount = followCount;
		}

		public void setFriendCount(int friendCount) {
			this.friendCount = friendCount;
		}

		public void setGold(int gold) {
			this.gold = gold;
		}

		public void setGreet_flg(int greet_flg) {
			this.greet_flg = greet_flg;
		}

		public void setHeaderScore(String headerScore) {
			this.headerScore = headerScore;
		}

		public void setHonor(RoomHonor honor) {
			this.honor = honor;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setInvisible(int invisible) {
			this.invisible = invisible;
		}

		public void setIsFollow(int isFollow) {
			this.isFollow = isFollow;
		}

		public void setIsLive(int isLive) {
			this.isLive = isLive;
		}

		public void setIsMaster(int isMaster) {
			this.isMaster = isMaster;
		}

		public void setIsVerfy(int isVerfy) {
			this.isVerfy = isVerfy;
		}

		public void setIsfeed(int isfeed) {
			this.isfeed = isfeed;
		}

		public void setIsfriend(int isfriend) {
			this.isfriend = isfriend;
		}

		public void setKnock_cost(int knock_cost) {
			this.knock_cost = knock_cost;
		}

		public void setKnock_reply_time(String knock_reply_time) {
			this.knock_reply_time = knock_reply_time;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setMember(Member member) {
			this.member = member;
		}

		public void setMyVerfy(int myVerfy) {
			this.myVerfy = myVerfy;
		}

		public void setMyZhima(String myZhima) {
			this.myZhima = myZhima;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setNickname_only(int nickname_only) {
			this.nickname_only = nickname_only;
		}

		public void setNumid(int numid) {
			this.numid = numid;
		}

		public void setOnline(int online) {
			this.online = online;
		}

		public void setOriginal_name(String original_name) {
			this.original_name = original_name;
		}

		public void setPaylevel(String paylevel) {
			this.paylevel = paylevel;
		}

		/**
		 * Keeps the caller's list reference, the same as the other collection setters.
		 */
		public void setPhoto(List<Photos> photo) {
			this.photo = photo;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public void setPrivateMsg(int privateMsg) {
			this.privateMsg = privateMsg;
		}

		public void setPullStream(String pullStream) {
			this.pullStream = pullStream;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public void setRealpersoncomplete(int realpersoncomplete) {
			this.realpersoncomplete = realpersoncomplete;
		}

		public void setRealpersonverify(int realpersonverify) {
			this.realpersonverify = realpersonverify;
		}

		public void setRealtime_status(int realtime_status) {
			this.realtime_status = realtime_status;
		}

		public void setRemark_name(String remark_name) {
			this.remark_name = remark_name;
		}

		public void setRoombg(String roombg) {
			this.roombg = roombg;
		}

		public void setSame_hobby(List<String> same_hobby) {
			this.same_hobby = same_hobby;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		public void setSkill(String skill) {
			this.skill = skill;
		}

		public void setSkills(List<Skill> skills) {
			this.skills = skills;
		}

		public void setStarname(String starname) {
			this.starname = starname;
		}

		public void setSweetValue(int sweetValue) {
			this.sweetValue = sweetValue;
		}

		/**
		 * Stores the caller's array without copying, so the caller and this object share the same
		 * elements afterwards.
		 */
		public void setTag(TableTag[] tag) {
			this.tag = tag;
		}

		public void setTaskReward(int taskReward) {
			this.taskReward = taskReward;
		}

		public void setTrait(String trait) {
			this.trait = trait;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public void setVerfy_video(String verfy_video) {
			this.verfy_video = verfy_video;
		}

		public void setVideo_price_msg(String video_price_msg) {
			this.video_price_msg = video_price_msg;
		}

		public void setViewnum(int viewnum) {
			this.viewnum = viewnum;
		}

		public void setVoiceintro(VoiceShowInfo voiceintro) {
			this.voiceintro = voiceintro;
		}

		public void setVshowNum(int vshowNum) {
			this.vshowNum = vshowNum;
		}

		public void setWealthLevel(int wealthLevel) {
			this.wealthLevel = wealthLevel;
		}

		public void setWechat(String wechat) {
			this.wechat = wechat;
		}

		/**
		 * Last setter of the payload; like the rest, it replaces the earlier value without keeping
		 * any history.
		 */
		public void setZhima(String zhima) {
			this.zhima = zhima;
		}
	}

}
