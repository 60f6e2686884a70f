/*
 * Stand-in for the app backend: the paths of the live room's overlay (the gift catalogue and sending
 * gifts, link-mic, PK, red bags, the treasure box, the lucky wheel, the noble seats, and a room share
 * reported). Its seed is the data file's "overlay" part. What the rooms keep: "beans" (gift value
 * received), "contrib" (what each fan gave), "linkmic" {applies, links}, "redbags", "shares" (who
 * shared the room), "boxes", "wheel_bao", "pk" (the running PK, shared by both rooms) and
 * "pk_record". Gifts are paid from the sender's "coin" (or "gold" for effect-1 gifts, or from the
 * "bag"), half of their value goes to the receiving anchor's "bean". What the cloud would do reaches
 * the rooms' members through NimCloud: a gift as a custom message of type 2 (then the anchor's rank
 * places, type 17, to its room, and its marquee, type 23, to every live room), room signals (26
 * link-mic list, 29 red bag, 31 wheel bao, 34 PK start, 38 PK result, 16 notice) as text messages
 * with the signal's type and data, and the tips of session "911" (223-226 link-mic, 32/33 PK invite)
 * to one user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class OverlayRoutes implements Backend.Routes {

    interface Signed {
        Object handle(Backend.Request request, JsonObject me) throws Exception;
    }

    private Backend backend;
    private final Random random = new Random();

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // Gifts: the catalogues and sending.
        signed("/live/gift/gift_list", (request, me) -> catalogue("gifts"));
        signed("/live/gift/luckGiftList", (request, me) -> catalogue("luck_gifts"));
        signed("/live/gift/danTips", (request, me) -> {
            JsonObject tips = new JsonObject();
            tips.addProperty("dan_tips", "弹幕" + RoomRoutes.BARRAGE_PRICE + "能量/条");
            return Backend.ok(tips);
        });
        signed("/live/gift/sendGift", this::sendGift);

        // Link-mic: viewers apply, the anchor agrees or denies; a link ends by either side.
        signed("/live/linkmic/check", (request, me) -> {
            JsonObject room = liveRoom(request.param("roomid"));
            return room == null ? Backend.fail(0, "直播已结束") : linkMicCheck(room, me);
        });
        signed("/live/linkmic/level", (request, me) -> {
            JsonObject room = liveRoom(request.param("roomid"));
            return room == null ? Backend.fail(0, "直播已结束") : levelCheck(room, me);
        });
        signed("/live/linkmic/ask", (request, me) -> {
            JsonObject room = liveRoom(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播已结束");
            }
            JsonObject check = linkMicCheck(room, me);
            if (check.get("result").getAsInt() != 1) {
                return check;
            }
            array(linkMic(room), "applies").add(new JsonPrimitive(uid(me)));
            JsonObject tip = new JsonObject();
            tip.addProperty("apply_id", uid(me));
            tip.addProperty("nickname", str(me, "nickname"));
            tip.addProperty("appface", str(me, "appface"));
            tip.addProperty("sex", num(me, "sex"));
            tip.addProperty("level", num(me, "wealthLevel"));
            tip(str(room, "roomid"), 223, tip);
            return Backend.ok(null);
        });
        signed("/live/linkmic/agree", (request, me) -> {
            JsonObject room = room(uid(me));
            String tuid = request.param("tuid");
            if (room == null || num(room, "islive") != 1) {
                return Backend.fail(0, "您还没有开播");
            }
            JsonObject linkMic = linkMic(room);
            if (!array(linkMic, "applies").remove(new JsonPrimitive(String.valueOf(tuid)))) {
                return Backend.fail(0, "对方已取消申请");
            }
            if (array(linkMic, "links").size() >= cfg().getAsJsonObject("linkmic").get("max").getAsInt()) {
                return Backend.fail(0, "连麦人数已满");
            }
            array(linkMic, "links").add(new JsonPrimitive(tuid));
            JsonObject tip = new JsonObject();
            tip.addProperty("room_token", "rtc-" + uid(me));
            tip(tuid, 225, tip);
            signal(uid(me), 26, linkMicList(room));
            return Backend.ok(null);
        });
        signed("/live/linkmic/deny", (request, me) -> {
            String tuid = request.param("tuid");
            // The anchor denies or ends someone's link in the own room; a viewer withdraws the own.
            JsonObject room = uid(me).equals(tuid) ? room(request.param("roomid")) : room(uid(me));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonObject linkMic = linkMic(room);
            JsonPrimitive target = new JsonPrimitive(String.valueOf(tuid));
            boolean applied = array(linkMic, "applies").remove(target);
            boolean linked = array(linkMic, "links").remove(target);
            if (!applied && !linked) {
                return Backend.fail(0, "对方不在连麦中");
            }
            if (!uid(me).equals(tuid)) {
                JsonObject tip = new JsonObject();
                tip.addProperty("msg", "主播已结束和你的连麦");
                tip(tuid, applied ? 224 : 226, tip);
            }
            if (linked) {
                signal(str(room, "roomid"), 26, linkMicList(room));
            }
            return Backend.ok(null);
        });
        signed("/live/linkmic/getlist", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            return room == null ? Backend.fail(0, "直播间不存在") : Backend.ok(linkMicList(room));
        });
        signed("/live/linkmic/mng", (request, me) -> {
            JsonObject room = room(uid(me));
            if (room == null) {
                return Backend.fail(0, "您还不是主播");
            }
            JsonArray list = new JsonArray();
            for (JsonElement uid : array(linkMic(room), "links")) {
                JsonObject user = backend.findUser("uid", uid.getAsString());
                if (user != null) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("uid", user.get("uid").getAsInt());
                    for (String field : new String[]{"nickname", "appface"}) {
                        bean.addProperty(field, str(user, field));
                    }
                    for (String field : new String[]{"sex", "age", "wealthLevel", "charmLevel"}) {
                        bean.addProperty(field, num(user, field));
                    }
                    list.add(bean);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("max", cfg().getAsJsonObject("linkmic").get("max").getAsInt());
            data.addProperty("used", list.size());
            return Backend.ok(data);
        });

        // PK between two anchors: invite, accept or refuse, the clock's phases, ending early.
        signed("/live/pk/getPkRecord", (request, me) -> {
            JsonObject record = object(ownRoom(me), "pk_record");
            return Backend.ok("最新战绩：" + num(record, "win") + "胜" + num(record, "lose") + "负" + num(record, "draw") + "平");
        });
        signed("/live/pk/pklist", this::pkList);
        signed("/live/pk/invite", (request, me) -> {
            JsonObject mine = ownRoom(me);
            JsonObject other = liveRoom(request.param("tuid"));
            if (mine == null || num(mine, "islive") != 1) {
                return Backend.fail(0, "您还没有开播");
            }
            if (other == null || other == mine) {
                return Backend.fail(0, "对方不在直播");
            }
            if (pk(mine) != null || pk(other) != null) {
                return Backend.fail(0, "对方正在PK中");
            }
            if (!invitable(other)) {
                return Backend.fail(0, "对方设置了PK防打扰");
            }
            if (invite(uid(me), str(other, "roomid")) != null) {
                return Backend.fail(0, "已邀请，请等待对方同意");
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("from", uid(me));
            invite.addProperty("to", str(other, "roomid"));
            invite.addProperty("time", System.currentTimeMillis());
            backend.list("pk_invites").add(invite);
            JsonObject tip = new JsonObject();
            tip.addProperty("msg", str(me, "nickname") + "邀请你PK");
            tip.addProperty("countdown", pkCfg("invite_countdown"));
            tip(str(other, "roomid"), 32, tip);
            JsonObject data = new JsonObject();
            data.addProperty("tuid", str(other, "roomid"));
            return Backend.ok(data);
        });
        signed("/live/pk/accept", (request, me) -> {
            JsonObject invite = null;
            for (JsonElement e : backend.list("pk_invites")) {
                if (str(e.getAsJsonObject(), "to").equals(uid(me)) && pending(e.getAsJsonObject())) {
                    invite = e.getAsJsonObject();
                }
            }
            JsonObject mine = liveRoom(uid(me));
            JsonObject other = invite == null ? null : liveRoom(str(invite, "from"));
            if (invite == null || mine == null || other == null) {
                return Backend.fail(0, "邀请已过期");
            }
            backend.list("pk_invites").remove(invite);
            JsonObject pk = new JsonObject();
            pk.addProperty("a", str(other, "roomid"));
            pk.addProperty("b", uid(me));
            pk.addProperty("start", System.currentTimeMillis());
            pk.add("scores", new JsonObject());
            mine.add("pk", pk);
            other.add("pk", pk);
            signal(str(other, "roomid"), 34, pkStart(other, mine));
            signal(uid(me), 34, pkStart(mine, other));
            return Backend.ok(pkStart(mine, other));
        });
        signed("/live/pk/refuse", (request, me) -> {
            for (JsonElement e : backend.list("pk_invites")) {
                JsonObject invite = e.getAsJsonObject();
                if (str(invite, "to").equals(uid(me))) {
                    backend.list("pk_invites").remove(invite);
                    JsonObject tip = new JsonObject();
                    tip.addProperty("msg", str(me, "nickname") + "拒绝了你的PK邀请");
                    tip(str(invite, "from"), 33, tip);
                    return Backend.ok(null);
                }
            }
            return Backend.fail(0, "邀请已过期");
        });
        signed("/live/pk/asyn", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            JsonObject pk = room == null ? null : pk(room);
            return pk == null ? Backend.fail(0, "PK已结束") : Backend.ok(pkInfo(room, pk));
        });
        signed("/live/pk/off", (request, me) -> {
            JsonObject room = ownRoom(me);
            JsonObject pk = room == null ? null : pk(room);
            if (pk == null) {
                return Backend.fail(0, "PK已结束");
            }
            JsonObject other = room(opponent(pk, room));
            room.remove("pk");
            if (other != null) {
                other.remove("pk");
                // The side that stayed wins; its room sees the result for a moment, then the PK ends.
                record(other, room, false);
                JsonObject result = new JsonObject();
                result.addProperty("winner", str(other, "roomid"));
                result.addProperty("punish_time", 1);
                result.addProperty("content", "对方主播已结束PK");
                signal(str(other, "roomid"), 38, result);
            }
            return Backend.ok(null);
        });

        // Red bags: an anchor's fans send them, the room grabs them after a countdown.
        signed("/live/redbag/cfg", (request, me) -> {
            JsonObject redBag = cfg().getAsJsonObject("redbag");
            JsonObject data = new JsonObject();
            data.add("tips", redBag.get("tips"));
            data.add("price", redBag.get("price"));
            data.add("task", redBag.get("task"));
            return Backend.ok(data);
        });
        signed("/live/redbag/send", this::sendRedBag);
        signed("/live/redbag/get", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : array(room, "redbags")) {
                JsonObject bag = e.getAsJsonObject();
                if (num(bag, "left_count") > 0) {
                    JsonObject sender = backend.findUser("uid", str(bag, "uid"));
                    JsonObject item = new JsonObject();
                    item.add("id", bag.get("id"));
                    item.addProperty("nickname", str(sender, "nickname"));
                    item.addProperty("appface", str(sender, "appface"));
                    item.add("title", bag.get("title"));
                    item.add("taskid", bag.get("taskid"));
                    item.add("tasktitle", bag.get("tasktitle"));
                    item.addProperty("countdown", secondsTo(bag.get("start").getAsLong()));
                    item.addProperty("snatched", array(bag, "snatched").contains(new JsonPrimitive(uid(me))) ? 1 : 0);
                    list.add(item);
                }
            }
            return Backend.ok(list);
        });
        signed("/live/redbag/snatch", this::snatchRedBag);
        signed("/live/share/shareNotify", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            if (room != null && !array(room, "shares").contains(new JsonPrimitive(uid(me)))) {
                array(room, "shares").add(new JsonPrimitive(uid(me)));
            }
            return Backend.ok(null);
        });

        // The treasure box: each viewer's box opens after some time in a room, a few times a day.
        signed("/live/box/get", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonObject box = object(object(room, "boxes"), uid(me));
            JsonObject data = new JsonObject();
            if (num(box, "claimed") < boxCfg("rounds")) {
                if (!box.has("due")) {
                    box.addProperty("due", System.currentTimeMillis() + boxCfg("seconds") * 1000L);
                }
                data.addProperty("round", Math.max(1, secondsTo(box.get("due").getAsLong())));
            }
            data.addProperty("left", boxCfg("rounds") - num(box, "claimed"));
            return Backend.ok(data);
        });
        signed("/live/box/award", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            JsonObject box = room == null ? null : object(object(room, "boxes"), uid(me));
            if (box == null || !box.has("due")) {
                return Backend.fail(0, "没有可领取的宝箱");
            }
            if (box.get("due").getAsLong() > System.currentTimeMillis()) {
                return Backend.fail(0, "还没到领取时间");
            }
            box.remove("due");
            box.addProperty("claimed", num(box, "claimed") + 1);
            me.addProperty("coin", num(me, "coin") + boxCfg("coin"));
            JsonObject data = new JsonObject();
            data.addProperty("img", "");
            data.addProperty("msg", "恭喜获得" + boxCfg("coin") + "能量");
            data.addProperty("tips", "每天可领取" + boxCfg("rounds") + "次");
            data.addProperty("left", boxCfg("rounds") - num(box, "claimed"));
            data.addProperty("round", num(box, "claimed"));
            return Backend.ok(data);
        });

        // The lucky wheel: turns paid in coin, prizes into the bag, the room's bao.
        signed("/live/wheelsurf/get", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            return room == null ? Backend.fail(0, "直播间不存在") : Backend.ok(wheel(room, me, wheelCfg().getAsJsonArray("gifts")));
        });
        signed("/live/wheelsurf/draw", this::drawWheel);

        // Noble seats: the nobles among the room's viewers.
        signed("/live/room/royal_seat", (request, me) -> {
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "直播间不存在");
            }
            JsonArray list = new JsonArray();
            JsonObject royals = cfg().getAsJsonObject("royals");
            for (JsonElement uid : array(room, "viewers")) {
                JsonObject user = backend.findUser("uid", uid.getAsString());
                if (user != null && royals.has(uid.getAsString())) {
                    JsonObject seat = new JsonObject();
                    seat.addProperty("uid", uid.getAsString());
                    seat.addProperty("nickname", str(user, "nickname"));
                    seat.addProperty("appface", str(user, "appface"));
                    seat.add("royal", royals.get(uid.getAsString()));
                    list.add(seat);
                }
            }
            JsonObject royal = new JsonObject();
            royal.addProperty("title1", royals.has(uid(me)) ? "您已在贵族席位" : "开通贵族");
            royal.addProperty("title2", "进房即可上座");
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("royal", royal);
            data.addProperty("appface", str(me, "appface"));
            return Backend.ok(data);
        });
    }

    private Object catalogue(String key) {
        JsonObject data = new JsonObject();
        data.add("real_gift", cfg().get(key));
        return Backend.ok(data);
    }

    private Object sendGift(Backend.Request request, JsonObject me) {
        JsonObject room = liveRoom(request.param("roomid"));
        String tuid = request.param("tuid");
        JsonObject target = liveRoom(tuid);
        JsonObject gift = gift(request.param("giftId"));
        int count = request.param("giftNum") == null ? 0 : Integer.parseInt(request.param("giftNum"));
        if (room == null || target == null) {
            return Backend.fail(0, "直播已结束");
        }
        if (target != room && (pk(room) == null || !opponent(pk(room), room).equals(tuid))) {
            return Backend.fail(0, "只能送给正在PK的主播");
        }
        if (gift == null || count < 1) {
            return Backend.fail(0, "礼物不存在");
        }
        int value = num(gift, "coin") * count;
        JsonObject data = new JsonObject();
        if (request.param("from") != null) {
            JsonObject item = null;
            for (JsonElement e : array(me, "bag")) {
                if (str(e.getAsJsonObject(), "id").equals(request.param("giftId"))) {
                    item = e.getAsJsonObject();
                }
            }
            if (item == null || num(item, "num") < count) {
                return Backend.fail(0, "背包里的礼物不够了");
            }
            item.addProperty("num", num(item, "num") - count);
            data.addProperty("id", num(item, "id"));
            data.addProperty("_num", num(item, "num"));
        } else if (num(gift, "effect") == 1) {
            if (num(me, "gold") < value) {
                return Backend.fail(-55, "积分不足");
            }
            me.addProperty("gold", num(me, "gold") - value);
        } else {
            if (num(me, "coin") < value) {
                return Backend.fail(-5, "能量不足，请先充值");
            }
            me.addProperty("coin", num(me, "coin") - value);
        }
        JsonObject anchor = backend.findUser("uid", tuid);
        anchor.addProperty("bean", num(anchor, "bean") + value / 2);
        target.addProperty("beans", num(target, "beans") + value);
        JsonObject contrib = object(target, "contrib");
        contrib.addProperty(uid(me), num(contrib, uid(me)) + value);
        JsonObject log = new JsonObject();
        log.addProperty("from", me.get("uid").getAsInt());
        log.addProperty("to", anchor.get("uid").getAsInt());
        log.addProperty("value", value);
        log.addProperty("time", System.currentTimeMillis() / 1000);
        backend.list("gift_log").add(log);

        // Every few luck gifts a sender gives in a room win a multiple of their value.
        int multiple = 0;
        if (cfg().getAsJsonArray("luck_gifts").contains(gift)) {
            JsonObject luck = object(room, "luck");
            luck.addProperty(uid(me), num(luck, uid(me)) + 1);
            if (num(luck, uid(me)) % cfg().getAsJsonObject("luck").get("every").getAsInt() == 0) {
                multiple = cfg().getAsJsonObject("luck").get("multiple").getAsInt();
                me.addProperty("coin", num(me, "coin") + value * multiple);
            }
        }
        JsonObject pk = pk(target);
        if (pk != null) {
            JsonObject scores = pk.getAsJsonObject("scores");
            scores.addProperty(tuid, num(scores, tuid) + value);
        }

        Map<String, Object> ext = new HashMap<>();
        ext.put("type", 2);
        ext.put("uid", uid(me));
        ext.put("nickname", str(me, "nickname"));
        ext.put("appface", str(me, "appface"));
        ext.put("sex", num(me, "sex"));
        ext.put("level", num(me, "wealthLevel"));
        ext.put("score", num(contrib, uid(me)));
        ext.put("giftId", num(gift, "giftid"));
        ext.put("giftName", str(gift, "name"));
        ext.put("giftNum", count);
        ext.put("repeatNum", 1);
        ext.put("show", 1);
        ext.put("supergift", num(gift, "supergift"));
        ext.put("effect", num(gift, "effect"));
        ext.put("multiple", multiple);
        ext.put("winCoin", value * multiple);
        ext.put("historyBeanNum", num(target, "beans"));
        if (pk != null) {
            ext.put("room_score", num(pk.getAsJsonObject("scores"), tuid));
            ext.put("room2_score", num(pk.getAsJsonObject("scores"), opponent(pk, target)));
        }
        NimCloud.deliverToRoom(str(target, "roomid"), uid(me), MsgTypeEnum.custom, "", ext);

        // The anchor's places on the charm rank pages (as /rank/getrank counts them) run in the room's rank marquee.
        List<String> places = new ArrayList<>();
        String[][] pages = {{"hour", "小时榜"}, {"day", "日榜"}, {"rookie", "新人榜"}, {"week", "周榜"}, {"month", "月榜"}};
        for (String[] page : pages) {
            int place = MyRoutes.rank(backend, anchor, "rcost", page[0], false).get("my_rank").getAsInt();
            if (place > 0) {
                places.add(page[1] + " 第" + place + "名");
            }
        }
        Map<String, Object> rankLines = new HashMap<>();
        rankLines.put("type", 17);
        rankLines.put("data", places);
        NimCloud.deliverToRoom(str(target, "roomid"), "911", MsgTypeEnum.text, "", rankLines);

        // The gift marquee runs in every live room (the sender's own app shows it from the answer); a tap there
        // enters the receiving room.
        JsonArray richText = new JsonArray();
        richText.add(rich(str(me, "nickname"), "#ffd54f"));
        richText.add(rich("送给" + str(anchor, "nickname") + " " + str(gift, "name") + " ×" + count, "#ffffff"));
        data.add("richText", richText);
        JsonArray pieces = richText.deepCopy();
        JsonObject giftPiece = new JsonObject();
        giftPiece.addProperty("type", "giftid");
        giftPiece.addProperty("content", str(gift, "giftid"));
        pieces.add(giftPiece);
        Map<String, Object> marquee = new HashMap<>();
        marquee.put("type", 23);
        marquee.put("ctype", 1);
        marquee.put("roomid", str(target, "roomid"));
        marquee.put("giftId", num(gift, "giftid"));
        marquee.put("richText", Backend.gson.fromJson(pieces, List.class));
        for (JsonElement e : backend.list("rooms")) {
            if (num(e.getAsJsonObject(), "islive") == 1) {
                NimCloud.deliverToRoom(str(e.getAsJsonObject(), "roomid"), uid(me), MsgTypeEnum.text, "", marquee);
            }
        }

        for (Map.Entry<String, Object> entry : ext.entrySet()) {
            data.add(entry.getKey(), Backend.gson.toJsonTree(entry.getValue()));
        }
        if (pk != null && target != room) {
            // The sender's own room sees the scores from its side.
            data.addProperty("room_score", num(pk.getAsJsonObject("scores"), str(room, "roomid")));
            data.addProperty("room2_score", num(pk.getAsJsonObject("scores"), tuid));
        }
        data.addProperty("coin", num(me, "coin"));
        data.addProperty("gold", num(me, "gold"));
        return Backend.ok(data);
    }

    private JsonObject linkMicCheck(JsonObject room, JsonObject me) {
        JsonObject linkMic = linkMic(room);
        JsonPrimitive uid = new JsonPrimitive(uid(me));
        JsonObject anchor = backend.findUser("uid", str(room, "roomid"));
        if (array(linkMic, "links").contains(uid)) {
            return Backend.fail(6, "当前正在连麦中");
        }
        if (array(linkMic, "applies").contains(uid)) {
            return Backend.fail(4, "已申请，请等待主播同意");
        }
        if (anchor != null && num(object(anchor, "pushsetting"), "20") == 1) {
            return Backend.fail(0, "主播暂未开启连麦");
        }
        return levelCheck(room, me);
    }

    /** Link-mic needs a close friendship of some sweet level with the anchor (the chat part's "friends"). */
    private JsonObject levelCheck(JsonObject room, JsonObject me) {
        int need = cfg().getAsJsonObject("linkmic").get("need_level").getAsInt();
        int level = 0;
        for (JsonElement e : backend.state.getAsJsonObject("chat").getAsJsonArray("friends")) {
            JsonArray pair = e.getAsJsonArray();
            JsonArray uids = new JsonArray();
            uids.add(pair.get(0).getAsString());
            uids.add(pair.get(1).getAsString());
            if (uids.contains(new JsonPrimitive(uid(me))) && uids.contains(new JsonPrimitive(str(room, "roomid")))) {
                level = pair.get(2).getAsInt();
            }
        }
        if (level < need) {
            JsonObject data = new JsonObject();
            data.addProperty("need_level", need);
            return Backend.reply(12, "和主播成为" + need + "级密友才能连麦", data);
        }
        return Backend.ok(null);
    }

    private JsonObject linkMicList(JsonObject room) {
        JsonArray list = new JsonArray();
        for (JsonElement uid : array(linkMic(room), "links")) {
            JsonObject user = backend.findUser("uid", uid.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid.getAsString());
            item.addProperty("appface", str(user, "appface"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private Object pkList(Backend.Request request, JsonObject me) {
        JsonArray all = new JsonArray();
        JsonArray recent = new JsonArray();
        JsonArray history = array(object(ownRoom(me), "pk_record"), "with");
        for (JsonElement e : backend.list("rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonObject anchor = backend.findUser("uid", str(room, "roomid"));
            if (num(room, "islive") != 1 || anchor == null || str(room, "roomid").equals(uid(me))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", str(room, "roomid"));
            item.addProperty("img", str(anchor, "appface"));
            item.addProperty("nickname", str(anchor, "nickname"));
            item.addProperty("charmLevel", num(anchor, "charmLevel"));
            JsonObject record = object(room, "pk_record");
            item.addProperty("record", num(record, "win") + "胜" + num(record, "lose") + "负");
            JsonObject invite = invite(uid(me), str(room, "roomid"));
            if (pk(room) != null) {
                item.addProperty("state", 3);
            } else if (invite != null) {
                item.addProperty("state", 2);
                item.addProperty("second", pkCfg("invite_countdown") - (int) ((System.currentTimeMillis() - invite.get("time").getAsLong()) / 1000));
            } else {
                item.addProperty("state", num(room, "live_type") == 2 || !invitable(room) ? 4 : 1);
            }
            all.add(item);
            if (history.contains(room.get("roomid"))) {
                recent.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("all", all);
        data.add("recent", recent);
        data.add("notice", new JsonArray());
        return Backend.ok(data);
    }

    private JsonObject pkStart(JsonObject own, JsonObject other) {
        JsonObject data = new JsonObject();
        data.addProperty("roomtoken", "pk-" + str(own.getAsJsonObject("pk"), "a") + "-" + str(own.getAsJsonObject("pk"), "b"));
        data.addProperty("pk_time", pkCfg("pk_time"));
        data.addProperty("ready_time", pkCfg("ready_time"));
        data.add("fuser", pkUser(own));
        data.add("tuser", pkUser(other));
        data.addProperty("content", "PK开始，送礼为主播加油吧");
        return data;
    }

    private JsonObject pkUser(JsonObject room) {
        JsonObject anchor = backend.findUser("uid", str(room, "roomid"));
        JsonObject user = new JsonObject();
        user.addProperty("uid", str(room, "roomid"));
        user.addProperty("nick", str(anchor, "nickname"));
        user.addProperty("appface", str(anchor, "appface"));
        user.addProperty("chatRoomId", str(room, "roomid"));
        return user;
    }

    /** The PK as the room sees it by the clock: fighting (1), then its result (4). */
    private JsonObject pkInfo(JsonObject room, JsonObject pk) {
        String other = opponent(pk, room);
        JsonObject scores = pk.getAsJsonObject("scores");
        int elapsed = (int) ((System.currentTimeMillis() - pk.get("start").getAsLong()) / 1000);
        JsonObject anchor = backend.findUser("uid", other);
        JsonObject info = new JsonObject();
        info.addProperty("uid", other);
        info.addProperty("chatRoomId", other);
        info.addProperty("nickname", str(anchor, "nickname"));
        info.addProperty("appface", str(anchor, "appface"));
        info.addProperty("pk_time", pkCfg("pk_time"));
        info.addProperty("room_score", num(scores, str(room, "roomid")));
        info.addProperty("room2_score", num(scores, other));
        if (elapsed < pkCfg("pk_time")) {
            info.addProperty("left_time_status", 1);
            info.addProperty("left_time", pkCfg("pk_time") - elapsed);
        } else {
            int mine = num(scores, str(room, "roomid"));
            int theirs = num(scores, other);
            info.addProperty("left_time_status", 4);
            info.addProperty("left_time", Math.max(0, pkCfg("pk_time") + pkCfg("punish_time") - elapsed));
            info.addProperty("winner", mine == theirs ? "" : mine > theirs ? str(room, "roomid") : other);
        }
        return info;
    }

    private void record(JsonObject winner, JsonObject loser, boolean draw) {
        JsonObject w = object(winner, "pk_record");
        JsonObject l = object(loser, "pk_record");
        w.addProperty(draw ? "draw" : "win", num(w, draw ? "draw" : "win") + 1);
        l.addProperty(draw ? "draw" : "lose", num(l, draw ? "draw" : "lose") + 1);
        array(w, "with").add(loser.get("roomid"));
        array(l, "with").add(winner.get("roomid"));
    }

    private Object sendRedBag(Backend.Request request, JsonObject me) {
        JsonObject room = liveRoom(request.param("roomid"));
        JsonObject redBag = cfg().getAsJsonObject("redbag");
        JsonObject price = find(redBag.getAsJsonArray("price"), "priceid", request.param("priceid"));
        JsonObject task = find(redBag.getAsJsonArray("task"), "taskid", request.param("taskid"));
        if (room == null) {
            return Backend.fail(0, "直播已结束");
        }
        if (price == null || task == null) {
            return Backend.fail(0, "请选择红包金额和任务");
        }
        if (num(me, "coin") < num(price, "coin")) {
            return Backend.fail(-5, "能量不足，请先充值");
        }
        me.addProperty("coin", num(me, "coin") - num(price, "coin"));
        JsonArray bags = array(room, "redbags");
        JsonObject bag = new JsonObject();
        bag.addProperty("id", bags.size() + 1);
        bag.addProperty("uid", uid(me));
        bag.add("title", price.get("title"));
        bag.addProperty("taskid", num(task, "taskid"));
        bag.add("tasktitle", task.get("title"));
        bag.addProperty("left_coin", num(price, "coin"));
        bag.addProperty("left_count", num(price, "count"));
        bag.addProperty("start", System.currentTimeMillis() + redBag.get("countdown").getAsInt() * 1000L);
        bags.add(bag);

        int open = 0;
        for (JsonElement e : bags) {
            open += num(e.getAsJsonObject(), "left_count") > 0 ? 1 : 0;
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", open);
        info.addProperty("countdown", redBag.get("countdown").getAsInt());
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", str(me, "nickname") + "发了一个红包，" + redBag.get("countdown").getAsInt() + "秒后开抢");
        msg.add("redbaginfo", info);
        signal(str(room, "roomid"), 29, msg);

        JsonArray richText = new JsonArray();
        richText.add(rich(str(me, "nickname"), "#ffd54f"));
        richText.add(rich("在直播间发了" + str(price, "title") + "红包", "#ffffff"));
        JsonObject data = new JsonObject();
        data.add("richText", richText);
        return Backend.ok(data);
    }

    private Object snatchRedBag(Backend.Request request, JsonObject me) {
        JsonObject room = room(request.param("roomid"));
        JsonObject bag = room == null ? null : find(array(room, "redbags"), "id", request.param("id"));
        if (bag == null) {
            return Backend.fail(0, "红包不存在");
        }
        JsonPrimitive uid = new JsonPrimitive(uid(me));
        if (array(bag, "snatched").contains(uid)) {
            return Backend.fail(4, "你已经抢过这个红包了");
        }
        if (num(bag, "left_count") == 0) {
            return Backend.fail(4, "手慢了，红包已被抢完");
        }
        if (bag.get("start").getAsLong() > System.currentTimeMillis()) {
            return Backend.fail(0, "还没到开抢时间");
        }
        if (num(bag, "taskid") == 2 && !array(room, "shares").contains(uid)) {
            return Backend.fail(0, "分享直播间后才能抢这个红包");
        }
        if (num(bag, "taskid") == 3 && !array(me, "follows").contains(room.get("roomid"))) {
            return Backend.fail(0, "关注主播后才能抢这个红包");
        }
        int amount = num(bag, "left_count") == 1 ? num(bag, "left_coin") : num(bag, "left_coin") / num(bag, "left_count");
        bag.addProperty("left_coin", num(bag, "left_coin") - amount);
        bag.addProperty("left_count", num(bag, "left_count") - 1);
        array(bag, "snatched").add(uid);
        me.addProperty("coin", num(me, "coin") + amount);
        JsonObject sender = backend.findUser("uid", str(bag, "uid"));
        JsonObject data = new JsonObject();
        data.addProperty("coin", amount);
        data.addProperty("msg", "抢到了" + str(sender, "nickname") + "的红包，获得" + amount + "能量");
        data.addProperty("nickname", str(me, "nickname"));
        data.addProperty("appface", str(me, "appface"));
        data.addProperty("sex", num(me, "sex"));
        data.addProperty("level", num(me, "wealthLevel"));
        return Backend.ok(data);
    }

    private Object drawWheel(Backend.Request request, JsonObject me) {
        JsonObject room = liveRoom(request.param("roomid"));
        JsonObject wheel = wheelCfg();
        int turns = "10".equals(request.param("num")) ? 10 : 1;
        if (room == null) {
            return Backend.fail(0, "直播已结束");
        }
        int price = wheel.get("price").getAsInt() * turns;
        if (num(me, "coin") < price) {
            return Backend.fail(-5, "能量不足，请先充值");
        }
        me.addProperty("coin", num(me, "coin") - price);
        me.addProperty("wheel_total", num(me, "wheel_total") + turns);

        // Prizes go to the bag, counted by gift; while the room's bao runs every turn wins its gift.
        JsonArray cells = wheel.getAsJsonArray("gifts");
        JsonObject bao = object(room, "wheel_bao");
        boolean baoRunning = num(bao, "until_s") * 1000L > System.currentTimeMillis();
        Map<Integer, JsonObject> won = new java.util.LinkedHashMap<>();
        for (int i = 0; i < turns; i++) {
            JsonObject cell = baoRunning ? find(cells, "giftid", str(bao, "giftid"))
                    : cells.get(random.nextInt(cells.size())).getAsJsonObject();
            JsonObject prize = won.computeIfAbsent(num(cell, "giftid"), id -> {
                JsonObject p = cell.deepCopy();
                p.addProperty("count", 0);
                return p;
            });
            prize.addProperty("count", num(prize, "count") + 1);
        }
        JsonArray list = new JsonArray();
        for (JsonObject prize : won.values()) {
            list.add(prize);
            addToBag(me, prize);
        }

        // The room's bao fills with every turn; full, it runs for a while on one of the wheel's gifts.
        bao.addProperty("val", num(bao, "val") + turns);
        if (!baoRunning && num(bao, "val") >= wheel.get("full_bao_val").getAsInt()) {
            JsonObject gift = cells.get(random.nextInt(cells.size())).getAsJsonObject();
            bao.addProperty("val", 0);
            bao.addProperty("giftid", num(gift, "giftid"));
            bao.addProperty("until_s", System.currentTimeMillis() / 1000 + wheel.get("bao_seconds").getAsInt());
            JsonObject signal = new JsonObject();
            signal.addProperty("giftid", num(gift, "giftid"));
            signal.addProperty("countdown", wheel.get("bao_seconds").getAsInt());
            signal.addProperty("msg", "幸运转盘爆了！" + wheel.get("bao_seconds").getAsInt() + "秒内必中" + str(gift, "name"));
            signal(str(room, "roomid"), 31, signal);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("msg", str(me, "nickname") + "在幸运转盘中获得了" + str(list.get(0).getAsJsonObject(), "name"));
        signal(str(room, "roomid"), 16, notice);
        return Backend.ok(wheel(room, me, list));
    }

    private JsonObject wheel(JsonObject room, JsonObject me, JsonArray list) {
        JsonObject wheel = wheelCfg();
        JsonObject data = new JsonObject();
        data.addProperty("bao_val", num(object(room, "wheel_bao"), "val"));
        data.add("full_bao_val", wheel.get("full_bao_val"));
        data.add("price", wheel.get("price"));
        data.add("tips", wheel.get("tips"));
        data.addProperty("coin", num(me, "coin"));
        data.addProperty("total", num(me, "wheel_total"));
        data.add("list", list);
        return data;
    }

    /** Gifts kept in the bag have the gift's id as their own. */
    private void addToBag(JsonObject me, JsonObject prize) {
        JsonObject gift = gift(str(prize, "giftid"));
        JsonObject item = find(array(me, "bag"), "id", str(prize, "giftid"));
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", num(prize, "giftid"));
            item.addProperty("giftid", num(prize, "giftid"));
            item.addProperty("name", str(prize, "name"));
            item.addProperty("pic", str(prize, "pic"));
            item.addProperty("coin", num(gift, "coin"));
            item.addProperty("isim", 0);
            array(me, "bag").add(item);
        }
        item.addProperty("num", num(item, "num") + num(prize, "count"));
    }

    private static JsonObject rich(String content, String color) {
        JsonObject piece = new JsonObject();
        piece.addProperty("type", "text");
        piece.addProperty("content", content);
        piece.addProperty("color", color);
        return piece;
    }

    /** A room signal: a text message whose extension holds the signal's type and its data as JSON. */
    private void signal(String roomId, int type, JsonObject data) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("type", type);
        ext.put("data", data.toString());
        NimCloud.deliverToRoom(roomId, "911", MsgTypeEnum.text, "", ext);
    }

    /** A system tip of session "911" to one user. */
    private static void tip(String to, int type, JsonObject data) {
        JsonObject tip = new JsonObject();
        tip.addProperty("type", type);
        tip.add("data", data);
        NimCloud.deliver("911", to, tip.toString());
    }

    private void signed(String path, Signed route) {
        backend.route(path, request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : route.handle(request, me);
        });
    }

    private JsonObject cfg() {
        return backend.state.getAsJsonObject("overlay");
    }

    private JsonObject wheelCfg() {
        return cfg().getAsJsonObject("wheel");
    }

    private int pkCfg(String key) {
        return cfg().getAsJsonObject("pk").get(key).getAsInt();
    }

    private int boxCfg(String key) {
        return cfg().getAsJsonObject("box").get(key).getAsInt();
    }

    private JsonObject gift(String giftId) {
        JsonObject gift = find(cfg().getAsJsonArray("gifts"), "giftid", giftId);
        return gift != null ? gift : find(cfg().getAsJsonArray("luck_gifts"), "giftid", giftId);
    }

    private JsonObject room(String roomId) {
        return find(backend.list("rooms"), "roomid", roomId);
    }

    private JsonObject liveRoom(String roomId) {
        JsonObject room = room(roomId);
        return room != null && num(room, "islive") == 1 ? room : null;
    }

    private JsonObject ownRoom(JsonObject me) {
        JsonObject room = room(uid(me));
        return room != null ? room : new JsonObject();
    }

    private static JsonObject linkMic(JsonObject room) {
        return object(room, "linkmic");
    }

    /** The room's running PK, or null; a PK is over once its result has been shown. */
    private JsonObject pk(JsonObject room) {
        JsonObject pk = room.has("pk") ? room.getAsJsonObject("pk") : null;
        if (pk != null && System.currentTimeMillis() - pk.get("start").getAsLong() >= (pkCfg("pk_time") + pkCfg("punish_time")) * 1000L) {
            JsonObject a = room(str(pk, "a"));
            JsonObject b = room(str(pk, "b"));
            int sa = num(pk.getAsJsonObject("scores"), str(pk, "a"));
            int sb = num(pk.getAsJsonObject("scores"), str(pk, "b"));
            record(sa >= sb ? a : b, sa >= sb ? b : a, sa == sb);
            a.remove("pk");
            b.remove("pk");
            return null;
        }
        return pk;
    }

    private static String opponent(JsonObject pk, JsonObject room) {
        return str(pk, "a").equals(str(room, "roomid")) ? str(pk, "b") : str(pk, "a");
    }

    private boolean invitable(JsonObject room) {
        JsonObject anchor = backend.findUser("uid", str(room, "roomid"));
        JsonObject settings = object(anchor, "pushsetting");
        return !settings.has("620") || num(settings, "620") != 0;
    }

    private JsonObject invite(String from, String to) {
        for (JsonElement e : backend.list("pk_invites")) {
            JsonObject invite = e.getAsJsonObject();
            if (str(invite, "from").equals(from) && str(invite, "to").equals(to) && pending(invite)) {
                return invite;
            }
        }
        return null;
    }

    private boolean pending(JsonObject invite) {
        return System.currentTimeMillis() - invite.get("time").getAsLong() < pkCfg("invite_countdown") * 1000L;
    }

    private static int secondsTo(long time) {
        return (int) Math.max(0, (time - System.currentTimeMillis() + 999) / 1000);
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    private static JsonObject object(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static JsonArray array(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray()) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
