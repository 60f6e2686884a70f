/*
 * Callback contract that room logic uses to push changes to the room screen: counts, rank,
 * notices, mic states, PK stages, gifts, red bags, chat and system lines, user lists and stream
 * end. All methods return nothing except two: findUser and isPkRunning give back a value the
 * caller reads. RoomMsgPresenter holds one and posts a system entry through showSystemMessage when
 * it starts with no cached messages.
 */
package com.zenroro.club.sv.room.ui;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomHistoryTextMsg;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.RoomPKBao;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomPKResult;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.util.List;

public interface RoomEventListener {
    void onUserCountChanged(int totalCount);
    void onRankChanged(int rankType, int hourContributors);
    void showGiftTime(int giftId, int giftNum, int giftTime);
    void onNoticeChanged(int type, String text);
    void onMicStateChanged(int micIndex, boolean isOpen);
    /**
     * The heat value is a long, while the other figures here are ints.
     */
    void onHeatUpdated(long heatValue, int status, int interactions, int intimacy, boolean bubbleAnimation);
    void showEvent(Event event);
    void showRedBag(RedBagMsg redBagMsg);
    void showPkBao(RoomPKBao pkBao);
    void showPkInfo(RoomPKInfo pkInfo);
    void showPkResult(RoomPKResult pkResult);
    void showLianMaiList(LianMaiListResponse.LianMaiListData linkList);
    /**
     * Takes no dismiss callback; showPkStartAndDismiss is the variant for callers that must act
     * after the overlay closes.
     */
    void showPkStart(RoomPKStartResponse.RoomPKStartData pkStartData);
    /**
     * Uses DismissListener, the same callback type that ViewLayer.show takes.
     */
    void showPkStartAndDismiss(RoomPKStartResponse.RoomPKStartData pkStartData, DismissListener onDismiss);
    void showWheelSurf(ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao);
    void showSendGift(RoomMsgType msgType, ChatRoomSendGiftResponse.ChatRoomSendGiftData sendGiftData);
    /**
     * RoomMsgPresenter calls this with RoomMsgType.System, an empty message, then the system title
     * and system message strings in the last two slots.
     */
    void showSystemMessage(RoomMsgType msgType, String message, String title, String level);
    /**
     * A long positional list that mixes several ints (levels, sex and others). A swapped argument
     * still compiles, so keep callers in this exact order.
     */
    void addChatMessage(RoomMsgType msgType, String uid, String nickname, String appface, int level,
                        int costLevel, int rcostLevel, int sex, String message, RoomHonor roomHonor,
                        int mystery, int superDan, String member, int superDan2);
    void updateUser(RoomUserInfo user, boolean isOwnerChange);
    void showNotice(String noticeMessage);
    /**
     * Fourteen positional arguments mixing ints, strings and a RoomHonor; as with addChatMessage,
     * a swapped int still compiles, so keep callers in order.
     */
    void showEnterRoom(String avatar, int gender, int expLevel, String title, String message, int flag,
                       String heatLevel, int contribLevel, RoomHonor roomHonor, int vipLevel, String medalIcon,
                       int giftImageId, String emotionImageId, String giftName);
    void showHonorTip(String roomTitle, String badge, RoomHonor roomHonor);
    void showFlowerCount(String title, int userId, long expires);
    void setAdminList(List<String> adminTags);
    void updateUserList(List<RoomUserInfo> userList, boolean isOwner, int isParticipant);
    void setRoomLocked(boolean locked);
    void showPkUser(boolean isBlue, RoomPKStartResponse.RoomPKUser pkUser);
    void showPkProgress(boolean isBlue, String style, String contrib, int pkRound);
    void clearChat();
    void loadHistory(List<RoomHistoryTextMsg> historyMessages);
    void hidePkBao(RoomPKBao pkBao);
    void setUserMuted(RoomUserInfo userInfo, boolean muted);
    void showWelcome(String welcomeMessage);
    void setChatEnabled(boolean enabled);
    void setFollowCount(int count);
    void setMicOpen(int micIndex, boolean isOpen);
    void onPkCanceled();
    void updatePkBao(RoomPKBao pkBao);
    void setOnlineCount(int count);
    void setRoomTitle(String title);
    void refreshRank();
    void closePkBao(RoomPKBao pkBao);
    void setRankPosition(int position);
    /**
     * One of the two methods that return a value: it gives the caller a RoomUserInfo for a uid
     * string.
     */
    RoomUserInfo findUser(String uid);
    void resetPk();
    void hidePk();
    void clearGifts();
    void reloadRoom();
    void startPkCountdown();
    /**
     * Lets the caller ask whether a PK is running before acting on PK events.
     */
    boolean isPkRunning();
    void hideWeekStar();
    void refreshHonor();
    void showEventLayout(List<Event> events);
    void showGiftWinAnim(int animMode, List<RichMessage> messages, String senderAvatar,
                         String targetAvatar, String giftName);
    void showLevelUpTips(RoomLevelUpTips tips);
    void showWeekStarInfo(WeekStar starInfo);
    void showDayGirlGod(List<String> uids);
    void showLiveInfo();
    void onStreamFinished();
}
