/*
 * Stand-in for the app backend: the paths of private chat and its lists (the chat's header data and background, the
 * send check and the per-message charge, friends and close friends, follows and fans, strangers'
 * greetings, gifts). Its seed data is the data file's "chat" part: close friends as [uid, uid, sweet level,
 * energy] (a gift's price is energy between the two; "sweet_scores" is the energy each level starts at; the
 * close-friend card, gift 50014, makes two users close friends) and the message price. A man pays
 * "msg_price" coin for each message and its receiver earns "msg_income" bean; a sender without the price is
 * refused (-5). Follows are each user's "follows", and when each was made (ms) its "follow_times" by uid.
 */
package backend;

import static backend.Backend.array;
import static backend.Backend.num;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatRoutes implements Backend.Routes {

    private static final int PAGE = 50;

    private interface UserRoute {
        Object handle(Backend.Request request, JsonObject me) throws Exception;
    }

    private Backend backend;
    /** The strangers each user asked about on a greeting list's first page. */
    private final Map<String, String[]> greetUids = new HashMap<>();

    @Override
    public void register(final Backend backend) {
        this.backend = backend;

        // One chat: the header's balances and the sweet level between the two.
        signed("/social/im/chat_room", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("tuid"));
            if (peer == null) {
                return Backend.fail(0, "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("coin", num(me, "coin"));
            data.addProperty("bean", num(me, "bean"));
            data.addProperty("gold", num(me, "gold"));
            data.addProperty("sweetLevel", sweetLevel(me, peer));
            data.addProperty("privateMsg", 0);
            if (num(me, "need_verify") == 1) {
                data.addProperty("need_verify", "为了你的账号安全，请先完成语音验证");
            }
            JsonObject bgs = me.getAsJsonObject("chatbg");
            if (bgs != null && bgs.has(str(peer, "uid"))) {
                data.add("user_bg", bgs.get(str(peer, "uid")));
            }
            return Backend.ok(data);
        });
        signed("/social/im/event", (request, me) -> Backend.ok(new JsonArray()));
        signed("/v1-1/im/check", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("touid"));
            if (peer == null) {
                return Backend.fail(0, "用户不存在");
            }
            if (num(me, "coin") < price(me)) {
                return Backend.fail(-5, "能量不足，请先充值");
            }
            JsonObject data = new JsonObject();
            data.addProperty("_mycoin", num(me, "coin"));
            return Backend.ok(data);
        });
        signed("/v1-1/im/chat_spend", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("touid"));
            int price = price(me);
            if (peer == null || num(me, "coin") < price) {
                return Backend.reply(-5, "能量不足，请先充值", wallet(me));
            }
            if (price > 0) {
                me.addProperty("coin", num(me, "coin") - price);
                peer.addProperty("bean", num(peer, "bean") + cfg().get("msg_income").getAsInt());
            }
            CircleRoutes.comment(backend, request.param("dynamic_id"), me, request.param("msg"));
            return Backend.ok(wallet(me));
        });

        // Friends: who they are (what the message tab and the filters read), and the close friends' list.
        signed("/social/friend/friendlist/v2", (request, me) -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject friend : friends(me)) {
                list.add(friend.get("uid").getAsString());
            }
            data.add("list", list);
            data.add("nopush", array(me, "nopush"));
            data.add("up", array(me, "up"));
            data.add("remarkname", new JsonArray());
            return Backend.ok(data);
        });
        signed("/v1-1/match/sweet_friend", (request, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject friend : page(friends(me), request)) {
                JsonObject row = card(friend);
                row.addProperty("sweetLevel", sweetLevel(me, friend));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });

        // Follows and fans (following itself is MyRoutes' /live/fans/follow).
        signed("/live/fans/follow_list", (request, me) -> {
            List<JsonObject> followed = new ArrayList<>();
            for (JsonElement uid : array(me, "follows")) {
                JsonObject user = backend.findUser("uid", uid.getAsString());
                if (user != null) {
                    followed.add(user);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject user : page(followed, request)) {
                JsonObject row = card(user);
                row.addProperty("isfans", follows(user, me) ? 1 : 0);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("follow_list", list);
            return Backend.ok(data);
        });
        signed("/live/fans/fans_list", (request, me) -> {
            List<JsonObject> fans = new ArrayList<>();
            for (JsonElement element : backend.list("users")) {
                if (follows(element.getAsJsonObject(), me)) {
                    fans.add(element.getAsJsonObject());
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject user : page(fans, request)) {
                JsonObject row = card(user);
                row.addProperty("follow", follows(me, user) ? 1 : 0);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("fans_list", list);
            return Backend.ok(data);
        });
        signed("/live/fans/cancel_follow", (request, me) -> {
            JsonObject user = backend.findUser("uid", request.param("follow_uid"));
            if (user != null) {
                array(me, "follows").remove(user.get("uid"));
            }
            return Backend.ok(null);
        });

        // Strangers' greetings: the profiles of the strangers who wrote, a page at a time.
        signed("/social/match/replygirls", (request, me) -> {
            if (request.param("uids") != null) {
                greetUids.put(me.get("uid").getAsString(), request.param("uids").split(","));
            }
            List<JsonObject> strangers = new ArrayList<>();
            for (String uid : greetUids.getOrDefault(me.get("uid").getAsString(), new String[0])) {
                JsonObject user = backend.findUser("uid", uid);
                if (user != null) {
                    strangers.add(user);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject user : page(strangers, request)) {
                JsonObject row = card(user);
                row.addProperty("location", str(user, "location"));
                row.addProperty("greeted", array(me, "greeted").contains(user.get("uid")));
                data.add(row);
            }
            return Backend.ok(data);
        });
        signed("/social/im/greetChat", (request, me) -> {
            JsonObject user = backend.findUser("uid", request.param("tuid"));
            if (user == null) {
                return Backend.fail(0, "用户不存在");
            }
            if (!array(me, "greeted").contains(user.get("uid"))) {
                array(me, "greeted").add(user.get("uid"));
            }
            return Backend.ok(null);
        });
        signed("/pushsetting/strange_tips", (request, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("costlevel", num(me, "costlevel"));
            return Backend.ok(data);
        });

        // A chat's settings: no pushes from them, pinned, followed, hidden from my feed, blacklisted.
        signed("/social/im/setting", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("tuid"));
            if (peer == null) {
                return Backend.fail(0, "用户不存在");
            }
            String uid = peer.get("uid").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("isnopush", array(me, "nopush").contains(new JsonPrimitive(uid)) ? 1 : 0);
            data.addProperty("isup", array(me, "up").contains(new JsonPrimitive(uid)) ? 1 : 0);
            data.addProperty("isfollow", follows(me, peer) ? 1 : 0);
            data.addProperty("isfeed", array(me, "feed_black").contains(new JsonPrimitive(uid)) ? 1 : 0);
            data.addProperty("isblack", array(me, "blacklist").contains(peer.get("uid")) ? 1 : 0);
            return Backend.ok(data);
        });
        signed("/user/add_nopush", (request, me) -> toggle(me, "nopush", request.param("touid"), true));
        signed("/user/remove_nopush", (request, me) -> toggle(me, "nopush", request.param("touid"), false));
        signed("/social/friend/up", (request, me) -> toggle(me, "up", request.param("tuid"), "1".equals(request.param("type"))));
        signed("/feed/users/blackrm", (request, me) -> {
            array(me, "feed_black").remove(new JsonPrimitive(String.valueOf(request.param("tuid"))));
            return Backend.ok(null);
        });
        signed("/social/friend/level", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("tuid"));
            if (peer == null) {
                return Backend.fail(0, "用户不存在");
            }
            int level = sweetLevel(me, peer);
            int score = level == 0 ? 0 : pair(me, peer).get(3).getAsInt();
            JsonArray scores = cfg().getAsJsonArray("sweet_scores");
            JsonObject data = new JsonObject();
            data.addProperty("level", level);
            data.addProperty("nextlevel", level + 1);
            data.addProperty("score", score);
            data.addProperty("nextscore", level < scores.size() ? scores.get(level).getAsInt() : score);
            data.add("price", cfg().get("call_price"));
            data.add("bean", cfg().get("call_income"));
            return Backend.ok(data);
        });

        // Message lists: the official notices, new fans, matched contacts, one user's card.
        signed("/message/sys", (request, me) -> {
            List<JsonObject> notices = new ArrayList<>();
            for (JsonElement element : cfg().getAsJsonArray("notices")) {
                notices.add(element.getAsJsonObject());
            }
            notices.sort((a, b) -> Long.compare(b.get("timeline").getAsLong(), a.get("timeline").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject notice : page(notices, request)) {
                list.add(notice);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        signed("/message/follow", (request, me) -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : backend.list("users")) {
                if (follows(element.getAsJsonObject(), me)) {
                    JsonObject row = card(element.getAsJsonObject());
                    row.addProperty("title", "关注了你");
                    JsonObject times = element.getAsJsonObject().getAsJsonObject("follow_times");
                    row.add("timeline", times == null ? null : times.get(me.get("uid").getAsString()));
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        signed("/v1-1/im/contacts", (request, me) -> {
            JsonArray contacts = new JsonArray();
            for (JsonObject friend : page(friends(me), request)) {
                contacts.add(card(friend));
            }
            JsonObject data = new JsonObject();
            data.add("contacts", contacts);
            data.add("stranger", new JsonArray());
            return Backend.ok(data);
        });
        signed("/v1-1/user/card", (request, me) -> {
            JsonObject user = backend.findUser("uid", request.param("touid"));
            if (user == null) {
                return Backend.fail(0, "用户不存在");
            }
            JsonObject data = card(user);
            data.addProperty("location", str(user, "location"));
            // The user's video shows, from the community's "vshows".
            JsonArray shows = new JsonArray();
            for (JsonElement show : array(backend.state.getAsJsonObject("circle"), "vshows")) {
                if (str(show.getAsJsonObject(), "uid").equals(str(user, "uid"))) {
                    shows.add(show);
                }
            }
            data.add("vshow", shows);
            return Backend.ok(data);
        });

        // Gifts in a chat: the catalogue, the backpack, sending (paid from coin, or from the backpack
        // with "from"); a sent gift reaches both sides as a gift message of the IM cloud.
        signed("/social/gift/giftlist", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("im_giftlist", cfg().get("gifts"));
            return Backend.ok(data);
        });
        signed("/u/bag/get", (request, me) -> Backend.ok(array(me, "bag")));
        signed("/social/gift/send", (request, me) -> {
            JsonObject peer = backend.findUser("uid", request.param("touid"));
            JsonObject gift = null;
            for (JsonElement element : cfg().getAsJsonArray("gifts")) {
                if (element.getAsJsonObject().get("giftid").getAsString().equals(request.param("giftId"))) {
                    gift = element.getAsJsonObject();
                }
            }
            int count = Integer.parseInt(request.param("giftNum"));
            if (peer == null || gift == null || count < 1) {
                return Backend.fail(0, "礼物不存在");
            }
            JsonObject data = new JsonObject();
            if (request.param("from") != null) {
                JsonObject item = null;
                for (JsonElement element : array(me, "bag")) {
                    if (element.getAsJsonObject().get("id").getAsString().equals(request.param("giftId"))) {
                        item = element.getAsJsonObject();
                    }
                }
                if (item == null || num(item, "num") < count) {
                    return Backend.fail(0, "背包里的礼物不够了");
                }
                item.addProperty("num", num(item, "num") - count);
                data.addProperty("id", num(item, "id"));
                data.addProperty("_num", num(item, "num"));
                data.addProperty("isim", num(item, "isim"));
            } else {
                int price = gift.get("coin").getAsInt() * count;
                if (num(me, "coin") < price) {
                    return Backend.fail(-5, "能量不足，请先充值");
                }
                me.addProperty("coin", num(me, "coin") - price);
                peer.addProperty("bean", num(peer, "bean") + price / 2);
            }
            JsonArray pair = pair(me, peer);
            if (pair == null && gift.get("giftid").getAsInt() == 50014) {
                pair = new JsonArray();
                pair.add(me.get("uid"));
                pair.add(peer.get("uid"));
                pair.add(1);
                pair.add(0);
                cfg().getAsJsonArray("friends").add(pair);
            }
            if (pair != null) {
                int score = pair.get(3).getAsInt() + gift.get("coin").getAsInt() * count;
                int level = 0;
                for (JsonElement start : cfg().getAsJsonArray("sweet_scores")) {
                    level += score >= start.getAsInt() ? 1 : 0;
                }
                pair.set(2, new JsonPrimitive(level));
                pair.set(3, new JsonPrimitive(score));
            }
            JsonObject attachment = new JsonObject();
            attachment.addProperty("giftID", gift.get("giftid").getAsString());
            attachment.addProperty("giftNum", count);
            attachment.addProperty("giftName", gift.get("name").getAsString());
            attachment.addProperty("pic", str(gift, "giftUrl"));
            attachment.addProperty("bean", gift.get("coin").getAsInt() * count / 2);
            attachment.addProperty("supergift", num(gift, "supergift"));
            JsonObject message = new JsonObject();
            message.addProperty("type", 2);
            message.add("data", attachment);
            NimCloud.deliver(me.get("uid").getAsString(), peer.get("uid").getAsString(), message.toString());
            data.addProperty("giftID", gift.get("giftid").getAsString());
            data.addProperty("_mycoin", num(me, "coin"));
            data.addProperty("sweetLevel", sweetLevel(me, peer));
            return Backend.ok(data);
        });

        // Sending one message to many close friends (women only), and the truth-or-dare answers.
        signed("/social/im/send_multi", (request, me) -> num(me, "sex") == 2
                ? Backend.ok(cfg().get("send_multi_max")) : Backend.fail(0, "仅女生可以群发"));
        signed("/social/im/send_multi_finish", (request, me) -> Backend.ok(null));
        signed("/social/trueordare/agree", (request, me) -> truth(me, "agree_id", request));
        signed("/social/trueordare/answer", (request, me) -> truth(me, "question_id", request));
    }

    /** A truth-or-dare pick is kept once per request or question; a second pick is refused. */
    private Object truth(JsonObject me, String key, Backend.Request request) {
        String id = key + ":" + request.param(key);
        if (array(me, "truth_answers").contains(new JsonPrimitive(id))) {
            return Backend.fail(0, "已经回答过了");
        }
        array(me, "truth_answers").add(id);
        JsonObject data = new JsonObject();
        data.addProperty("_mycoin", num(me, "coin"));
        return Backend.ok(data);
    }

    /** Adds a user's id to one of my lists or takes it out, and answers the list. */
    private Object toggle(JsonObject me, String list, String uid, boolean add) {
        JsonPrimitive id = new JsonPrimitive(String.valueOf(uid));
        array(me, list).remove(id);
        if (add) {
            array(me, list).add(id);
        }
        JsonObject data = new JsonObject();
        data.add("list", array(me, list));
        return Backend.ok(data);
    }

    private JsonObject cfg() {
        return backend.state.getAsJsonObject("chat");
    }

    /** What a message costs this sender: men pay, women write for free. */
    private int price(JsonObject me) {
        return num(me, "sex") == 1 ? cfg().get("msg_price").getAsInt() : 0;
    }

    private int sweetLevel(JsonObject a, JsonObject b) {
        JsonArray pair = pair(a, b);
        return pair == null ? 0 : pair.get(2).getAsInt();
    }

    /** The close friends' [uid, uid, sweet level, energy] of the two, or null. */
    private JsonArray pair(JsonObject a, JsonObject b) {
        for (JsonElement element : cfg().getAsJsonArray("friends")) {
            JsonArray pair = element.getAsJsonArray();
            if ((pair.get(0).equals(a.get("uid")) && pair.get(1).equals(b.get("uid")))
                    || (pair.get(0).equals(b.get("uid")) && pair.get(1).equals(a.get("uid")))) {
                return pair;
            }
        }
        return null;
    }

    private List<JsonObject> friends(JsonObject me) {
        List<JsonObject> friends = new ArrayList<>();
        for (JsonElement element : backend.list("users")) {
            if (element.getAsJsonObject() != me && sweetLevel(me, element.getAsJsonObject()) > 0) {
                friends.add(element.getAsJsonObject());
            }
        }
        return friends;
    }

    private static boolean follows(JsonObject user, JsonObject other) {
        return array(user, "follows").contains(other.get("uid"));
    }

    private static <T> List<T> page(List<T> all, Backend.Request request) {
        int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static JsonObject card(JsonObject user) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"uid", "nickname", "appface", "sex", "age", "intro"}) {
            if (user.has(field)) {
                row.add(field, user.get(field));
            }
        }
        row.addProperty("uid", user.get("uid").getAsString());
        return row;
    }

    private static JsonObject wallet(JsonObject me) {
        JsonObject data = new JsonObject();
        data.addProperty("_mycoin", num(me, "coin"));
        data.addProperty("_mybean", num(me, "bean"));
        data.addProperty("_mygold", num(me, "gold"));
        return data;
    }

    private void signed(String path, UserRoute route) {
        backend.route(path, request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : route.handle(request, me);
        });
    }
}
