/*
 * Stand-in for the app backend: the live room frame's paths (entering and leaving rooms, their
 * online lists, chat, barrage and likes sent through the server, sharing, the anchor's check,
 * set-up, start and end of a live). Rooms are seeded under "rooms"; a room's id is its anchor's
 * uid and its chat room on the IM cloud stand-in has the same id. Chat sent here reaches the chat
 * room's members through NimCloud and is kept for rooms whose chat is polled. A room's fan ranks
 * read its "contrib" (this week) and "contrib_last" (last week): objects of uid to value, added to
 * by whatever the room's fans give; the month and all-time ranks add up the gift log. The anchor's
 * admins ("admins") are signalled to the room; its muted users ("banned", until "ban_until") can't
 * chat; audio rooms pick from the chat backgrounds. Ending a live closes its chat room. The pages the
 * app's web view opens here are plain HTML.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RoomRoutes implements Backend.Routes {
    /** What a barrage costs in coins. */
    static final int BARRAGE_PRICE = 1;
    /** The charm level an anchor's application asks for. */
    static final int ANCHOR_CHARM_LEVEL = 3;

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        backend.route("/live/room/user_chatroom_info", request -> enter(request, room(request.param("roomid"))));
        backend.route("/live/room/get_next_chatroom_info", request -> enter(request, neighbour(request.param("roomid"), 1)));
        backend.route("/live/room/get_last_chatroom_info", request -> enter(request, neighbour(request.param("roomid"), -1)));
        backend.route("/live/room/onlinelist", request -> {
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            // A viewer asks for the list as it opens the room, maybe before its entry is answered:
            // it has entered the room by then.
            enter(request, room);
            JsonObject online = new JsonObject();
            JsonArray tops = new JsonArray();
            for (JsonElement uid : online(room, request.user())) {
                JsonObject user = backend.findUser("uid", uid.getAsString());
                if (user != null) {
                    tops.add(roomUser(user));
                }
            }
            online.addProperty("online", tops.size());
            online.add("tops", tops);
            online.addProperty("royal", 0);
            return Backend.ok(online);
        });
        backend.route("/event/live", request -> Backend.ok(new JsonArray()));
        // Pages the app's web view opens (it posts the user's uid and token): the noble page and this week's anchors
        // by the gifts given to them (init_cfg's newrank_url).
        backend.route("/event/royal", request -> {
            int noble = request.user() == null ? 0 : intOf(request.user(), "noble");
            return Backend.page("贵族特权", noble > 0 ? "<p>您的贵族等级：" + noble + "</p>" : "<p>您还未开通贵族</p>");
        });
        backend.route("/h5/rank/anchor", request -> {
            StringBuilder list = new StringBuilder("<ol>");
            for (JsonElement rank : ranks(tally("to", null, since(LocalDate.now().with(DayOfWeek.MONDAY))))) {
                list.append("<li>").append(string(rank.getAsJsonObject(), "nickname")).append(" ")
                        .append(intOf(rank.getAsJsonObject(), "value")).append("</li>");
            }
            return Backend.page("主播榜", list.append("</ol>").toString());
        });
        backend.route("/live/chat/sendMsg", request -> say(request, 6, 0));
        backend.route("/live/gift/sendBarrage", request -> say(request, 5, BARRAGE_PRICE));
        backend.route("/live/gift/sendLike", request -> {
            JsonObject user = request.user();
            JsonObject room = room(request.param("roomid"));
            if (user == null) {
                return Backend.notSignedIn();
            }
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonArray likes = array(room, "likes");
            JsonPrimitive uid = new JsonPrimitive(user.get("uid").getAsString());
            JsonObject like = roomUser(user);
            // Only the first like of a user in a room counts and is shown to the room.
            like.addProperty("realLike", likes.contains(uid) ? 0 : 1);
            if (!likes.contains(uid)) {
                likes.add(uid);
                Map<String, Object> ext = extension(user, 3);
                ext.put("realLike", 1);
                NimCloud.deliverToRoom(chatRoomId(room), uid.getAsString(), MsgTypeEnum.custom, "", ext);
            }
            return Backend.ok(like);
        });
        backend.route("/live/share/get", request -> {
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonObject anchor = backend.findUser("uid", room.get("roomid").getAsString());
            JsonObject share = new JsonObject();
            share.addProperty("shareUrl", backend.url() + "/share/room?roomid=" + room.get("roomid").getAsString());
            JsonObject cfg = new JsonObject();
            cfg.addProperty("title", anchor == null ? "" : anchor.get("nickname").getAsString() + "正在直播");
            cfg.addProperty("content", string(room, "roomname"));
            cfg.addProperty("icon", anchor == null ? "" : anchor.get("appface").getAsString());
            cfg.addProperty("img", string(room, "roombg"));
            share.add("shareCfg", cfg);
            return Backend.ok(share);
        });
        backend.route("/live/rank/room_rank", request -> {
            JsonObject room = room(request.param("roomid"));
            JsonObject user = request.user();
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonObject data = new JsonObject();
            data.add("weekList", ranks(contrib(room, "1".equals(request.param("last")))));
            // This month's and all time's from the gifts given to the room's anchor.
            data.add("monthList", ranks(tally("from", chatRoomId(room), since(LocalDate.now().withDayOfMonth(1)))));
            data.add("historyList", ranks(tally("from", chatRoomId(room), 0)));
            JsonObject mine = new JsonObject();
            for (String period : new String[]{"week", "month", "history"}) {
                for (JsonElement rank : data.getAsJsonArray(period + "List")) {
                    if (user != null && rank.getAsJsonObject().get("uid").getAsString().equals(user.get("uid").getAsString())) {
                        mine.add(period + "Rank", rank.getAsJsonObject().get("rank"));
                        mine.add(period + "Score", rank.getAsJsonObject().get("value"));
                    }
                }
            }
            if (user != null) {
                mine.addProperty("uid", user.get("uid").getAsInt());
                mine.addProperty("nickname", user.get("nickname").getAsString());
                mine.addProperty("appface", user.get("appface").getAsString());
            }
            data.add("myRank", mine);
            return Backend.ok(data);
        });
        backend.route("/rank/user_top1_rank", request -> {
            JsonObject room = room(request.param("tuid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonArray top = new JsonArray();
            for (JsonElement rank : ranks(contrib(room, "1".equals(request.param("last"))))) {
                if (top.size() < 3) {
                    top.add(rank);
                }
            }
            JsonObject data = new JsonObject();
            data.add("weekList", top);
            return Backend.ok(data);
        });
        backend.route("/live/home/livelist", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : backend.list("rooms")) {
                JsonObject room = element.getAsJsonObject();
                JsonObject anchor = backend.findUser("uid", room.get("roomid").getAsString());
                if (intOf(room, "islive") != 1 || anchor == null || room.get("roomid").getAsString().equals(request.param("roomid"))) {
                    continue;
                }
                // A server-defined hall tab lists only the rooms filed under it.
                if (request.param("tab") != null && !array(room, "tabs").contains(new JsonPrimitive(request.param("tab")))) {
                    continue;
                }
                JsonObject hall = new JsonObject();
                hall.add("roomid", room.get("roomid"));
                hall.addProperty("chatRoomid", chatRoomId(room));
                hall.addProperty("nickname", anchor.get("nickname").getAsString());
                hall.addProperty("appface", anchor.get("appface").getAsString());
                hall.addProperty("roombg", string(room, "roombg"));
                hall.addProperty("pull_stream", stream(room));
                hall.addProperty("live_type", intOf(room, "live_type"));
                hall.addProperty("online_num", online(room, null).size());
                list.add(hall);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        backend.route("/live/anchor/change_roombg", request -> changeCover(request));
        backend.route("/live/liveradio/change_roombg", request -> changeCover(request));
        backend.route("/live/chat/pollMsg", request -> {
            JsonObject room = room(request.param("roomid"));
            return room == null ? Backend.fail(0, "直播间不存在") : Backend.ok(array(room, "msgs"));
        });

        backend.route("/live/anchor/check", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            JsonObject apply = new JsonObject();
            String uid = user.get("uid").getAsString();
            apply.addProperty("state", room(uid) != null ? 1
                    : backend.list("anchor_applies").contains(new JsonPrimitive(uid)) ? -1 : -2);
            apply.addProperty("high_px", 1);
            apply.addProperty("code_rate_min", 400);
            apply.addProperty("code_rate_max", 1000);
            apply.add("cfg", applyCfg(user));
            return Backend.ok(apply);
        });
        backend.route("/live/anchor/startLiveAddCheck", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            JsonPrimitive uid = new JsonPrimitive(user.get("uid").getAsString());
            if (!backend.list("anchor_applies").contains(uid)) {
                backend.list("anchor_applies").add(uid);
            }
            return Backend.ok(null);
        });
        backend.route("/live/anchor/before_live", request -> beforeLive(request, 1));
        backend.route("/live/liveradio/before_live", request -> beforeLive(request, 2));
        backend.route("/live/anchor/start_live", request -> startLive(request, 1));
        backend.route("/live/liveradio/start_live", request -> startLive(request, 2));
        backend.route("/live/liveradio/setbg", request -> {
            JsonObject room = ownRoom(request);
            if (room == null) {
                return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
            }
            room.addProperty("bgid", request.param("bgid"));
            return Backend.ok(null);
        });
        backend.route("/live/liveradio/bglist", request -> {
            JsonObject room = ownRoom(request);
            if (room == null) {
                return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
            }
            // The audio rooms' backgrounds are the seeded chat backgrounds.
            JsonArray list = new JsonArray();
            for (JsonElement element : backend.state.getAsJsonObject("settings").getAsJsonArray("chat_bgs")) {
                JsonObject bg = element.getAsJsonObject().deepCopy();
                bg.addProperty("download_url", backend.url() + bg.get("download_url").getAsString());
                list.add(bg);
            }
            JsonObject data = new JsonObject();
            data.addProperty("index", room.has("bgid") ? room.get("bgid").getAsInt() : -1);
            data.add("list", list);
            return Backend.ok(data);
        });
        backend.route("/live/admin/set", request -> {
            JsonObject room = ownRoom(request);
            if (room == null || !room.get("roomid").getAsString().equals(request.param("roomid"))) {
                return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "只有房主可以操作");
            }
            JsonPrimitive target = new JsonPrimitive(Integer.parseInt(request.param("target_uid")));
            if (!array(room, "admins").contains(target)) {
                array(room, "admins").add(target);
            }
            JsonObject admins = new JsonObject();
            admins.add("admins", array(room, "admins"));
            signal(room, 15, admins);
            return Backend.ok(null);
        });
        backend.route("/live/chat/banChat", request -> {
            JsonObject me = request.user();
            JsonObject room = room(request.param("roomid"));
            if (me == null) {
                return Backend.notSignedIn();
            }
            if (room == null || !(me.get("uid").getAsString().equals(request.param("roomid")) || array(room, "admins").contains(me.get("uid")))) {
                return Backend.fail(0, "没有权限");
            }
            JsonPrimitive target = new JsonPrimitive(Integer.parseInt(request.param("tuid")));
            if (!array(room, "banned").contains(target)) {
                array(room, "banned").add(target);
            }
            // Type 1 mutes for 15 minutes, type 2 for good.
            long until = "1".equals(request.param("type")) ? System.currentTimeMillis() + 15 * 60 * 1000L : Long.MAX_VALUE;
            object(room, "ban_until").addProperty(target.getAsString(), until);
            List<String> targets = new ArrayList<>();
            targets.add(target.getAsString());
            NimCloud.notifyRoom(chatRoomId(room), NotificationType.ChatRoomMemberMuteAdd, targets, null);
            return Backend.ok(null);
        });
        // The girls' video match leaves the air; the match keeps no state here to clear.
        backend.route("/live/videopa/on_wheat", request -> request.user() == null ? Backend.notSignedIn() : Backend.ok(null));
        backend.route("/live/room/on_wheat", request -> endLive(request));
        backend.route("/live/liveradio/on_wheat", request -> endLive(request));
    }

    /** The user enters the room: the room and the user's place in it. */
    private Object enter(Backend.Request request, JsonObject room) {
        JsonObject user = request.user();
        if (user == null) {
            return Backend.notSignedIn();
        }
        if (room == null) {
            return Backend.fail(0, "没有更多直播了");
        }
        String uid = user.get("uid").getAsString();
        JsonPrimitive me = new JsonPrimitive(uid);
        boolean anchor = uid.equals(room.get("roomid").getAsString());
        if (!anchor && intOf(room, "islive") == 1 && !viewers(room).contains(me)) {
            viewers(room).add(me);
            room.addProperty("views", intOf(room, "views") + 1);
        }
        JsonObject anchorUser = backend.findUser("uid", room.get("roomid").getAsString());
        JsonObject info = roomUser(user);
        info.addProperty("roomid", room.get("roomid").getAsInt());
        info.addProperty("chatRoomid", chatRoomId(room));
        info.addProperty("roomname", string(room, "roomname"));
        info.addProperty("room_numid", anchorUser == null ? "" : anchorUser.get("numid").getAsString());
        info.addProperty("masterIcon", anchorUser == null ? "" : anchorUser.get("appface").getAsString());
        info.addProperty("masterName", anchorUser == null ? "" : anchorUser.get("nickname").getAsString());
        info.addProperty("roombg", string(room, "roombg"));
        info.addProperty("radiobg", string(room, "radiobg"));
        info.addProperty("pushStream", stream(room));
        info.addProperty("islive", intOf(room, "islive"));
        info.addProperty("live_type", intOf(room, "live_type"));
        info.addProperty("broadcast_err", intOf(room, "broadcast_err"));
        info.addProperty("pushMsg", "live/chat/pollMsg?roomid=" + room.get("roomid").getAsString());
        info.add("admins", array(room, "admins"));
        info.addProperty("likeFlag", array(room, "likes").contains(me) ? 1 : 0);
        info.addProperty("historyBeanNum", intOf(room, "beans"));
        info.addProperty("follow", array(user, "follows").contains(room.get("roomid")) ? 1 : 0);
        return Backend.ok(info);
    }

    /** The next (step 1) or previous (step -1) room that is live, around the list. */
    private JsonObject neighbour(String roomId, int step) {
        List<JsonObject> live = new ArrayList<>();
        int at = -1;
        for (JsonElement element : backend.list("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (room.get("roomid").getAsString().equals(roomId)) {
                at = live.size();
                live.add(room);
            } else if (intOf(room, "islive") == 1) {
                live.add(room);
            }
        }
        if (at < 0 || live.size() < 2) {
            return null;
        }
        return live.get((at + step + live.size()) % live.size());
    }

    /** Chat (type 6) or barrage (type 5) sent through the server to the chat room. */
    private Object say(Backend.Request request, int type, int price) {
        JsonObject user = request.user();
        JsonObject room = room(request.param("roomid"));
        String msg = request.param("msg");
        if (user == null) {
            return Backend.notSignedIn();
        }
        if (room == null || intOf(room, "islive") != 1) {
            return Backend.fail(0, "直播已结束");
        }
        if (msg == null || msg.trim().isEmpty()) {
            return Backend.fail(0, "请输入内容");
        }
        JsonElement until = object(room, "ban_until").get(user.get("uid").getAsString());
        if (array(room, "banned").contains(user.get("uid")) && (until == null || until.getAsLong() > System.currentTimeMillis())) {
            return Backend.fail(0, "你已被禁言");
        }
        if (intOf(user, "coin") < price) {
            return Backend.fail(-5, "余额不足");
        }
        user.addProperty("coin", intOf(user, "coin") - price);
        String uid = user.get("uid").getAsString();
        Map<String, Object> ext = extension(user, type);
        NimCloud.deliverToRoom(chatRoomId(room), uid, MsgTypeEnum.text, msg, ext);
        JsonArray msgs = array(room, "msgs");
        JsonObject polled = new JsonObject();
        polled.addProperty("msgid", msgs.size() + 1);
        polled.addProperty("custom", 0);
        polled.addProperty("fuid", uid);
        polled.addProperty("attach", msg);
        polled.add("ext", Backend.gson.toJsonTree(ext));
        msgs.add(polled);
        JsonObject sent = roomUser(user);
        sent.addProperty("coin", intOf(user, "coin"));
        sent.addProperty("price", price);
        return Backend.ok(sent);
    }

    private Object beforeLive(Backend.Request request, int liveType) {
        JsonObject room = ownRoom(request);
        if (room == null) {
            return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
        }
        JsonObject status = new JsonObject();
        status.addProperty("cover", string(room, "cover"));
        status.addProperty("bg_statue", intOf(room, "bg_statue"));
        status.addProperty("bg", liveType == 2 ? string(room, "radiobg") : "");
        status.addProperty("roomname", liveType == 2 ? string(room, "roomname") : "");
        return Backend.ok(status);
    }

    private Object startLive(Backend.Request request, int liveType) {
        JsonObject room = ownRoom(request);
        if (room == null) {
            return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
        }
        JsonObject user = request.user();
        String roomId = room.get("roomid").getAsString();
        room.addProperty("islive", 1);
        room.addProperty("live_type", liveType);
        room.addProperty("start_time", System.currentTimeMillis());
        room.addProperty("views", 0);
        room.add("viewers", new JsonArray());
        if (request.param("roomname") != null) {
            room.addProperty("roomname", request.param("roomname"));
        }
        JsonObject live = new JsonObject();
        live.addProperty("roomid", roomId);
        live.addProperty("rtmp", stream(room));
        live.addProperty("appface", user.get("appface").getAsString());
        live.addProperty("nickname", user.get("nickname").getAsString());
        live.addProperty("roomtoken", "rtc-" + roomId);
        JsonObject chatRoom = new JsonObject();
        chatRoom.addProperty("chatRoomid", chatRoomId(room));
        live.add("chatRoom", chatRoom);
        return Backend.ok(live);
    }

    /** A new cover waits for review (bg_statue 1) before it shows in the lists. */
    private Object changeCover(Backend.Request request) {
        JsonObject room = ownRoom(request);
        if (room == null) {
            return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
        }
        Backend.Part file = request.files.get("roombg");
        if (file == null || file.data.length == 0) {
            return Backend.fail(0, "请选择图片");
        }
        String key = "roombg/" + room.get("roomid").getAsString() + "-" + (backend.files.size() + 1) + ".jpg";
        backend.files.put(key, file.data);
        room.addProperty("cover", key);
        room.addProperty("bg_statue", 1);
        JsonObject status = new JsonObject();
        status.addProperty("cover", key);
        status.addProperty("bg_statue", 1);
        return Backend.ok(status);
    }

    /** What each fan gave this week ("contrib") or last week ("contrib_last"), as the room keeps it. */
    private static JsonObject contrib(JsonObject room, boolean last) {
        String key = last ? "contrib_last" : "contrib";
        return room.has(key) ? room.getAsJsonObject(key) : new JsonObject();
    }

    /** The gift log's values since then (epoch seconds), of gifts to "to" (null: to anyone), summed by the gifts' key ("from" or "to"). */
    private JsonObject tally(String key, String to, long since) {
        JsonObject sums = new JsonObject();
        for (JsonElement element : backend.list("gift_log")) {
            JsonObject gift = element.getAsJsonObject();
            if ((to == null || gift.get("to").getAsString().equals(to)) && gift.get("time").getAsLong() >= since) {
                sums.addProperty(gift.get(key).getAsString(), intOf(sums, gift.get(key).getAsString()) + gift.get("value").getAsInt());
            }
        }
        return sums;
    }

    /** Fans by what they gave (uid to value), most first, ranked from 1. */
    private JsonArray ranks(JsonObject contributions) {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(contributions.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue().getAsInt(), a.getValue().getAsInt()));
        JsonArray ranks = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : entries) {
            JsonObject user = backend.findUser("uid", entry.getKey());
            if (user != null) {
                JsonObject rank = roomUser(user);
                rank.addProperty("uid", user.get("uid").getAsInt());
                rank.addProperty("value", entry.getValue().getAsInt());
                rank.addProperty("socre", entry.getValue().getAsInt());
                rank.addProperty("rank", ranks.size() + 1);
                ranks.add(rank);
            }
        }
        return ranks;
    }

    private Object endLive(Backend.Request request) {
        JsonObject room = ownRoom(request);
        if (room == null) {
            return request.user() == null ? Backend.notSignedIn() : Backend.fail(0, "您还不是主播");
        }
        if (intOf(room, "islive") != 1) {
            return Backend.fail(0, "直播已结束");
        }
        room.addProperty("islive", 0);
        JsonObject tips = new JsonObject();
        tips.addProperty("live_time", String.valueOf((System.currentTimeMillis() - room.get("start_time").getAsLong()) / 1000));
        // The beans the anchor earned from gifts since going live: half of each gift's value, as sending pays them.
        int beans = 0;
        for (JsonElement element : backend.list("gift_log")) {
            JsonObject gift = element.getAsJsonObject();
            if (gift.get("to").getAsString().equals(room.get("roomid").getAsString()) && gift.has("time")
                    && gift.get("time").getAsLong() >= room.get("start_time").getAsLong() / 1000) {
                beans += gift.get("value").getAsInt() / 2;
            }
        }
        tips.addProperty("cash_num", beans);
        tips.addProperty("gold_num", 0);
        tips.addProperty("fans_num", "0");
        tips.addProperty("view_num", String.valueOf(intOf(room, "views")));
        room.add("viewers", new JsonArray());
        // The cloud closes the room's chat room: its members are put out, and the viewers' rooms show the live ended.
        for (ChatRoomMember member : NimCloud.roomMembers(chatRoomId(room))) {
            NimCloud.kickOut(chatRoomId(room), member.getAccount(), ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID);
        }
        return Backend.ok(tips);
    }

    /**
     * The apply screen's requirement rows, each with its status from the user's state: 2 done, 1 under
     * review, 0 still to do (real name, the avatar's real-person check, the charm level, a WeChat or QQ).
     */
    private static JsonObject applyCfg(JsonObject user) {
        JsonObject realname = user.has("realname") ? user.getAsJsonObject("realname") : new JsonObject();
        int verify = intOf(user, "realpersonverify");
        JsonObject cfg = new JsonObject();
        cfg.add("realname", applyItem("实名认证", "完成实名认证", intOf(realname, "state")));
        JsonObject realperson = applyItem("真人认证", "通过头像真人认证", verify == 1 ? 2 : verify == 2 ? 1 : 0);
        realperson.addProperty("realpersoncomplete", intOf(user, "realpersoncomplete"));
        cfg.add("realperson", realperson);
        cfg.add("charm_level", applyItem("魅力等级", "魅力等级达到" + ANCHOR_CHARM_LEVEL + "级",
                intOf(user, "charmLevel") >= ANCHOR_CHARM_LEVEL ? 2 : 0));
        cfg.add("qq", applyItem("联系方式", "填写微信或QQ，方便官方联系",
                string(user, "wechat").isEmpty() && string(user, "qq").isEmpty() ? 0 : 2));
        return cfg;
    }

    private static JsonObject applyItem(String title, String intro, int status) {
        JsonObject item = new JsonObject();
        item.addProperty("title_word", title);
        item.addProperty("intro_word", intro);
        item.addProperty("status", status);
        return item;
    }

    private static long since(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The signed-in user's own room, or null. */
    private JsonObject ownRoom(Backend.Request request) {
        JsonObject user = request.user();
        return user == null ? null : room(user.get("uid").getAsString());
    }

    private JsonObject room(String roomId) {
        for (JsonElement element : backend.list("rooms")) {
            if (element.getAsJsonObject().get("roomid").getAsString().equals(roomId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The room's stream, pushed and pulled on this host. */
    private String stream(JsonObject room) {
        return "rtmp://" + backend.url().substring("http://".length()) + "/live/" + room.get("roomid").getAsString();
    }

    private static String chatRoomId(JsonObject room) {
        return room.get("roomid").getAsString();
    }

    private static JsonArray viewers(JsonObject room) {
        return array(room, "viewers");
    }

    /** The room's viewers still in its chat room (one who left it is gone), and the asker, who is on its way in. */
    private static JsonArray online(JsonObject room, JsonObject asker) {
        List<String> members = new ArrayList<>();
        for (ChatRoomMember member : NimCloud.roomMembers(chatRoomId(room))) {
            members.add(member.getAccount());
        }
        JsonArray online = new JsonArray();
        for (JsonElement uid : viewers(room)) {
            if (members.contains(uid.getAsString()) || asker != null && uid.getAsString().equals(asker.get("uid").getAsString())) {
                online.add(uid);
            }
        }
        return online;
    }

    /** A room user as the room's lists and chat rows show them. */
    private static JsonObject roomUser(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.get("uid").getAsString());
        info.addProperty("nickname", user.get("nickname").getAsString());
        info.addProperty("appface", user.get("appface").getAsString());
        info.addProperty("sex", intOf(user, "sex"));
        info.addProperty("level", intOf(user, "level"));
        info.addProperty("score", intOf(user, "score"));
        info.addProperty("mystery", intOf(user, "mystery"));
        return info;
    }

    /** The sender's data that the chat room's members read from a message. */
    private static Map<String, Object> extension(JsonObject user, int type) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("type", type);
        ext.put("uid", user.get("uid").getAsString());
        ext.put("nickname", user.get("nickname").getAsString());
        ext.put("appface", user.get("appface").getAsString());
        ext.put("sex", intOf(user, "sex"));
        ext.put("level", intOf(user, "level"));
        return ext;
    }

    /** A room signal: a text message from "911" whose extension holds the type and its data as JSON. */
    private static void signal(JsonObject room, int type, JsonObject data) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("type", type);
        ext.put("data", data.toString());
        NimCloud.deliverToRoom(chatRoomId(room), "911", MsgTypeEnum.text, "", ext);
    }

    private static JsonObject object(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonObject()) {
            object.add(key, new JsonObject());
        }
        return object.getAsJsonObject(key);
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static int intOf(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : 0;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
