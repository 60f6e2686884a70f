/*
 * Receives live-room messages either from a NIM chat room or by HTTP polling, decodes each one's
 * numeric type and extension fields, and forwards the result to one registered RoomHelperListener,
 * or to RoomManager and KSYFloatingPlayer while the room plays in a floating window. In chat-room
 * mode, startRoom registers the SDK observers and starts a dispatch thread; the message observer
 * queues incoming batches, and the thread drains them one at a time into handleTextMessage,
 * handleNotification or handleCustomMessage. In polling mode, startPolling starts a worker that
 * posts an HTTP fetch through a Handler each cycle and feeds entries newer than the last seen id
 * into handlePolledMessage. Both paths share handleSignalMessage for the larger type codes, and
 * the polling flag decides which half exitRoom tears down.
 */
package com.zenroro.club.sv.chatroom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomAdmins;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.RoomPKBao;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomPKResult;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.RoomGetMsgResponse;
import com.zenroro.club.sv.bean.http.RoomOnlineListResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.live.phone.ClosePhoneObservable;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single shared instance whose fields, such as listener, context and polling, are plain fields
 * without a lock, read and written from the caller's thread, SDK callbacks and the two worker
 * threads below.
 */
public class ChatRoomHelper {


    /**
     * One Gson instance reused for every decode in this class: honor strings, signal payloads and
     * the map-to-JSON-to-object round trips used for gift data.
     */
    private Gson gson = new Gson();
    /**
     * Captured by startRoom and cleared at the start of exitRoom. The kick-out observer and
     * exitRoomWithToast read it at the moment they run, so after exitRoom they see null; the
     * kick-out path then does nothing.
     */
    private Context context;

