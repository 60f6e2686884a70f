/*
 * Keeps one shared, mutable record of the live room currently joined: its anchor, the viewer's
 * role, balance and flags, the stream's encoding size and the floating window's state. Screens
 * write fields through setters and read them back through getters, many of which are other names
 * for the same field. reset clears the per-room fields. leaveRoom and its aliases tear down the
 * floating window and its cached chat, then the chat room session, then the floating player. Text
 * messages that arrive while floating are filtered and turned into rows by handleFloatingMessage.
 */
package com.zenroro.club.sv.liveroom.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.zenroro.club.sv.util.ScreenMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The live room the user is in: the room and its anchor, the user's role and purse there, the
 * stream sizes, and the floating window that keeps playing a room outside its screen. A room's id
 * is its anchor's uid.
 */
public class RoomManager {
    /**
     * Created once when the class loads and shared by every caller of getInstance.
     */
    private static final RoomManager INSTANCE = new RoomManager();

    private String roomId;
    private String chatRoomId;
    /** The anchor's own uid while broadcasting. */
    private String userId;
    private String anchorFace;
    private String anchorName;
    private String roomName;
    private String roomBg;
    private String radioBg;
    private String pullStream;
    private String rtmp;
    private String msgPollPath;
    private RoomHonor roomHonor;
    /**
     * A room whose type was never set counts as video, and reset puts it back to video.
     */
    private LiveType liveType = LiveType.video;
    private RoomUserInfo selfInfo;
    private List<String> admins;
    /**
     * isManager checks for role 1; reset puts it back to 0.
     */
    private int role;
    private boolean firstPay;
    private boolean member;
    private int royalVersion;
    private long coin;
    private int gold;
    private boolean streamFinished;
    private boolean pkMode;
    private long followTime;

    /**
     * With these defaults the portrait getters give 368 by 640 until setWidth and setHeight change
     * them.
     */
    private int width = 640;
    private int height = 368;

