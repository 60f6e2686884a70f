/*
 * Stand-in for the app backend: the paths of one-to-one calls (placing, answering, refusing, per-minute
 * billing, snapshot checks, reports), avatar verification, the recommended video show, random matching
 * (missions: an ask reaches each user of the other sex as the notification {"type":"mission","id"})
 * and girls' video matching. Its seed data is the data file's "calls" part. A placed call is
 * a session under "calls.sessions" and reaches the called user through the IM cloud as a custom
 * notification {"type":"avchat","rt_id","media","chat_from"}. The man of a man and a woman (else the
 * caller) pays the minute price from "coin" and the other side earns "bean"; a call whose payer lacks
 * the price is refused. A side that refuses or hangs up has the other side told by system tip 203.
 */
package backend;

import static backend.Backend.array;
import static backend.Backend.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.cloud.NimCloud;

class CallRoutes implements Backend.Routes {

    private interface UserRoute {
        Object handle(Backend.Request request, JsonObject me) throws Exception;
    }

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // Calls.
        signed("/social/im/askforrealtime", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("touid"));
            String type = "3".equals(request.param("type")) ? "3" : "4";
            if (peer == null || peer == me) {
                return Backend.fail(0, "用户不存在");
            }
            if (session(me) != null || session(peer) != null) {
                return Backend.fail(0, "对方正忙，请稍后再试");
            }
            JsonObject payer = num(me, "sex") != num(peer, "sex") && num(peer, "sex") == 1 ? peer : me;
            if (num(payer, "coin") < cfg().getAsJsonObject("prices").get(type).getAsInt()) {
                return payer == me ? Backend.fail(-5, "能量不足，请先充值") : Backend.fail(0, "对方能量不足，暂时无法接通");
            }
            JsonObject call = new JsonObject();
            call.addProperty("rt_id", "rt" + (sessions().size() + 1));
            call.addProperty("from", me.get("uid").getAsString());
            call.addProperty("to", peer.get("uid").getAsString());
            call.addProperty("type", type);
            call.addProperty("payer", payer.get("uid").getAsString());
            call.addProperty("chat_from", str(request.params, "chat_from"));
            call.addProperty("state", "asking");
            call.addProperty("minutes", 0);
            sessions().add(call);
            JsonObject signal = new JsonObject();
            signal.addProperty("type", "avchat");
            signal.addProperty("rt_id", call.get("rt_id").getAsString());
            signal.addProperty("media", Integer.parseInt(type));
            signal.addProperty("chat_from", call.get("chat_from").getAsString());
            NimCloud.deliverCustomNotification(call.get("from").getAsString(), call.get("to").getAsString(), signal.toString());
            return Backend.ok(check(call, me));
        });
        signed("/social/im/check_realtime", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            return call == null || !is(call, "state", "asking") ? Backend.fail(0, "对方已挂断") : Backend.ok(check(call, me));
        });
        signed("/social/im/accept_realtime", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            if (call == null || !is(call, "to", me.get("uid").getAsString()) || !is(call, "state", "asking")) {
                return Backend.fail(0, "对方已挂断");
            }
            call.addProperty("state", "on");
            return Backend.ok(check(call, me));
        });
        signed("/social/im/deny_realtime", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            if (call != null && is(call, "state", "asking")) {
                call.addProperty("state", "ended");
                tellEnded(call, me, is(call, "from", me.get("uid").getAsString()) ? "对方已取消通话" : "对方拒绝了你的通话请求");
            }
            return Backend.ok(null);
        });
        // Every minute each side reports; the payer is charged the price and the other side earns.
        signed("/v1-1/im/realtime_spend", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            if (call == null || !is(call, "state", "on")) {
                return Backend.fail(-10007, "通话已结束");
            }
            if (is(call, "payer", me.get("uid").getAsString())) {
                int price = cfg().getAsJsonObject("prices").get(call.get("type").getAsString()).getAsInt();
                if (num(me, "coin") < price) {
                    return Backend.fail(-5, "能量不足，请先充值");
                }
                JsonObject peer = backend.findUser("uid", call.get(is(call, "from", me.get("uid").getAsString()) ? "to" : "from").getAsString());
                me.addProperty("coin", num(me, "coin") - price);
                peer.addProperty("bean", num(peer, "bean") + cfg().getAsJsonObject("income").get(call.get("type").getAsString()).getAsInt());
                call.addProperty("minutes", num(call, "minutes") + 1);
            }
            return Backend.ok(wallet(me));
        });
        signed("/social/im/getsessioncost", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            if (call == null) {
                return Backend.fail(0, "通话不存在");
            }
            if (!is(call, "state", "ended") && "1".equals(request.param("hangup"))) {
                tellEnded(call, me, "对方已挂断");
            }
            call.addProperty("state", "ended");
            String type = call.get("type").getAsString();
            int minutes = num(call, "minutes");
            String sum = is(call, "payer", me.get("uid").getAsString()) ? "消费" + minutes * cfg().getAsJsonObject("prices").get(type).getAsInt() + "能量"
                    : "收入" + minutes * cfg().getAsJsonObject("income").get(type).getAsInt() + "甜豆";
            return Backend.reply(1, "本次通话" + minutes + "分钟，" + sum, check(call, me));
        });
        signed("/social/im/illegal", (request, me) -> {
            JsonObject call = session(request.param("rt_id"), me);
            if (call == null) {
                return Backend.fail(0, "通话不存在");
            }
            array(call, "snapshots").add(request.param("file_key"));
            return Backend.ok(null);
        });
        signed("/user/rt_report_cfg", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("list", cfg().get("report_cfg"));
            return Backend.ok(data);
        });
        signed("/live/room/user_tips/v2", (request, me) -> {
            JsonObject user = backend.findUser("uid", request.param("tuid"));
            if (user == null) {
                return Backend.fail(0, "用户不存在");
            }
            JsonObject info = brief(user, "uid", "numid", "nickname", "appface", "sex", "age", "intro", "location");
            info.addProperty("follow", array(me, "follows").contains(user.get("uid")) ? 1 : 0);
            // The asker's and the user's standing in the room: its admins, and its mutes while they last.
            JsonObject room = new JsonObject();
            for (JsonElement e : backend.list("rooms")) {
                if (is(e.getAsJsonObject(), "roomid", str(request.params, "roomid"))) {
                    room = e.getAsJsonObject();
                }
            }
            JsonElement until = room.has("ban_until") ? room.getAsJsonObject("ban_until").get(user.get("uid").getAsString()) : null;
            info.addProperty("is_admin", array(room, "admins").contains(user.get("uid")) ? 1 : 0);
            info.addProperty("is_block", array(room, "banned").contains(user.get("uid"))
                    && (until == null || until.getAsLong() > System.currentTimeMillis()) ? 1 : 0);
            JsonObject data = new JsonObject();
            data.addProperty("is_admin", array(room, "admins").contains(me.get("uid")) ? 1 : 0);
            data.add("userinfo", info);
            return Backend.ok(data);
        });

        // Avatar verification: type 2 uploads the recorded face video, type 1 compares the avatar
        // with the face already recorded. A face matches an avatar that has been set.
        signed("/v1-1/user/realPersonVerify", (request, me) -> {
            Backend.Part video = request.files.get("video");
            if ("2".equals(request.param("type"))) {
                if (video == null || video.data.length == 0) {
                    return Backend.fail(0, "视频上传失败");
                }
                String key = "realperson/" + me.get("uid").getAsString() + "/" + System.currentTimeMillis() + ".mp4";
                backend.files.put(key, video.data);
                me.addProperty("realperson_img", key);
                me.addProperty("realpersoncomplete", 1);
            } else if (num(me, "realpersoncomplete") != 1) {
                return Backend.fail(0, "请先录制认证视频");
            }
            int reason = str(me, "appface").isEmpty() ? 0 : 1;
            me.addProperty("realperson_reason", reason);
            me.addProperty("realpersonverify", reason == 1 ? 1 : 2);
            return Backend.ok(faceResult(me));
        });
        signed("/v1-1/user/realPersonShow", (request, me) -> {
            JsonObject user = request.param("tuid") == null ? me : backend.findUser("uid", request.param("tuid"));
            return user == null || num(user, "realpersoncomplete") != 1 ? Backend.fail(0, "暂无认证信息") : Backend.ok(faceResult(user));
        });
        signed("/v1-1/user/goAvatarCheck", (request, me) -> {
            if (num(me, "realpersoncomplete") != 1) {
                return Backend.fail(0, "请先录制认证视频");
            }
            me.addProperty("realperson_reason", 2);
            me.addProperty("realpersonverify", 2);
            return Backend.ok(null);
        });
        // The recommended video show: the newest one that has a video.
        signed("/feed/vshow/gettj", (request, me) -> {
            JsonArray shows = backend.state.getAsJsonObject("circle").getAsJsonArray("vshows");
            for (int i = shows.size() - 1; i >= 0; i--) {
                String video = str(shows.get(i).getAsJsonObject(), "verfy_video");
                if (!video.isEmpty()) {
                    return Backend.ok(video.startsWith("http") ? video : backend.url() + "/imgs/" + video);
                }
            }
            return Backend.fail(0, "暂无推荐视频");
        });

        // Random matching: a boy asks and waits; a girl gets the waiting ask by its id and applies.
        signed("/social/mission/", (request, me) -> {
            JsonObject mission = cfg().getAsJsonObject("mission").deepCopy();
            JsonArray faces = new JsonArray();
            for (JsonElement e : backend.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (num(user, "sex") != num(me, "sex")) {
                    faces.add(brief(user, "appface", "city", "intro"));
                }
            }
            mission.add("girl_face", faces);
            mission.add("appface", me.get("appface"));
            return Backend.ok(mission);
        });
        signed("/social/mission/ask", (request, me) -> {
            String type = "3".equals(request.param("type")) ? "3" : "4";
            if (num(me, "coin") < cfg().getAsJsonObject("prices").get(type).getAsInt()) {
                return Backend.fail(-10008, "能量不足，充值后才能开始配对");
            }
            JsonObject ask = waiting(me.get("uid").getAsString());
            if (ask == null) {
                ask = new JsonObject();
                ask.addProperty("id", String.valueOf(missions().size() + 1));
                ask.addProperty("uid", me.get("uid").getAsString());
                missions().add(ask);
            }
            ask.addProperty("type", Integer.parseInt(type));
            ask.addProperty("state", "waiting");
            JsonObject invite = new JsonObject();
            invite.addProperty("type", "mission");
            invite.addProperty("id", ask.get("id").getAsString());
            for (JsonElement e : backend.list("users")) {
                if (num(e.getAsJsonObject(), "sex") != num(me, "sex")) {
                    NimCloud.deliverCustomNotification(me.get("uid").getAsString(), e.getAsJsonObject().get("uid").getAsString(), invite.toString());
                }
            }
            return Backend.ok(null);
        });
        signed("/social/mission/leave", (request, me) -> {
            JsonObject ask = waiting(me.get("uid").getAsString());
            if (ask != null) {
                ask.addProperty("state", "left");
            }
            return Backend.ok(null);
        });
        signed("/social/mission/get", (request, me) -> {
            JsonObject ask = mission(request.param("id"));
            if (ask == null || !is(ask, "state", "waiting")) {
                return Backend.fail(0, "对方已离开");
            }
            JsonObject asker = backend.findUser("uid", ask.get("uid").getAsString());
            JsonObject info = brief(asker, "uid", "appface", "sex", "screenshot", "verfy_video");
            info.addProperty("type", num(ask, "type"));
            info.addProperty("content", str(asker, "nickname") + (num(ask, "type") == 3 ? "邀请你语音聊天" : "邀请你视频聊天"));
            info.addProperty("timeout", 30);
            info.addProperty("tips", "");
            return Backend.ok(info);
        });
        signed("/social/mission/apply", (request, me) -> {
            JsonObject ask = mission(request.param("id"));
            if (ask == null || !is(ask, "state", "waiting")) {
                return Backend.fail(0, "对方已离开");
            }
            ask.addProperty("state", "matched");
            ask.addProperty("to", me.get("uid").getAsString());
            ask.addProperty("time", System.currentTimeMillis());
            return Backend.ok(null);
        });
        signed("/social/mission/deny", (request, me) -> {
            JsonObject ask = mission(request.param("id"));
            if (ask == null) {
                return Backend.fail(0, "配对不存在");
            }
            array(ask, "denied").add(me.get("uid"));
            return Backend.ok(null);
        });
        signed("/social/mission/logs", (request, me) -> {
            JsonArray logs = new JsonArray();
            String uid = me.get("uid").getAsString();
            for (JsonElement e : missions()) {
                JsonObject ask = e.getAsJsonObject();
                if (is(ask, "state", "matched") && (is(ask, "uid", uid) || is(ask, "to", uid))) {
                    JsonObject other = backend.findUser("uid", ask.get(is(ask, "uid", uid) ? "to" : "uid").getAsString());
                    JsonObject log = brief(other, "uid", "nickname", "appface");
                    log.addProperty("type", num(ask, "type"));
                    log.addProperty("etime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(ask.get("time").getAsLong())));
                    logs.add(log);
                }
            }
            return Backend.ok(logs);
        });

        // Girls' video matching: only a verified face may go live for matching.
        signed("/live/videopa/status", (request, me) -> {
            JsonObject status = new JsonObject();
            JsonArray faces = new JsonArray();
            int waiting = 0;
            for (JsonElement e : missions()) {
                JsonObject ask = e.getAsJsonObject();
                if (is(ask, "state", "waiting")) {
                    waiting++;
                    faces.add(backend.findUser("uid", ask.get("uid").getAsString()).get("appface"));
                }
            }
            status.add("faces", faces);
            status.addProperty("onlinenum", String.valueOf(backend.list("users").size()));
            status.addProperty("recomnum", String.valueOf(waiting));
            status.addProperty("chatnum", String.valueOf(num(me, "match_chats")));
            return Backend.ok(status);
        });
        signed("/live/videopa/start_live", (request, me) -> {
            JsonObject start = brief(me, "realpersoncomplete");
            int verified = num(me, "realpersonverify") == 1 ? 1 : 0;
            start.addProperty("realperson", verified);
            start.addProperty("state", verified);
            if (verified == 1) {
                start.addProperty("rtmp", backend.url().replace("http:", "rtmp:") + "/videopa/" + me.get("uid").getAsString());
            }
            return Backend.ok(start);
        });
    }

    /** What a side of a call is told of it: the payer its price, the other side its income. */
    private JsonObject check(JsonObject call, JsonObject me) {
        boolean payer = is(call, "payer", me.get("uid").getAsString());
        String type = call.get("type").getAsString();
        JsonObject check = new JsonObject();
        check.addProperty("rt_id", call.get("rt_id").getAsString());
        check.addProperty("price", payer ? cfg().getAsJsonObject("prices").get(type).getAsInt() : 0);
        check.addProperty("income", payer ? 0 : cfg().getAsJsonObject("income").get(type).getAsInt());
        check.addProperty("illegal", "4".equals(type) ? cfg().get("check_video").getAsInt() : 0);
        check.addProperty("illegal_seconds", cfg().get("illegal_seconds").getAsInt());
        check.addProperty("_mycoin", num(me, "coin"));
        return check;
    }

    /** Tells the other side of call, as system tip 203 from "911" about me, that the call has ended. */
    private static void tellEnded(JsonObject call, JsonObject me, String content) {
        String uid = me.get("uid").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("tuid", uid);
        data.addProperty("rt_id", call.get("rt_id").getAsString());
        data.addProperty("content", content);
        JsonObject tip = new JsonObject();
        tip.addProperty("type", 203);
        tip.add("data", data);
        NimCloud.deliver("911", call.get(is(call, "from", uid) ? "to" : "from").getAsString(), tip.toString());
    }

    private JsonObject faceResult(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("appface_img", str(user, "appface"));
        data.addProperty("realPerson_img", backend.url() + "/imgs/" + str(user, "realperson_img"));
        data.addProperty("reason", num(user, "realperson_reason"));
        return data;
    }

    private static JsonObject wallet(JsonObject me) {
        JsonObject data = new JsonObject();
        data.addProperty("_mycoin", num(me, "coin"));
        data.addProperty("_mybean", num(me, "bean"));
        data.addProperty("_mygold", num(me, "gold"));
        return data;
    }

    private JsonObject cfg() {
        return backend.state.getAsJsonObject("calls");
    }

    private JsonArray sessions() {
        return array(cfg(), "sessions");
    }

    private JsonArray missions() {
        return array(cfg(), "missions");
    }

    /** The call user is in that has not ended, or null. */
    private JsonObject session(JsonObject user) {
        String uid = user.get("uid").getAsString();
        for (JsonElement e : sessions()) {
            JsonObject call = e.getAsJsonObject();
            if (!is(call, "state", "ended") && (is(call, "from", uid) || is(call, "to", uid))) {
                return call;
            }
        }
        return null;
    }

    /** The call rtId if me is one of its sides, or null. */
    private JsonObject session(String rtId, JsonObject me) {
        String uid = me.get("uid").getAsString();
        for (JsonElement e : sessions()) {
            JsonObject call = e.getAsJsonObject();
            if (is(call, "rt_id", rtId) && (is(call, "from", uid) || is(call, "to", uid))) {
                return call;
            }
        }
        return null;
    }

    private JsonObject mission(String id) {
        for (JsonElement e : missions()) {
            if (is(e.getAsJsonObject(), "id", id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject waiting(String uid) {
        for (JsonElement e : missions()) {
            JsonObject ask = e.getAsJsonObject();
            if (is(ask, "uid", uid) && is(ask, "state", "waiting")) {
                return ask;
            }
        }
        return null;
    }

    private void signed(String path, UserRoute route) {
        backend.route(path, request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : route.handle(request, me);
        });
    }

    private static JsonObject brief(JsonObject user, String... fields) {
        JsonObject o = new JsonObject();
        for (String field : fields) {
            if (user.has(field)) {
                o.add(field, user.get(field));
            }
        }
        return o;
    }

    private static boolean is(JsonObject o, String field, String value) {
        return o.has(field) && o.get(field).getAsString().equals(value);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String str(java.util.Map<String, String> params, String name) {
        return params.get(name) == null ? "" : params.get(name);
    }
}