    /**
     * Built on first call through the holder class, relying on Java class initialization to create
     * exactly one instance without explicit locking.
     */
    public static ChatRoomHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        final static ChatRoomHelper INSTANCE = new ChatRoomHelper();
    }

    /**
     * Callbacks produced by message routing run on the dispatch thread or the poll thread, not on
     * the main thread, so implementations must switch threads themselves before touching views.
     */
    public interface RoomHelperListener {

        /**
         * Gets, in order: the extension's ctype value, roomin_bg_type (0 when missing),
         * roomin_content, roomid, the rich-text pieces left after appface, giftid and senduid
         * entries are pulled out, and those three pulled values; in the chat-room path senduid
         * falls back to the sender's account, and in the polled path the sender uid is passed.
         */
        void onRichTextMessage(int ctype, int roomin_bg_type,
               String roomin_content, String roomid, List<RichMessage> richMessages, String appface, String giftId, String senduid);

        void onRoomEvent(Event event);

        void onRedBagMessage(RedBagMsg data);

        void onLevelUpTips(RoomLevelUpTips tips);

        void onPKBaoResult(RoomPKBao data);

        void onPKInfo(RoomPKInfo data);

        void onPKResult(RoomPKResult data);

        void onWeekStar(WeekStar weekStar);

        void onLianMaiList(LianMaiListResponse.LianMaiListData info);

        void onRoomOnlineInfo(RoomOnlineListResponse.RoomOnlineInfo onlineInfo);

        void onPKStart(RoomPKStartResponse.RoomPKStartData data);

        void onChatRoomUserInfo(ChatRoomUserInfoResponse.ChatRoomUserInfo info);

        void onWheelSurfBao(ChatRoomUserInfoResponse.WheelSurfBao data);

        void onKickedOut(ChatRoomKickOutEvent event);

        void onMemberBlackRemove(ChatRoomMember member);

        void onStatusChanged(ChatRoomStatusChangeData data);

        void onEnterSuccess(EnterChatRoomResultData result);

        void onClosePhoneChanged(Integer phoneState);

        void onPKScore(String msg);

        void onSendGift(String fromAccount, ChatRoomSendGiftResponse.ChatRoomSendGiftData sendGiftData);

        void onUserNotify(String uid, String nickname);

        /**
         * realLike is 0 for custom type 1, and the chat-room path also passes an empty nickname
         * and zero sex and level for that type; type 3 carries the real values.
         */
        void onUserLike(String fromAccount, String nickname, int realLike, int sex, int level, RoomHonor honor, int costLevel, int rcostLevel, int isMystery);

        void onUserProfile(String uid, String nickName, int sex, int level, RoomHonor honor, int costLevel, int rcostLevel, int isMystery);

        /**
         * type is 1 for text type 5 and 0 for type 6; type-6 messages pass 0, null and 0 for
         * superDan, member and superDan2. Messages sent by the current user never reach this
         * callback.
         */
        void onChatMessage(String fromAccount, String msg, String appface, int type, String nickname, int sex, int level, RoomHonor honor,
               int costLevel, int rcostLevel, int isMystery, int superDan, String member, int superDan2);

        void onGiftMessage(String fromAccount, String uid, String nickname, String appface, int giftId, int giftNum, int repeatNum,
               int historyBeanNum, int multiple, int winCoin, String giftName, int sex, int level, int show, int score, RoomBox box,
               RoomHonor honor, int costLevel, int rcostLevel, int rocketExpire, int isMystery, int sort, int supergift,
               String svgaurl, int effect, int roomScore, int room2Score, int giftTime);

        /**
         * Called when entering throws an exception; a plain failure code goes to onRoomStatusCode
         * instead.
         */
        void onEnterFailed(Throwable e);

        void onAdminsChanged(List<String> admins);

        void onPKBaoSecond(RoomPKBao data);

        void onManagerRemove(ChatRoomMember member);

        void onLianMaiRequest(String account, String msg);

        void onUserListUpdate(List<String> data);

        /**
         * onPKBaoStart and onPKBaoResult are delivered even in floating-window mode, while the
         * other PK callbacks are dropped there.
         */
        void onPKBaoStart(RoomPKBao data);

        void onMemberBlackAdd(ChatRoomMember member);

        /**
         * Gets the message content for type 11 outside floating mode; in floating mode the helper
         * exits the room itself instead.
         */
        void onForceExit(String toast);

        void onLianMaiReply(String account, String msg);

        /**
         * Receives the SDK's failure code from enterRoom's onFailed callback.
         */
        void onRoomStatusCode(int code);

        void onPKBaoFirst(RoomPKBao data);

        void onManagerAdd(ChatRoomMember member);

        /**
         * Type 27; the toast is null when the signal came from polling, since no chat message
         * object exists there.
         */
        void onRoomClosed(String toast);

        void onTipMessage(String tip);

        void onNoticeMessage(String tip);

        void onRoomMemberExit(ChatRoomMember member);

        void onRefreshRequest();

        /**
         * Type 4 from either path; in floating mode the chat-room path exits the room rather than
         * calling this.
         */
        void onRoomHidden();

    }

    /**
     * The only receiver of decoded events. Set by registerListener and cleared by exitRoom's
     * chat-room branch; every dispatch checks it for null first, so events arriving with no
     * listener are dropped.
     */
    private RoomHelperListener listener;

    private void clearListener() {
        listener = null;
    }

    /**
     * A null listener is ignored entirely. With register false the field is cleared no matter
     * which non-null listener is passed.
     */
    public void registerListener(RoomHelperListener l, boolean register) {
        LogUtil.getInstance().info("registerRoomHelperObserver：" + l + ",register:" + register);
        if (l == null) return;
        if (register) {
            listener = l;
        } else {
            listener = null;
        }
    }

    /**
     * Handle of the pending enter request, or null when none is in flight; each callback clears it
     * so the next enterRoom only aborts a request that has not finished.
     */
    private AbortableFuture<EnterChatRoomResultData> enterFuture;

    /**
     * Drains chat-room messages; created by startRoom, stopped and nulled by exitRoom's chat-room
     * branch. The message observer drops batches while it is null.
     */
    private MessageDispatchThread dispatchThread;


    /**
     * True between startPolling and the next exitRoom; enterRoom resets it to false. exitRoom uses
     * it to choose between stopping the poller and leaving the chat room, never both in one call.
     */
    private boolean polling;

    /**
     * Seconds per polling cycle; the poll thread multiplies it by 1000 for its sleeps and divides
     * that by the number of new entries to pace them.
     */
    private int pollIntervalSec;

    /**
     * Created in startPolling, so it is bound to the Looper of the thread that calls startPolling;
     * pollTask, and with it every HTTP request, is posted there from the poll thread.
     */
    private Handler handler;

    /**
     * Posted by the poll thread once per loop; exitRoom removes any copy still queued so no fetch
     * starts from the queue after polling stops.
     */
    private Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            pollMessages();
        }

    };

    /**
     * pollMessages checks this for null because a response can arrive after exitRoom has cleared
     * it.
     */
    private MessagePollThread pollThread;

    /**
     * Highest message id already handed to handlePolledMessage; buffered entries at or below it
     * are skipped, which removes the overlap between successive poll responses. Only the poll
     * thread writes it, and nothing in this class lowers it.
     */
    private long lastMsgId;

    public boolean isPolling() {
        return polling;
    }

    /**
     * Runs on the handler's thread. An empty poll path means there is nothing to poll, so it tears
     * down through exitRoom; otherwise it issues a GET to that path under the API domain and, on
     * result 1 with a non-empty list, appends the entries to the poll thread's buffer. Failures
     * are ignored and the next cycle simply asks again.
     */
    private void pollMessages() {
        if (!TextUtils.isEmpty(RoomManager.getInstance().getMsgPollPath())) {
            String url = DomainConfig.getApiUrl("/" + RoomManager.getInstance().getMsgPollPath());
            RequestParams params = new RequestParams();
            HttpApiClient.get(url, params, new ApiResponseHandler(RoomGetMsgResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    if (response.getResult() == 1) {
                        RoomGetMsgResponse httpResponse = (RoomGetMsgResponse) response;
                        if (httpResponse.getData() != null && httpResponse.getData().size() > 0 && pollThread != null) {
                            pollThread.addMessages(httpResponse.getData());
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        } else {
            exitRoom();
        }
    }

    /**
     * Exceptions from exitRoom are swallowed so RoomManager.reset always runs, even when the SDK
     * call or the thread teardown throws.
     */
    public void logout() {
        try {
            exitRoom();
        } catch (Exception e) {
        }
        RoomManager.getInstance().reset();
    }

    /**
     * Switches to chat-room mode by clearing the polling flag, then starts an entry attempt for
     * RoomManager's current room id with the user's nick and avatar. Success goes to
     * onEnterSuccess, an error code to onRoomStatusCode and a thrown exception to onEnterFailed.
     * It neither registers observers nor starts the dispatch thread; startRoom does that.
     */
    public void enterRoom() {
        polling = false;

        // A previous attempt still in flight is aborted and forgotten before the new one replaces
        // it.
        if (enterFuture != null) {
            enterFuture.abort();
            enterFuture = null;
        }
        EnterChatRoomData enterData = new EnterChatRoomData(RoomManager.getInstance().getRoomId());
        enterData.setNotifyExtension(new HashMap<>());
        enterData.setNick(UserManager.getInstance().getNickName());
        enterData.setAvatar(UserManager.getInstance().getAvatarUrl());

        enterFuture = NIMClient.getService(ChatRoomService.class).enterChatRoomEx(enterData, 1);
        enterFuture.setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData result) {

                LogUtil.getInstance().debug("enterChatRoom---success");

                enterFuture = null;

                if (listener != null) {
                    listener.onEnterSuccess(result);
                }

            }

            @Override
            public void onFailed(int code) {
                LogUtil.getInstance().error("enterChatRoom---enter chat room failed, callback code=" + code);
                enterFuture = null;
                if (listener != null) {
                    listener.onRoomStatusCode(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.getInstance().error("enter chat room exception, e=" + exception.getMessage());
                enterFuture = null;
                if (listener != null) {
                    listener.onEnterFailed(exception);
                }
            }
        });
    }

    /**
     * Always exits first, so repeated calls leave one set of observers and one dispatch thread.
     * Order matters: exitRoom nulls context and, in chat-room mode, unregisters observers and
     * clears the listener, so context and registrations are set after it. A listener registered
     * before startRoom is therefore cleared here when polling is false.
     */
    public void startRoom(Context ctx) {
        exitRoom();
        context = ctx;
        registerObservers(true);

        // Observers are already registered at this point; batches arriving before dispatchThread
        // is assigned are dropped by messageObserver.
        dispatchThread = new MessageDispatchThread();
        dispatchThread.setRunning(true);
        dispatchThread.start();

    }

    /**
     * Tears down only the mode currently active. Polling mode stops the poll thread, cancels any
     * queued pollTask and drops the handler, but keeps the listener and does not touch the chat
     * room. Chat-room mode leaves the room, unregisters all observers, stops the dispatch thread
     * and clears the listener.
     */
    private void exitRoom() {
        context = null;
        if (polling) {
            if (pollThread != null) {
                // The poll thread is not interrupted; it stops at its next loop check, after any
                // sleep already in progress.
                pollThread.setRunning(false);
            }
            pollThread = null;
            if (handler != null) {
                handler.removeCallbacks(pollTask);
            }
            handler = null;
            polling = false;
        } else {
            // Uses RoomManager's room id at this moment, so it leaves whichever room id is current
            // when exitRoom runs.
            NIMClient.getService(ChatRoomService.class).exitChatRoom(RoomManager.getInstance().getRoomId());
            registerObservers(false);
            if (dispatchThread != null) {
                dispatchThread.setRunning(false);
                // The interrupt wakes the thread if it is blocked in wait() with an empty queue;
                // without it the loop would not see running turn false until another batch
                // arrived.
                dispatchThread.interrupt();
            }
            dispatchThread = null;
            clearListener();

        }
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to it. The polling
     * flag is set first so a later exitRoom takes the polling branch.
     */
    public void startPolling(int pollIntervalSec) {
        polling = true;
        this.pollIntervalSec = pollIntervalSec;
        handler = new Handler();
        pollThread = new MessagePollThread();
        pollThread.setRunning(true);
        pollThread.start();
    }

    /**
     * Decodes one polled entry: custom 0 carries text-style types and custom 1 carries custom
     * types, both described by the ext object, and entries with a null ext produce nothing. This
     * path never checks floating-window mode and calls the listener directly. The honor string is
     * parsed up front and stays null when missing or malformed.
     */
    private void handlePolledMessage(RoomGetMsgResponse.RoomGetMsg mObj) {


        if (mObj.getCustom() == 0) {
            if (mObj.getExt() == null) {

            } else {
                String honorStr = mObj.getExt().getHonor();
                RoomHonor honor = null;
                try {
                    honor = gson.fromJson(honorStr, RoomHonor.class);
                } catch (Exception e) {

                }
                // Type codes mirror handleTextMessage: 4 hides the room, 5 and 6 are chat lines, 8
                // a profile, 9 and 10 go to onLianMaiRequest and onLianMaiReply, 11 forces an
                // exit, 23 is rich text and 18 a user notice.
                if (mObj.getExt().getType() == 4) {
                    if (listener != null) {
                        listener.onRoomHidden();
                    }
                } else if (mObj.getExt().getType() == 5) {
                    // The sender id is compared with the current user id converted to a string;
                    // matching entries are dropped.
                    if (mObj.getFuid().equals("" + UserManager.getInstance().getUserId())) {

                    } else {
                        if (listener != null) {
                            listener.onChatMessage(mObj.getFuid(), mObj.getAttach(), mObj.getExt().getAppface(), 1, mObj.getExt().getNickname(), mObj.getExt().getSex(), mObj.getExt().getLevel(), honor, mObj.getExt().getCostlevel(),
                                    mObj.getExt().getRcostlevel(), mObj.getExt().getMystery(), mObj.getExt().getSuper_dan(), mObj.getExt().getMember(), mObj.getExt().getSuper_dan2());
                        }
                    }
                } else if (mObj.getExt().getType() == 6) {
                    if (mObj.getFuid().equals("" + UserManager.getInstance().getUserId())) {

                    } else {
                        if (listener != null) {
                            listener.onChatMessage(mObj.getFuid(), mObj.getAttach(), mObj.getExt().getAppface(), 0, mObj.getExt().getNickname(), mObj.getExt().getSex(), mObj.getExt().getLevel(), honor, mObj.getExt().getCostlevel(),
                                    mObj.getExt().getRcostlevel(), mObj.getExt().getMystery(), 0, null, 0);
                        }
                    }
                } else if (mObj.getExt().getType() == 8) {
                    if (listener != null) {
                        listener.onUserProfile(mObj.getExt().getUid(), mObj.getExt().getNickname(), mObj.getExt().getSex(), mObj.getExt().getLevel(), honor,
                                mObj.getExt().getCostlevel(), mObj.getExt().getRcostlevel(), mObj.getExt().getMystery());
                    }
                } else if (mObj.getExt().getType() == 9) {
                    if (listener != null) {
                        listener.onLianMaiRequest(mObj.getFuid(), mObj.getAttach());
                    }
                } else if (mObj.getExt().getType() == 10) {
                    if (listener != null) {
                        listener.onLianMaiReply(mObj.getFuid(), mObj.getAttach());
                    }
                } else if (mObj.getExt().getType() == 11) {
                    if (listener != null) {
                        listener.onForceExit(mObj.getAttach());
                    }
                } else if (mObj.getExt().getType() == 23) {
                    if (listener != null) {
                        // giftId is concatenated with an empty string to match the String
                        // parameter, and the polled sender uid fills the senduid slot.
                        listener.onRichTextMessage(mObj.getExt().getCtype(), mObj.getExt().getRoomin_bg_type(), mObj.getExt().getRoomin_content(), mObj.getExt().getRoomid(), mObj.getExt().getRichText(), mObj.getExt().getAppface(), mObj.getExt().getGiftId() + "", mObj.getFuid());
                    }
                } else if (mObj.getExt().getType() == 18) {
                    try {
                        if (listener != null) {
                            listener.onUserNotify(mObj.getExt().getUid(), mObj.getExt().getNickname());
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Any other type goes to handleSignalMessage with a null message, because
                    // polled data has no chat-room message object; a decode failure there is
                    // logged and the entry is skipped.
                    try {
                        handleSignalMessage(mObj.getExt().getType(), mObj.getExt().getData(), null);
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                }
            }
        } else if (mObj.getCustom() == 1) {
            if (mObj.getFuid().equals("" + UserManager.getInstance().getUserId())) {

            } else {
                if (mObj.getExt() == null) {

                } else {
                    String honorStr = mObj.getExt().getHonor();
                    RoomHonor honor = null;
                    try {
                        honor = gson.fromJson(honorStr, RoomHonor.class);
                    } catch (Exception e) {

                    }
                    if (mObj.getExt().getType() == 1) {
                        if (listener != null) {
                            listener.onUserLike(mObj.getFuid(), mObj.getExt().getNickname(), 0, mObj.getExt().getSex(), mObj.getExt().getLevel(), honor, mObj.getExt().getCostlevel(),
                                    mObj.getExt().getRcostlevel(), mObj.getExt().getMystery());
                        }
                    } else if (mObj.getExt().getType() == 2) {
                        if (listener != null) {
                            // The ext object is serialized to JSON and parsed back as
                            // ChatRoomSendGiftData, copying fields whose JSON names match, then
                            // the separately parsed honor is set on it.
                            ChatRoomSendGiftResponse.ChatRoomSendGiftData mData = gson.fromJson(gson.toJson(mObj.getExt()), ChatRoomSendGiftResponse.ChatRoomSendGiftData.class);
                            mData.setHonor(honor);
                            listener.onSendGift(mObj.getFuid(), mData);
                        }
                    } else if (mObj.getExt().getType() == 3) {
                        if (listener != null) {
                            listener.onUserLike(mObj.getFuid(), mObj.getExt().getNickname(), mObj.getExt().getRealLike(), mObj.getExt().getSex(), mObj.getExt().getLevel(), honor,
                                    mObj.getExt().getCostlevel(), mObj.getExt().getRcostlevel(), mObj.getExt().getMystery());
                        }
                    } else if (mObj.getExt().getType() == 4) {
                        if (listener != null) {
                            listener.onGiftMessage(mObj.getFuid(), mObj.getExt().getUid(), mObj.getExt().getNickname(), mObj.getExt().getAppface(), mObj.getExt().getGiftId(),
                                    mObj.getExt().getGiftNum(), mObj.getExt().getRepeatNum(), mObj.getExt().getHistoryBeanNum(), mObj.getExt().getMultiple(), mObj.getExt().getWinCoin(), mObj.getExt().getGiftName(),
                                    mObj.getExt().getSex(), mObj.getExt().getLevel(), mObj.getExt().getShow(), mObj.getExt().getScore(), mObj.getExt().getTreasure(), honor, mObj.getExt().getCostlevel(), mObj.getExt().getRcostlevel(),
                                    mObj.getExt().getRocketExpire(), mObj.getExt().getMystery(), mObj.getExt().getSort(),
                                    mObj.getExt().getSupergift(), mObj.getExt().getSvgaurl(), mObj.getExt().getEffect(), mObj.getExt().getRoom_score(), mObj.getExt().getRoom2_score(), mObj.getExt().getGiftTime());
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知回调
     */
    private Observer<ChatRoomStatusChangeData> statusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData data) {
            // Events for any room other than RoomManager's current one are ignored; for the
            // current room the status is always logged but forwarded only outside floating-window
            // mode.
            if (data.roomId.equals(RoomManager.getInstance().getRoomId())) {
                LogUtil.getInstance().info("chat room online status changed to " + data.status.name());

                if (!RoomManager.getInstance().isFloatingWindow()) {
                    if (listener != null) {
                        listener.onStatusChanged(data);
                    }
                }
            } else {
                return;
            }
        }
    };

    /**
     * Outside floating-window mode every kick-out goes to the listener. In floating mode only
     * CHAT_ROOM_INVALID is acted on, and only while a context is held: a fixed toast is shown and
     * RoomManager.onLiveEnd is called with that context; other reasons are ignored.
     */
    private Observer<ChatRoomKickOutEvent> kickOutObserver = new Observer<ChatRoomKickOutEvent>() {
        @Override
        public void onEvent(ChatRoomKickOutEvent event) {

            LogUtil.getInstance().info("kickOutObserver:" + event.getReason() + ",context:" + context);
            if (!RoomManager.getInstance().isFloatingWindow()) {
                if (listener != null) {
                    listener.onKickedOut(event);
                }
            } else {
                if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
                    if (context != null) {
                        CommonUtils.showToast("直播已结束");
                        RoomManager.getInstance().onLiveEnd(context);
                    }
                }
            }
        }
    };

    /**
     * Outside floating mode the value goes to the listener. In floating mode 0 ends playback in
     * KSYFloatingPlayer and 1 restarts it with a null argument; other values are ignored.
     */
    private Observer<Integer> closePhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer value) {
            LogUtil.getInstance().debug("autoClosePhoneObserver-->isFloatingWindow:" + RoomManager.getInstance().isFloatingWindow() + ",value:" + value);
            //是否是悬浮播放中
            if (!RoomManager.getInstance().isFloatingWindow()) {
                if (listener != null) {
                    listener.onClosePhoneChanged(value);
                }
            } else {
                if (value == 0) {
                    KSYFloatingPlayer.getInstance().onVideoPlayEnd();
                } else if (value == 1) {
                    KSYFloatingPlayer.getInstance().startPlayback(null);
                }
            }
        }
    };


    /**
     * The same flag subscribes or unsubscribes all four observers together, keeping startRoom's
     * registration and exitRoom's removal symmetric. Holding both the instance and the class
     * monitor serializes concurrent calls on this instance.
     */
    public void registerObservers(boolean register) {
        synchronized (this) {
            synchronized (ChatRoomHelper.class) {
                NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(statusObserver, register);
                NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, register);
                ClosePhoneObservable.getInstance().observe(closePhoneObserver, register);

                NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(messageObserver, register);
            }
        }
    }

    // 收到消息
    private Observer<List<ChatRoomMessage>> messageObserver = new Observer<List<ChatRoomMessage>>() {
        // Only queues the batch, so decoding runs on the dispatch thread rather than inside the
        // SDK callback; batches arriving while no dispatch thread exists are dropped.
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (dispatchThread != null) {
                dispatchThread.enqueueMessages(messages);
            }
        }
    };

    /**
     * Synchronous counterpart of the dispatch thread's routing: it handles a whole batch on the
     * caller's thread with the same type switch and own-message filter, but without the room-id
     * check. Null or empty batches return at once, null entries are skipped, and any exception
     * ends the rest of the batch silently.
     */
    public void onReceiveMessages(List<ChatRoomMessage> messages) {

        if (messages == null || messages.isEmpty()) {
            return;
        }

        try {
            long beginTime = System.currentTimeMillis();
            for (ChatRoomMessage message : messages) {
                long time = System.currentTimeMillis();

                if (message == null) {
                    LogUtil.getInstance().error("receive chat room message null");
                    continue;
                }
                LogUtil.getInstance().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                LogUtil.getInstance().info("║ incomingChatRoomMsg-->type:" + message.getMsgType() + ",content:" + message.getContent());
                LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderNick:" + message.getChatRoomMessageExtension().getSenderNick());
                LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderAvatar:" + message.getChatRoomMessageExtension().getSenderAvatar());
                LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderExtension:" + message.getChatRoomMessageExtension().getSenderExtension());

                if (message.getMsgType() == MsgTypeEnum.text) {
                    handleTextMessage(message);
                } else if (message.getMsgType() == MsgTypeEnum.notification) {
                    handleNotification(message);
                } else if (message.getMsgType() == MsgTypeEnum.custom) {
                    // Custom messages from the current user's own account are skipped here; text
                    // messages are filtered per type inside handleTextMessage instead.
                    if (!message.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                        handleCustomMessage(message);
                    }
                }

                LogUtil.getInstance().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            }
        } catch (Exception e) {

        }


    }

    /**
     * Single consumer of the chat-room queue. The SDK observer adds batches under this thread's
     * monitor and notifies; the loop takes one message at a time and waits on the same monitor
     * when the queue is empty.
     */
    private class MessageDispatchThread extends Thread {

        /**
         * Cleared by exitRoom; the loop checks it once per message or wake-up.
         */
        private boolean running;
        /**
         * ConcurrentLinkedQueue lets the loop poll without holding the monitor while
         * enqueueMessages adds to it.
         */
        private Queue<ChatRoomMessage> pendingMessages = new ConcurrentLinkedQueue<>();

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            super.run();

            while (running) {

                if (pendingMessages.size() > 0) {
                    ChatRoomMessage message = pendingMessages.poll();
                    // Messages are dropped when no room id is set or when their session id names
                    // another room, so messages queued before a room switch are discarded.
                    if (message != null && RoomManager.getInstance().getRoomId() != null) {
                        if (message.getSessionId().equals(RoomManager.getInstance().getRoomId())) {

                            long time = System.currentTimeMillis();

                            LogUtil.getInstance().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                            LogUtil.getInstance().info("║ incomingChatRoomMsg-->type:" + message.getMsgType() + ",content:" + message.getContent());
                            LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderNick:" + message.getChatRoomMessageExtension().getSenderNick());
                            LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderAvatar:" + message.getChatRoomMessageExtension().getSenderAvatar());
                            LogUtil.getInstance().info("║ ChatRoomMessageExtension--SenderExtension:" + message.getChatRoomMessageExtension().getSenderExtension());

                            // Text and notification messages are handled from any sender, custom
                            // ones only from other accounts; other message types are ignored.
                            if (message.getMsgType() == MsgTypeEnum.text) {
                                handleTextMessage(message);
                            } else if (message.getMsgType() == MsgTypeEnum.notification) {
                                handleNotification(message);
                            } else if (message.getMsgType() == MsgTypeEnum.custom) {
                                if (!message.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                                    handleCustomMessage(message);
                                }
                            }

                            LogUtil.getInstance().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

                        }
                    }

                    // A 5 ms pause follows each message, processed or dropped, which caps
                    // throughput at roughly 1000 / 5 = 200 messages per second before handling
                    // time.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The emptiness check is repeated inside the monitor: enqueueMessages adds and
                    // notifies under the same monitor, so a batch added after the unsynchronized
                    // size check is seen here instead of leaving the thread in a wait that no
                    // notify would end.
                    try {
                        synchronized (this) {
                            if (pendingMessages.isEmpty()) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from exitRoom lands here; the loop then re-reads running
                        // and exits if it was cleared.
                        LogUtil.getInstance().error(e);
                    }
                }

            }

        }

        /**
         * Adding and notifying both happen under the monitor, so the wake-up cannot slip between
         * the thread's emptiness check and its wait.
         */
        public void enqueueMessages(List<ChatRoomMessage> messages) {
            synchronized (this) {
                pendingMessages.addAll(messages);
                notify();
            }

        }
    }

    /**
     * Each loop posts one fetch to the handler, then replays whatever earlier fetches left in
     * pendingResponses, pacing new entries across one interval; with nothing buffered it sleeps a
     * full interval. Fetch results arrive asynchronously, so a response is usually replayed on a
     * later loop than the one that requested it.
     */
    private class MessagePollThread extends Thread {
        private boolean running;
        /**
         * A Vector because addMessages runs on the handler's thread while run() reads and trims
         * the buffer on this thread.
         */
        private Vector<RoomGetMsgResponse.RoomGetMsg> pendingResponses = new Vector<>();

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            super.run();
            while (running) {

                if (handler != null) {
                    handler.post(pollTask);
                }

                // Suppose pollIntervalSec is 3 and ids 10, 11, 12, 13 are buffered while lastMsgId
                // is 10. Index 0 is neither newer nor last, so nothing happens; at index 1 count
                // becomes 4 - 1 = 3, and ids 11, 12 and 13 are each handled and followed by a 3000
                // / 3 = 1000 ms sleep. If no entry is newer, only the last index triggers one full
                // 3000 ms sleep.
                if (pendingResponses.size() > 0) {
                    int size = pendingResponses.size();
                    int count = 0;
                    for (int i = 0; i < size; i++) {
                        if (pendingResponses.get(i).getMsgid() > lastMsgId) {
                            lastMsgId = pendingResponses.get(i).getMsgid();
                            if (count == 0) {
                                count = size - i;
                            }

                            handlePolledMessage(pendingResponses.get(i));

                            // spread the new messages over one polling interval
                            try {
                                if (count > 0) {
                                    // Integer division: with 7 new entries and a 3-second interval
                                    // each sleep is 3000 / 7 = 428 ms.
                                    Thread.sleep(pollIntervalSec * 1000 / count);
                                } else {
                                    Thread.sleep(pollIntervalSec * 1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (i == size - 1) {
                            try {
                                Thread.sleep(pollIntervalSec * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    // Only the first size entries, the ones just processed, are removed; anything
                    // addMessages appended meanwhile stays for the next loop.
                    pendingResponses.subList(0, size).clear();
                } else {
                    try {
                        Thread.sleep(pollIntervalSec * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }


            }

        }

        /**
         * Called from the HTTP success callback; it appends without deduplicating, since run()
         * skips ids at or below lastMsgId.
         */
        public void addMessages(List<RoomGetMsgResponse.RoomGetMsg> list) {
            pendingResponses.addAll(list);
        }
    }

    /**
     * Builds one ChatRoomMember per target account from the notification's extension, copying
     * nickname and appface into nick and avatar when present and non-empty, then hands each to
     * handleMemberChanged with the notification type. Messages without an attachment, or
     * attachments without targets, produce nothing. The cast assumes a notification-type message
     * carries a ChatRoomNotificationAttachment.
     */
    private void handleNotification(ChatRoomMessage message) {
        if (message.getAttachment() == null) {
            return;
        }
        String sessionId = message.getSessionId();
        ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();

        LogUtil.getInstance().info("║ handleNotification-->NotificationType:" + attachment.getType());

        LogUtil.getInstance().info("║ handleNotification-->ChatRoomNotificationAttachment--extention:" + attachment.getExtension());

        List<String> targets = attachment.getTargets();
        LogUtil.getInstance().info("║ handleNotification-->targets:" + targets);
        if (targets != null) {

            for (String account : targets) {
                ChatRoomMember member = new ChatRoomMember();
                member.setAccount(account);

                member.setExtension(attachment.getExtension());
                if (attachment.getExtension() != null) {
                    if (!TextUtils.isEmpty((String) attachment.getExtension().get("nickname"))) {
                        member.setNick((String) attachment.getExtension().get("nickname"));
                    }
                    if (!TextUtils.isEmpty((String) attachment.getExtension().get("appface"))) {
                        member.setAvatar((String) attachment.getExtension().get("appface"));
                    }
                }


                handleMemberChanged(message, attachment.getType(), member);


            }
        }


    }

    /**
     * For exit, manager add or remove and blacklist add or remove, floating-window mode passes the
     * raw message to RoomManager.handleFloatingMessage once per target; otherwise the member's
     * type or blacklist flag is set before the matching listener call. The remaining cases update
     * fields on the member and call no listener.
     */
    private void handleMemberChanged(ChatRoomMessage message, NotificationType type, ChatRoomMember member) {
        LogUtil.getInstance().info("║ handleMemberChanged-->member:" + member);
        if (member == null) {
            return;
        }
        switch (type) {
            case ChatRoomMemberExit:
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    if (listener != null) {
                        listener.onRoomMemberExit(member);
                    }
                }
                break;
            case ChatRoomManagerAdd:
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    member.setMemberType(MemberType.ADMIN);
                    if (listener != null) {
                        listener.onManagerAdd(member);
                    }
                }
                break;
            case ChatRoomManagerRemove:
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    member.setMemberType(MemberType.NORMAL);
                    if (listener != null) {
                        listener.onManagerRemove(member);
                    }
                }
                break;
            case ChatRoomMemberBlackAdd:
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    member.setInBlackList(true);
                    if (listener != null) {
                        listener.onMemberBlackAdd(member);
                    }
                }
                break;
            case ChatRoomMemberBlackRemove:
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    member.setInBlackList(false);
                    if (listener != null) {
                        listener.onMemberBlackRemove(member);
                    }
                }
                break;
            case ChatRoomMemberMuteAdd:
                member.setMuted(true);
                break;
            case ChatRoomMemberMuteRemove:
                member.setMuted(false);
                member.setMemberType(MemberType.GUEST);
                break;
            case ChatRoomCommonAdd:
                member.setMemberType(MemberType.NORMAL);
                break;
            case ChatRoomCommonRemove:
                member.setMemberType(MemberType.GUEST);
                break;
            default:
                break;
        }
    }

    /**
     * Routes a text message by the integer type in its remote extension. In floating-window mode
     * most types go to RoomManager.handleFloatingMessage instead of the listener; types 4, 10 and
     * 11 have their own floating behaviour, and 2, 3 and 7 are ignored. Other types fall through
     * to handleSignalMessage. A missing or non-integer type throws inside the try and is only
     * logged.
     */
    private void handleTextMessage(ChatRoomMessage message) {

        Map<String, Object> senderExtension = message.getRemoteExtension();
        if (LogUtil.getInstance().isEnabled()) {
            LogUtil.getInstance().printJson("handleTextMessage----senderExtension:", gson.toJson(senderExtension));
        }
        if (senderExtension == null || senderExtension.size() == 0) {
            return;
        }

        try {

            // The cast unboxes, so type must be stored as an Integer; a null or another numeric
            // type such as Long or Double raises an exception caught below.
            int type = (int) senderExtension.get("type");
            if (type == 2) {
                // ignored
            } else if (type == 3) {
                // ignored
            } else if (type == 4) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    // In floating mode a hidden room is exited without a toast.
                    exitRoomWithToast(null);
                } else {
                    if (listener != null) {
                        listener.onRoomHidden();
                    }
                }

            } else if (type == 5) {
                // The current user's own chat lines are dropped before the floating check, so they
                // reach neither RoomManager nor the listener.
                if (message.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                    //
                } else {
                    if (RoomManager.getInstance().isFloatingWindow()) {
                        RoomManager.getInstance().handleFloatingMessage(message);
                    } else {
                        // sex and level are required: a missing key fails unboxing and aborts the
                        // message. Each optional field below sits in its own try, so a missing key
                        // leaves the default instead.
                        int sex = (int) senderExtension.get("sex");
                        int vip = (int) senderExtension.get("level");
                        String nickName = (String) senderExtension.get("nickname");
                        String honorStr = (String) senderExtension.get("honor");

                        int costLevel = 0;
                        try {
                            costLevel = (int) senderExtension.get("costlevel");
                        } catch (Exception e) {
                        }
                        int rcostLevel = 0;
                        try {
                            rcostLevel = (int) senderExtension.get("rcostlevel");
                        } catch (Exception e) {
                        }
                        int isMystery = 0;
                        try {
                            isMystery = (int) senderExtension.get("mystery");
                        } catch (Exception e) {
                        }
                        int superDan = 0;
                        try {
                            superDan = (int) senderExtension.get("super_dan");
                        } catch (Exception e) {
                        }
                        String member = "";
                        try {
                            member = (String) senderExtension.get("member");
                        } catch (Exception e) {
                        }
                        int superDan2 = 0;
                        try {
                            superDan2 = (int) senderExtension.get("super_dan2");
                        } catch (Exception e) {
                        }
                        // A missing appface key yields null, not the empty default, because
                        // casting null to String does not throw; the empty string survives only
                        // when the value is not a String. member behaves the same way.
                        String app_face = "";
                        try {
                            app_face = (String) senderExtension.get("appface");
                        } catch (Exception e) {
                        }
                        // Gson returns null for a null honor string, so honor may be null;
                        // malformed JSON throws and drops the message through the outer catch.
                        RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                        if (listener != null) {
                            listener.onChatMessage(message.getFromAccount(), message.getContent(), app_face, 1, nickName, sex, vip, honor, costLevel, rcostLevel, isMystery, superDan, member, superDan2);
                        }

                    }

                }
            } else if (type == 6) {
                if (message.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                    //
                } else {
                    if (RoomManager.getInstance().isFloatingWindow()) {
                        RoomManager.getInstance().handleFloatingMessage(message);
                    } else {
                        int sex = (int) senderExtension.get("sex");
                        int vip = (int) senderExtension.get("level");
                        String nickName = (String) senderExtension.get("nickname");

                        int costLevel = 0;
                        try {
                            costLevel = (int) senderExtension.get("costlevel");
                        } catch (Exception e) {
                        }
                        int rcostLevel = 0;
                        try {
                            rcostLevel = (int) senderExtension.get("rcostlevel");
                        } catch (Exception e) {
                        }
                        String honorStr = (String) senderExtension.get("honor");
                        RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                        int isMystery = 0;
                        try {
                            isMystery = (int) senderExtension.get("mystery");
                        } catch (Exception e) {
                        }
                        String app_face = "";
                        try {
                            app_face = (String) senderExtension.get("appface");
                        } catch (Exception e) {
                        }
                        if (listener != null) {
                            listener.onChatMessage(message.getFromAccount(), message.getContent(), app_face, 0, nickName, sex, vip, honor, costLevel, rcostLevel, isMystery, 0, null, 0);
                        }
                    }
                }
            } else if (type == 7) {
                // ignored
            } else if (type == 8) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    int sex = (int) senderExtension.get("sex");
                    int vip = (int) senderExtension.get("level");
                    String uid = String.valueOf(senderExtension.get("uid"));
                    String nickName = (String) senderExtension.get("nickname");

                    int costLevel = 0;
                    try {
                        costLevel = (int) senderExtension.get("costlevel");
                    } catch (Exception e) {
                    }
                    int rcostLevel = 0;
                    try {
                        rcostLevel = (int) senderExtension.get("rcostlevel");
                    } catch (Exception e) {
                    }
                    String honorStr = (String) senderExtension.get("honor");
                    RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                    int isMystery = 0;
                    try {
                        isMystery = (int) senderExtension.get("mystery");
                    } catch (Exception e) {
                    }
                    if (listener != null) {
                        listener.onUserProfile(uid, nickName, sex, vip, honor, costLevel, rcostLevel, isMystery);
                    }

                }
            } else if (type == 9) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    if (listener != null) {
                        listener.onLianMaiRequest(message.getFromAccount(), message.getContent());
                    }

                }

            } else if (type == 10) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    // In floating mode a type-10 reply reloads the floating player and goes
                    // nowhere else.
                    KSYFloatingPlayer.getInstance().reloadPlayer(null);
                } else {
                    if (listener != null) {
                        listener.onLianMaiReply(message.getFromAccount(), message.getContent());
                    }

                }

            } else if (type == 11) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    // In floating mode the forced exit is carried out here, with the message
                    // content as the toast, instead of notifying the listener.
                    exitRoomWithToast(message.getContent());
                } else {
                    if (listener != null) {
                        listener.onForceExit(message.getContent());
                    }
                }
            } else if (type == 23) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // The value under ctype becomes onRichTextMessage's first argument;
                    // roomin_bg_type is read separately below as bgType.
                    int roomin_bg_type = (int) senderExtension.get("ctype");
                    String roomid = String.valueOf(senderExtension.get("roomid"));

                    List<Map<Object, Object>> richText = (List<Map<Object, Object>>) senderExtension.get("richText");
                    String appface = null;
                    String giftId = null;
                    String senduid = null;
                    List<RichMessage> msgList = new ArrayList<>();
                    if (richText != null) {
                        // Each rich-text piece is a map with type, content and color. Pieces typed
                        // appface, giftid and senduid are pulled out as single values, a later one
                        // overwriting an earlier one, and the rest become RichMessage entries in
                        // order; pieces with no type are skipped. For example [{type: appface,
                        // content: a.png}, {type: text, content: hi, color: red}] gives appface
                        // a.png and a one-element list holding the text piece.
                        for (Iterator<Map<Object, Object>> it = richText.iterator(); it.hasNext(); ) {
                            Map<Object, Object> richM = it.next();
                            String type2 = (String) richM.get("type");
                            String content2 = (String) richM.get("content");
                            String color = (String) richM.get("color");

                            if (type2 == null) {
                                continue;
                            }
                            if (type2.equals("appface")) {
                                appface = content2;
                            } else if (type2.equals("giftid")) {
                                giftId = content2;
                            } else if (type2.equals("senduid")) {
                                senduid = content2;
                            } else {
                                RichMessage richMessage = new RichMessage();
                                richMessage.setType(type2);
                                richMessage.setContent(content2);
                                richMessage.setColor(color);
                                msgList.add(richMessage);
                            }
                        }
                    }

                    int bgType = 0;
                    String roomin_content = null;
                    try {
                        // Both roomin fields are optional: a missing roomin_bg_type leaves 0 and a
                        // missing roomin_content leaves null.
                        bgType = (int) senderExtension.get("roomin_bg_type");
                    } catch (Exception e) {

                    }
                    try {
                        roomin_content = (String) senderExtension.get("roomin_content");
                    } catch (Exception e) {

                    }

                    if (listener != null) {
                        // When no senduid piece was found, the message's sender account is used.
                        listener.onRichTextMessage(roomin_bg_type, bgType, roomin_content, roomid, msgList, appface, giftId, TextUtils.isEmpty(senduid)?message.getFromAccount():senduid);
                    }
                }
            } else if (type == 17) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // Unchecked cast: the list is passed on as received and is null when the key
                    // is missing.
                    List<String> data = (List<String>) senderExtension.get("data");

                    if (listener != null) {
                        listener.onUserListUpdate(data);
                    }
                }
            } else if (type == 18) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    String uid = String.valueOf(senderExtension.get("uid"));
                    String nickName = (String) senderExtension.get("nickname");

                    if (listener != null) {
                        listener.onUserNotify(uid, nickName);
                    }
                }
            } else if (type == 20) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // The data value is re-serialized to JSON and parsed as WeekStar, turning the
                    // extension's generic structure into the bean.
                    String data = gson.toJson(senderExtension.get("data"));
                    WeekStar weekStar = gson.fromJson(data, WeekStar.class);
                    if (listener != null) {
                        listener.onWeekStar(weekStar);
                    }
                }
            } else {
                try {
                    // toString on the data value forms the string passed to handleSignalMessage; a
                    // missing data key throws and is logged here without reaching the outer catch.
                    handleSignalMessage(type, senderExtension.get("data").toString(), message);
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }

            }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Handles custom messages from other users by extension type: 1 and 3 are likes, 2 a sent
     * gift, 4 a gift with full display details; 0 and unlisted types do nothing. Floating-window
     * mode hands every handled type to RoomManager.handleFloatingMessage instead.
     */
    private void handleCustomMessage(ChatRoomMessage message) {
        Map<String, Object> senderExtension = message.getRemoteExtension();
        if (LogUtil.getInstance().isEnabled()) {
            LogUtil.getInstance().printJson("handleCustomMessage----senderExtension:", gson.toJson(senderExtension));
        }
        if (senderExtension == null || senderExtension.size() == 0) {
            return;
        }

        try {
            int type = (int) senderExtension.get("type");
            if (type == 0) {
                // ignored
            } else if (type == 1) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // realLike must be present, since the cast aborts the message otherwise, but
                    // the call below passes 0 in its place along with an empty nickname and zero
                    // sex and level.
                    int realLike = (int) senderExtension.get("realLike");
                    String honorStr = (String) senderExtension.get("honor");
                    int costLevel = 0;
                    try {
                        costLevel = (int) senderExtension.get("costlevel");
                    } catch (Exception e) {
                    }
                    int rcostLevel = 0;
                    try {
                        rcostLevel = (int) senderExtension.get("rcostlevel");
                    } catch (Exception e) {
                    }
                    RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                    int isMystery = 0;
                    try {
                        isMystery = (int) senderExtension.get("mystery");
                    } catch (Exception e) {
                    }
                    if (listener != null) {
                        listener.onUserLike(message.getFromAccount(), "", 0, 0, 0, honor, costLevel, rcostLevel, isMystery);
                    }
                }

            } else if (type == 2) {
                if (RoomManager.getInstance().isFloatingWindow()) {

                    RoomManager.getInstance().handleFloatingMessage(message);

                } else {
                    // Honor is parsed and removed from the extension map before serialization, so
                    // the gift object is built from the remaining keys and receives the parsed
                    // honor through setHonor. If parsing fails, honor stays null and the key stays
                    // in the map.
                    RoomHonor honor = null;
                    try {
                        String honorStr = (String) senderExtension.get("honor");
                        honor = gson.fromJson(honorStr, RoomHonor.class);
                        senderExtension.remove("honor");
                    } catch (Exception e) {

                    }

                    String giftContent = gson.toJson(senderExtension);

                    LogUtil.getInstance().printJson("sym giftContent:", giftContent);

                    // Keys whose names match ChatRoomSendGiftData fields fill them, the same
                    // map-to-object round trip as the polled path.
                    ChatRoomSendGiftResponse.ChatRoomSendGiftData mData = gson.fromJson(giftContent, ChatRoomSendGiftResponse.ChatRoomSendGiftData.class);
                    mData.setHonor(honor);
                    if (listener != null) {
                        listener.onSendGift(message.getFromAccount(), mData);
                    }
                }
            } else if (type == 3) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // Unlike type 1, type 3 requires realLike, level and sex and forwards them
                    // together with the nickname.
                    int realLike = (int) senderExtension.get("realLike");
                    int vip = (int) senderExtension.get("level");
                    int sex = (int) senderExtension.get("sex");
                    String nickName = (String) senderExtension.get("nickname");
                    String honorStr = (String) senderExtension.get("honor");

                    int costLevel = 0;
                    try {
                        costLevel = (int) senderExtension.get("costlevel");
                    } catch (Exception e) {
                    }
                    int rcostLevel = 0;
                    try {
                        rcostLevel = (int) senderExtension.get("rcostlevel");
                    } catch (Exception e) {
                    }
                    RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                    int isMystery = 0;
                    try {
                        isMystery = (int) senderExtension.get("mystery");
                    } catch (Exception e) {
                    }

                    if (listener != null) {
                        listener.onUserLike(message.getFromAccount(), nickName, realLike, sex, vip, honor, costLevel, rcostLevel, isMystery);
                    }
                }
            } else if (type == 4) {
                if (RoomManager.getInstance().isFloatingWindow()) {
                    RoomManager.getInstance().handleFloatingMessage(message);
                } else {
                    // giftId may arrive as an int or a numeric string: the int cast is tried
                    // first, then the string is parsed. A value of "12" fails the cast and becomes
                    // 12 through Integer.valueOf; a non-numeric string throws there and drops the
                    // message through the outer catch; a missing key leaves 0.
                    int giftId = 0;
                    try {
                        giftId = (int) senderExtension.get("giftId");
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                        String str_gid = null;
                        try {
                            str_gid = (String) senderExtension.get("giftId");

                        } catch (Exception e1) {
                            LogUtil.getInstance().error(e1);
                        }
                        if (!TextUtils.isEmpty(str_gid)) {
                            giftId = Integer.valueOf(str_gid);
                        }

                    }

                    // These counts and sex, level, show and score are required: any missing one
                    // aborts the whole message. The fields read in their own try blocks below
                    // default to 0.
                    int giftNum = (int) senderExtension.get("giftNum");
                    int repeatNum = (int) senderExtension.get("repeatNum");
                    int historyBeanNum = (int) senderExtension.get("historyBeanNum");
                    int multiple = (int) senderExtension.get("multiple");
                    int winCoin = (int) senderExtension.get("winCoin");
                    int vip = (int) senderExtension.get("level");
                    int sex = (int) senderExtension.get("sex");
                    int show = (int) senderExtension.get("show");
                    int score = (int) senderExtension.get("score");

                    int sort = 0;
                    try {
                        sort = (int) senderExtension.get("sort");
                    } catch (Exception e) {

                    }

                    int costLevel = 0;
                    try {
                        costLevel = (int) senderExtension.get("costlevel");
                    } catch (Exception e) {

                    }
                    int rcostLevel = 0;
                    try {
                        rcostLevel = (int) senderExtension.get("rcostlevel");
                    } catch (Exception e) {

                    }


                    String uid = String.valueOf(senderExtension.get("uid"));
                    String app_face = (String) senderExtension.get("appface");
                    String nickName = (String) senderExtension.get("nickname");
                    String giftName = (String) senderExtension.get("giftName");
                    RoomBox box = null;
                    // treasure is converted with toString and parsed as RoomBox; a
                    // JsonSyntaxException leaves box null.
                    if (senderExtension.get("treasure") != null) {
                        try {
                            box = gson.fromJson(senderExtension.get("treasure").toString(), RoomBox.class);
                        } catch (JsonSyntaxException e) {

                        }
                    }

                    String honorStr = (String) senderExtension.get("honor");
                    RoomHonor honor = gson.fromJson(honorStr, RoomHonor.class);
                    // rocketExpire is required, unlike the other fields read after it.
                    int rocketExpire = (int) senderExtension.get("rocketExpire");

                    int isMystery = 0;
                    try {
                        isMystery = (int) senderExtension.get("mystery");
                    } catch (Exception e) {

                    }

                    int supergift = 0;
                    String svgaurl = null;
                    int effect = 0;

                    try {
                        supergift = (int) senderExtension.get("supergift");
                    } catch (Exception e) {

                    }
                    try {
                        svgaurl = (String) senderExtension.get("svgaurl");
                    } catch (Exception e) {

                    }
                    try {
                        effect = (int) senderExtension.get("effect");
                    } catch (Exception e) {

                    }

                    int room_score = 0;
                    try {
                        room_score = (int) senderExtension.get("room_score");
                    } catch (Exception e) {

                    }

                    int room2_score = 0;
                    try {
                        room2_score = (int) senderExtension.get("room2_score");
                    } catch (Exception e) {

                    }

                    int giftTime = 0;
                    try {
                        giftTime = (int) senderExtension.get("giftTime");
                    } catch (Exception e) {

                    }


                    if (listener != null) {
                        listener.onGiftMessage(message.getFromAccount(), uid, nickName, app_face, giftId, giftNum, repeatNum, historyBeanNum, multiple, winCoin, giftName, sex, vip, show, score, box, honor,
                                costLevel, rcostLevel, rocketExpire, isMystery, sort, supergift, svgaurl, effect, room_score, room2_score, giftTime);
                    }

                }

            }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Decodes the payload string as JSON into the bean each listener method expects. message is
     * the originating chat message, or null for polled data; it is handed to handleFloatingMessage
     * as is and dereferenced only after null checks for types 25 and 27. Types 34 to 39 are
     * dropped in floating mode, 40 and 41 reach the listener in either mode, and unlisted types
     * are ignored.
     */
    private void handleSignalMessage(int type, String data, ChatRoomMessage message) {
        if (type == 14) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                // A null result is not forwarded here; the other types forward whatever Gson
                // returns.
                RoomOnlineListResponse.RoomOnlineInfo onlineInfo = gson.fromJson(data, RoomOnlineListResponse.RoomOnlineInfo.class);
                if (onlineInfo != null) {
                    if (listener != null) {
                        listener.onRoomOnlineInfo(onlineInfo);
                    }
                }
            }
        } else if (type == 15) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                RoomAdmins mRoomAdmins = gson.fromJson(data, RoomAdmins.class);

                if (listener != null) {
                    listener.onAdminsChanged(mRoomAdmins.getAdmins());
                }
            }

        } else if (type == 16) {

            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                // Types 16 and 28 both read only the msg field of the generic response shape; 16
                // goes to onNoticeMessage and 28 to onTipMessage.
                HttpBaseResponse response = gson.fromJson(data, HttpBaseResponse.class);
                if (listener != null) {
                    listener.onNoticeMessage(response.getMsg());
                }
            }
        } else if (type == 19) {

            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                RoomLevelUpTips mTips = gson.fromJson(data, RoomLevelUpTips.class);
                if (listener != null) {
                    listener.onLevelUpTips(mTips);
                }
            }
        } else if (type == 21) {

            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                if (listener != null) {
                    listener.onRefreshRequest();
                }
            }
        } else if (type == 22) {

            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                Event mEvent = gson.fromJson(data, Event.class);
                if (listener != null) {
                    listener.onRoomEvent(mEvent);
                }
            }
        } else if (type == 25) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                ChatRoomUserInfoResponse.ChatRoomUserInfo mInfo = gson.fromJson(data, ChatRoomUserInfoResponse.ChatRoomUserInfo.class);
                // For chat messages the uid is replaced by the sender account; for polled data the
                // value parsed from the payload is kept.
                mInfo.setUid(message != null ? message.getFromAccount() : mInfo.getUid());
                if (listener != null) {
                    listener.onChatRoomUserInfo(mInfo);
                }
            }
        } else if (type == 26) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                try {
                    LianMaiListResponse.LianMaiListData mData = gson.fromJson(data, LianMaiListResponse.LianMaiListData.class);
                    if (listener != null) {
                        listener.onLianMaiList(mData);
                    }
                } catch (Exception e) {

                }
            }
        } else if (type == 27) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                // In floating mode the helper exits the room itself, showing the message content
                // as a toast when there is one.
                exitRoomWithToast(message != null ? message.getContent() : null);
            } else {
                if (listener != null) {
                    listener.onRoomClosed(message != null ? message.getContent() : null);
                }
            }
        } else if (type == 28) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                try {
                    HttpBaseResponse response = gson.fromJson(data, HttpBaseResponse.class);
                    if (listener != null) {
                        listener.onTipMessage(response.getMsg());
                    }
                } catch (Exception e) {

                }
            }
        } else if (type == 29) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                RedBagMsg redBagMsg = gson.fromJson(data, RedBagMsg.class);
                if (listener != null) {
                    listener.onRedBagMessage(redBagMsg);
                }
            }
        } else if (type == 31) {
            if (RoomManager.getInstance().isFloatingWindow()) {
                RoomManager.getInstance().handleFloatingMessage(message);
            } else {
                ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao = gson.fromJson(data, ChatRoomUserInfoResponse.WheelSurfBao.class);
                if (listener != null) {
                    listener.onWheelSurfBao(wheelSurfBao);
                }
            }
        } else if (type == 34) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                RoomPKStartResponse.RoomPKStartData mData = gson.fromJson(data, RoomPKStartResponse.RoomPKStartData.class);
                if (listener != null) {
                    listener.onPKStart(mData);
                }

            }
        } else if (type == 35) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                RoomPKBao mData = gson.fromJson(data, RoomPKBao.class);
                if (listener != null) {
                    listener.onPKBaoFirst(mData);
                }
            }
        } else if (type == 36) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                RoomPKBao mData = gson.fromJson(data, RoomPKBao.class);
                if (listener != null) {
                    listener.onPKBaoSecond(mData);
                }
            }
        } else if (type == 37) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                // The payload is parsed as a JSON string value, so data must be a quoted JSON
                // string.
                String mData = gson.fromJson(data, String.class);
                if (listener != null) {
                    listener.onPKScore(mData);
                }
            }
        } else if (type == 38) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                RoomPKResult mData = gson.fromJson(data, RoomPKResult.class);
                if (listener != null) {
                    listener.onPKResult(mData);
                }
            }
        } else if (type == 39) {
            if (!RoomManager.getInstance().isFloatingWindow()) {
                RoomPKInfo mData = gson.fromJson(data, RoomPKInfo.class);
                if (listener != null) {
                    listener.onPKInfo(mData);
                }
            }
        } else if (type == 40) {
            // Types 40 and 41 skip the floating check, so they reach the listener even while the
            // room plays in a floating window.
            RoomPKBao mData = gson.fromJson(data, RoomPKBao.class);
            if (listener != null) {
                listener.onPKBaoStart(mData);
            }
        } else if (type == 41) {
            RoomPKBao mData = gson.fromJson(data, RoomPKBao.class);
            if (listener != null) {
                listener.onPKBaoResult(mData);
            }
        }
    }

    /**
     * Runs on the main thread through ThreadUtils.runOnMain. Order matters: exitFloatingRoom
     * receives context before logout, whose exitRoom nulls it, and the floating player is told
     * playback ended last. An empty or null toast shows nothing.
     */
    private void exitRoomWithToast(final String toast) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(toast)) {
                    CommonUtils.showToast(toast);
                }
                RoomManager.getInstance().exitFloatingRoom(context);
                ChatRoomHelper.getInstance().logout();
                KSYFloatingPlayer.getInstance().onVideoPlayEnd();
            }
        });
    }


}