    private boolean floating;
    private boolean boxVisible;
    /**
     * The countdown left at save time; together with boxSavedAt, the time it was saved, it gives
     * the time still left later.
     */
    private long boxRemainMillis;
    private long boxSavedAt;
    private KSYFloatingWindowView floatingView;
    /**
     * Held weakly so the singleton does not keep a finished activity from being collected.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * The getters hand out this same list, so every caller sees and changes the same contents.
     */
    private final List<RoomMsgBean> floatingList = new ArrayList<>();

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the room; the floating window is closed on its own path. */
    public void reset() {
        // Only identity, anchor, type, role and flag fields are cleared; width, height, coin,
        // gold, royalVersion, the floating state, floatingList and the activity reference keep
        // their values.
        roomId = null;
        chatRoomId = null;
        userId = null;
        anchorFace = null;
        anchorName = null;
        roomName = null;
        roomBg = null;
        radioBg = null;
        pullStream = null;
        rtmp = null;
        msgPollPath = null;
        roomHonor = null;
        liveType = LiveType.video;
        selfInfo = null;
        admins = null;
        role = 0;
        firstPay = false;
        member = false;
        streamFinished = false;
        pkMode = false;
        followTime = 0;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gives userId, not roomId; getCurrentUid gives roomId.
     */
    public String getAnchorId() {
        return userId;
    }

    /** The room's anchor, whom a video call from the room goes to. */
    public String getCurrentUid() {
        return roomId;
    }

    /**
     * The icon, appface, photo and avatar accessors all read or write the single anchorFace field.
     */
    public String getMasterIcon() {
        return anchorFace;
    }

    public void setMasterIcon(String masterIcon) {
        anchorFace = masterIcon;
    }

    public String getAppface() {
        return anchorFace;
    }

    public void setAppface(String appface) {
        anchorFace = appface;
    }

    public String getAnchorFace() {
        return anchorFace;
    }

    public String getMasterPhoto() {
        return anchorFace;
    }

    public String getAvatarUrl() {
        return anchorFace;
    }

    /**
     * Every name accessor from here to getMasterNickname reads or writes anchorName.
     */
    public String getMasterName() {
        return anchorName;
    }

    public void setMasterName(String masterName) {
        anchorName = masterName;
    }

    public String getNickname() {
        return anchorName;
    }

    public void setNickname(String nickname) {
        anchorName = nickname;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getMasterNickname() {
        return anchorName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomTitle() {
        return roomName;
    }

    public String getRoomBg() {
        return roomBg;
    }

    public void setRoomBg(String roomBg) {
        this.roomBg = roomBg;
    }

    /** The anchor's cover is the room's background in the lists. */
    public void setCover(String cover) {
        roomBg = cover;
    }

    public String getRadioBackground() {
        return radioBg;
    }

    public void setRadioBg(String radioBg) {
        this.radioBg = radioBg;
    }

    public String getPullStream() {
        return pullStream;
    }

    public void setPullStream(String pullStream) {
        this.pullStream = pullStream;
    }

    public String getRtmpUrl() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    /** The path polled for the room's messages when its chat room cannot be entered. */
    public String getMsgPollPath() {
        return msgPollPath;
    }

    public void setMsgPollPath(String msgPollPath) {
        this.msgPollPath = msgPollPath;
    }

    public RoomHonor getRoomHonor() {
        return roomHonor;
    }

    public void setRoomHonor(RoomHonor roomHonor) {
        this.roomHonor = roomHonor;
    }

    /**
     * Writes the same field as setRoomHonor.
     */
    public void setHonor(RoomHonor honor) {
        roomHonor = honor;
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }

    /**
     * isVideoLive follows this; isRadioRoom, isLiveRoom, isAnchor, isRestartEnabled and
     * isLargeChatLayout are all true only when the type is audio.
     */
    public boolean isVideo() {
        return liveType == LiveType.video;
    }

    public boolean isVideoLive() {
        return isVideo();
    }

    public boolean isAudio() {
        return liveType == LiveType.audio;
    }

    public boolean isRadioRoom() {
        return isAudio();
    }

    public boolean isLiveRoom() {
        return isAudio();
    }

    /** A radio room shows its cover instead of the anchor's video. */
    public boolean isAnchor() {
        return isAudio();
    }

    /** A radio room's push is rebuilt audio-only when it starts. */
    public boolean isRestartEnabled() {
        return isAudio();
    }

    /** Without video the chat list takes half the screen. */
    public boolean isLargeChatLayout() {
        return isAudio();
    }

    public RoomUserInfo getSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(RoomUserInfo selfInfo) {
        this.selfInfo = selfInfo;
    }

    public void setAdmins(List<String> admins) {
        this.admins = admins;
    }

    /**
     * With no admin list set, this is false for every uid.
     */
    public boolean isAdmin(String uid) {
        return admins != null && admins.contains(uid);
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isManager() {
        return role == 1;
    }

    public void setFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
    }

    public boolean isFirstRecharge() {
        return firstPay;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public boolean isVip() {
        return member;
    }

    public void setRoyalVersion(int royalVersion) {
        this.royalVersion = royalVersion;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    /**
     * setCoinCount and updateCoin both store through setCoin; setScoreCount likewise stores
     * through setGold.
     */
    public void setCoinCount(long coin) {
        setCoin(coin);
    }

    public void updateCoin(long coin) {
        setCoin(coin);
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setScoreCount(int gold) {
        setGold(gold);
    }

    public void setStreamFinished(boolean streamFinished) {
        this.streamFinished = streamFinished;
    }

    public void setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
    }

    public boolean shouldShowPk() {
        return pkMode;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    // Stream sizes: the conference's encoding size; PK puts two portrait pictures side by side.

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The shorter side is taken as the portrait width whatever order the sizes were set in;
     * landscape doubles it, so the defaults give 736 by 640.
     */
    public int getPortraitWidth() {
        return Math.min(width, height);
    }

    public int getPortraitHeight() {
        return Math.max(width, height);
    }

    public int getLandscapeWidth() {
        return getPortraitWidth() * 2;
    }

    public int getLandscapeHeight() {
        return getPortraitHeight();
    }

    /** The height of the PK pictures shown across the screen. */
    public int getPkHeight() {
        // Half the screen width scaled by the portrait aspect ratio: a 1080 px screen with the
        // default sizes gives 540 * 640 / 368, truncated to 939.
        return (int) (ScreenMetrics.screenWidth / 2 * getPortraitHeight() / getPortraitWidth());
    }

    // The floating window: the room keeps playing and its chat is cached while its screen is gone.

    public void enterFloatingMode() {
        floating = true;
    }

    public boolean isFloatingWindow() {
        return floating;
    }

    /** The floating window plays on with the room's player. */
    public boolean isKeepPlayer() {
        // Reads the same flag as isFloatingWindow.
        return floating;
    }

    /** Keeps the treasure box countdown to restore when the room's screen comes back. */
    public void saveFloatingState(boolean boxVisible, long remainMillis) {
        this.boxVisible = boxVisible;
        boxRemainMillis = remainMillis;
        // Stamped now so getBoxRemainingMillis can subtract the time that passes while floating.
        boxSavedAt = System.currentTimeMillis();
    }

    public boolean isBoxCounting() {
        return boxVisible && getBoxRemainingMillis() > 0;
    }

    public long getBoxRemainingMillis() {
        // Saved with 30000 ms left and read 12000 ms later, this gives 18000; read 40000 ms later,
        // the negative result is floored to 0, so isBoxCounting turns false.
        return Math.max(0, boxRemainMillis - (System.currentTimeMillis() - boxSavedAt));
    }

    public List<RoomMsgBean> getFloatingList() {
        return floatingList;
    }

    public List<RoomMsgBean> getCachedMsgs() {
        return floatingList;
    }

    public void clearCachedMsgs() {
        floatingList.clear();
    }

    /** The room's screen took the room back from the floating window. */
    public void clearFloatingState() {
        // Only the flag and box fields are cleared; the view, the cached messages and boxSavedAt
        // are left alone.
        floating = false;
        boxVisible = false;
        boxRemainMillis = 0;
    }

    public void setFloatingView(KSYFloatingWindowView view) {
        floatingView = view;
    }

    public KSYFloatingWindowView getFloatingView() {
        return floatingView;
    }

    public KSYFloatingWindowView getFloatingWindow() {
        return floatingView;
    }

    public boolean isFloatingShown() {
        // The window counts as shown while a view reference is held; isFloatingWindowShowing,
        // isInRoom and isLiving all follow this.
        return floatingView != null;
    }

    public boolean isFloatingWindowShowing() {
        return isFloatingShown();
    }

    /** A room plays in the floating window. */
    public boolean isInRoom() {
        return isFloatingShown();
    }

    public boolean isLiving() {
        return isInRoom();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void removeFloatingView(Context context) {
        if (floatingView != null) {
            // The view is removed through the application context's window manager, and any
            // exception from the removal is logged.
            try {
                ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatingView);
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
            // Cleared whether or not the removal succeeded, so isFloatingShown reads false
            // afterwards.
            floatingView = null;
        }
    }

    /** Closes the floating window and forgets its state; the chat room is left by the caller. */
    public void exitFloatingRoom(Context context) {
        // With a null context the view is not removed and its reference stays set, but the
        // floating flags and cached messages are still cleared.
        if (context != null) {
            removeFloatingView(context);
        }
        clearFloatingState();
        clearCachedMsgs();
    }

    /** Leaves the room playing in the floating window: window, chat room and player. */
    public void leaveRoom(Context context) {
        // The window and cached state go first, then the chat room logout, then the floating
        // player's release.
        exitFloatingRoom(context);
        ChatRoomHelper.getInstance().logout();
        KSYFloatingPlayer.getInstance().releasePlayer();
    }

    /**
     * exitRoom, closeFloatingWindow and onLiveEnd each do exactly what leaveRoom does.
     */
    public void exitRoom(Context context) {
        leaveRoom(context);
    }

    public void closeFloatingWindow(Context context) {
        leaveRoom(context);
    }

    public void onLiveEnd(Context context) {
        leaveRoom(context);
    }

    /** Chat lines that arrive while floating are kept for the chat list. */
    public void handleFloatingMessage(ChatRoomMessage message) {
        // A null message or any type other than text is dropped.
        if (message == null || message.getMsgType() != MsgTypeEnum.text) {
            return;
        }
        Map<String, Object> ext = message.getRemoteExtension();
        // The remote extension must carry an Integer under "type"; a missing extension, or a type
        // stored as any other class, drops the message.
        if (ext == null || !(ext.get("type") instanceof Integer)) {
            return;
        }
        int type = (Integer) ext.get("type");
        // Type 5 becomes a Danmu row and type 6 a Normal row; every other type is ignored.
        if (type != 5 && type != 6) {
            return;
        }
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type == 5 ? RoomMsgType.Danmu : RoomMsgType.Normal);
        bean.setUid(message.getFromAccount());
        bean.setMsg(message.getContent());
        bean.setNickname((String) ext.get("nickname"));
        bean.setAppface((String) ext.get("appface"));
        // Numeric fields go through intOf, so a missing value or one that is not an Integer is
        // stored as 0.
        bean.setLevel(intOf(ext.get("level")));
        bean.setSex(intOf(ext.get("sex")));
        bean.setCostlevel(intOf(ext.get("costlevel")));
        bean.setRcostlevel(intOf(ext.get("rcostlevel")));
        bean.setMystery(intOf(ext.get("mystery")));
        Object honorJson = ext.get("honor");
        // honor is read only as a non-empty JSON string; the parsed RoomHonor's U, color and room
        // fill the row's honor, nickname colour and room.
        if (honorJson instanceof String && !TextUtils.isEmpty((String) honorJson)) {
            RoomHonor honor = new Gson().fromJson((String) honorJson, RoomHonor.class);
            if (honor != null) {
                bean.setHonor(honor.getU());
                bean.setNicknameColor(honor.getColor());
                bean.setRoom(honor.getRoom());
            }
        }
        // Rows are appended in arrival order; clearCachedMsgs or exitFloatingRoom empties the
        // list.
        floatingList.add(bean);
    }

    /**
     * An Integer 12 gives 12, while the string "12", a Long or null gives 0.
     */
    private static int intOf(Object value) {
        return value instanceof Integer ? (Integer) value : 0;
    }
}
