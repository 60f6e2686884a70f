/*
 * Stand-in for the app backend: the paths of the my tab, profile pages, profile editing, medals,
 * greetings (kept, and a text one delivered through the IM cloud), verification, reports, remarks,
 * live data and rankings (the message settings go through the settings paths). Seed data sits under "my" in backend.json;
 * "my.profiles" adds profile fields to the users at start. Users keep "follows" (uids, shared
 * with the follow paths elsewhere; "follow_times" holds when each was made), "blacklist", "remarks", "answers", "tags", "photos",
 * "wallet_log"; the rooms of the room paths keep "admins" and "banned"; "gift_log" ({from, to,
 * value, time}) drives the rankings.
 */
package backend;

import static backend.Backend.num;
import static backend.Backend.str;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MyRoutes implements Backend.Routes {

    private static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] STAR_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        long now = System.currentTimeMillis() / 1000;
        JsonObject profiles = my().getAsJsonObject("profiles");
        for (JsonElement e : backend.list("users")) {
            JsonObject user = e.getAsJsonObject();
            JsonObject seed = profiles.getAsJsonObject(user.get("uid").getAsString());
            if (seed != null) {
                for (Map.Entry<String, JsonElement> field : seed.entrySet()) {
                    if (!user.has(field.getKey())) {
                        user.add(field.getKey(), field.getValue().deepCopy());
                    }
                }
            }
            for (JsonElement entry : array(user, "wallet_log")) {
                toTime(entry.getAsJsonObject(), now);
            }
        }
        for (JsonElement gift : backend.list("gift_log")) {
            toTime(gift.getAsJsonObject(), now);
        }

        // Profiles: one's own, anyone's (with the viewer's relation to them), follow.
        backend.route("/account/userinfo", request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : Backend.ok(profile(me, me));
        });
        backend.route("/v1-1/user/space", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("touid"));
            return target == null ? Backend.fail(0, "用户不存在") : Backend.ok(profile(target, me));
        });
        backend.route("/live/fans/follow", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("follow_uid"));
            if (target == null || target == me) {
                return Backend.fail(0, "不能关注该用户");
            }
            addOnce(array(me, "follows"), target.get("uid").getAsInt());
            object(me, "follow_times").addProperty(target.get("uid").getAsString(), System.currentTimeMillis());
            return Backend.reply(1, "关注成功", profile(target, me));
        });

        // A user's video shows (the community's "vshows"): past the first two, locked to all but friends.
        backend.route("/feed/vshow/getuserlists", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("tuid"));
            if (target == null) {
                return Backend.fail(0, "用户不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array(object(backend.state, "circle"), "vshows")) {
                if (e.getAsJsonObject().get("uid").getAsString().equals(target.get("uid").getAsString())) {
                    rows.add(e.getAsJsonObject());
                }
            }
            boolean open = target == me || num(profile(target, me), "isfriend") == 1;
            JsonObject data = new JsonObject();
            data.add("list", page(rows, request));
            data.addProperty("more_flg", open ? 0 : 1);
            data.addProperty("pnum", 2);
            return Backend.ok(data);
        });

        // Basic data, introduction, answers, tags, photos.
        backend.route("/account/update_nickname", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            String nickname = text(request.param("nickname")).trim();
            if (nickname.isEmpty() || nickname.length() > 16) {
                return Backend.fail(0, "昵称需为1-16个字");
            }
            if (num(me, "nickname_only") == 1) {
                return Backend.fail(0, "已设置专属昵称，不能修改");
            }
            JsonObject owner = backend.findUser("nickname", nickname);
            if (owner != null && owner != me) {
                return Backend.fail(0, "该昵称已被使用");
            }
            me.addProperty("nickname", nickname);
            NimCloud.putUser(me.get("uid").getAsString(), nickname, str(me, "appface"));
            return Backend.ok(null);
        });
        backend.route("/account/update_birthday", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(text(request.param("birthday")), DateTimeFormatter.ofPattern("y-M-d"));
            } catch (DateTimeParseException e) {
                return Backend.fail(0, "生日格式不正确");
            }
            int age = LocalDate.now().getYear() - birthday.getYear() - (LocalDate.now().getDayOfYear() < birthday.getDayOfYear() ? 1 : 0);
            if (age < 18 || age > 100) {
                return Backend.fail(0, "年龄需在18-100岁之间");
            }
            me.addProperty("birthday", birthday.toString());
            me.addProperty("age", age);
            me.addProperty("starname", star(birthday));
            return Backend.ok(null);
        });
        backend.route("/account/update_intro", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            String intro = text(request.param("intro"));
            Object refused = checkText(me, intro);
            if (refused != null) {
                return refused;
            }
            me.addProperty("intro", intro);
            return Backend.ok(verifyState(me));
        });
        backend.route("/account/get_all_answer", request -> request.user() == null ? Backend.notSignedIn()
                : Backend.ok(my().get("questions")));
        backend.route("/account/update_answer", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject question = byId(my().getAsJsonArray("questions"), "id", request.param("id"));
            String answer = text(request.param("answer")).trim();
            if (question == null || answer.isEmpty()) {
                return Backend.fail(0, question == null ? "问题不存在" : "请填写回答");
            }
            Object refused = checkText(me, answer);
            if (refused != null) {
                return refused;
            }
            JsonArray answers = array(me, "answers");
            JsonObject entry = byId(answers, "query_id", request.param("id"));
            if (entry == null) {
                entry = new JsonObject();
                entry.add("query_id", question.get("id"));
                entry.add("query", question.get("query"));
                answers.add(entry);
            }
            entry.addProperty("answer", answer);
            return Backend.ok(verifyState(me));
        });
        backend.route("/account/delete_answer", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject entry = byId(array(me, "answers"), "query_id", request.param("id"));
            if (entry == null) {
                return Backend.fail(0, "回答不存在");
            }
            array(me, "answers").remove(entry);
            return Backend.ok(null);
        });
        backend.route("/account/get_all_tag", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            JsonObject group = byId(my().getAsJsonArray("tag_groups"), "id", request.param("class_id"));
            return group == null ? Backend.fail(0, "标签分类不存在") : Backend.ok(group.get("tags"));
        });
        // tag: the chosen ids joined by commas, or "," for none.
        backend.route("/account/update_tag", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject group = byId(my().getAsJsonArray("tag_groups"), "id", request.param("class_id"));
            if (group == null) {
                return Backend.fail(0, "标签分类不存在");
            }
            JsonArray chosen = new JsonArray();
            for (String id : text(request.param("tag")).split(",")) {
                if (!id.isEmpty()) {
                    if (byId(group.getAsJsonArray("tags"), "id", id) == null) {
                        return Backend.fail(0, "标签不存在");
                    }
                    chosen.add(id);
                }
            }
            if (chosen.size() > 10) {
                return Backend.fail(0, "最多添加10个标签");
            }
            object(me, "tags").add(group.get("id").getAsString(), chosen);
            return Backend.ok(null);
        });
        backend.route("/photo/get_photo", request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : Backend.ok(photoData(me));
        });
        // keys: the album's upload keys in order, joined by commas.
        backend.route("/photo/server_photo", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonArray photos = new JsonArray();
            for (String key : text(request.param("keys")).split(",")) {
                if (key.isEmpty()) {
                    continue;
                }
                if (!backend.files.containsKey(key) && byId(array(me, "photos"), "key", key) == null) {
                    return Backend.fail(0, "照片不存在");
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("key", key);
                photo.addProperty("img_url", backend.url() + "/imgs/" + key);
                photos.add(photo);
            }
            if (photos.size() > maxPhotos()) {
                return Backend.fail(0, "最多上传" + maxPhotos() + "张照片");
            }
            me.add("photos", photos);
            return Backend.ok(photoData(me));
        });

        // Voice introduction: kept under review once sent.
        backend.route("/u/voiceintro/get", request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : Backend.ok(me.has("voiceintro") ? me.get("voiceintro") : new JsonObject());
        });
        backend.route("/u/voiceintro/add", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            Backend.Part voice = request.files.get("msg");
            if (voice == null || voice.data.length == 0) {
                return Backend.fail(0, "请先录音");
            }
            String key = "voice/" + me.get("uid").getAsString() + "-" + (backend.files.size() + 1) + ".wav";
            backend.files.put(key, voice.data);
            JsonObject intro = new JsonObject();
            intro.addProperty("url", backend.url() + "/imgs/" + key);
            intro.addProperty("duration", Long.parseLong(text(request.param("duration"), "0")));
            intro.addProperty("state", 1);
            me.add("voiceintro", intro);
            return Backend.ok(intro);
        });

        // Real-name verification: automatic (valid card number) or by ID photos (under review).
        backend.route("/account/verifyInfo_v2", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject realname = me.getAsJsonObject("realname");
            if (realname != null && num(realname, "state") == 1) {
                return Backend.fail(-3, "实名认证正在审核中，请耐心等待");
            }
            return Backend.ok(realname);
        });
        backend.route("/account/realname_zhima_verify", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            Object refused = checkRealname(request);
            if (refused != null) {
                return refused;
            }
            me.add("realname", realname(request, 2));
            return Backend.reply(1, "认证成功", null);
        });
        backend.route("/account/uploadIDcard", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            Backend.Part photo = request.files.get("photo");
            String position = text(request.param("postion"));
            if (photo == null || photo.data.length == 0 || !(position.equals("0") || position.equals("1"))) {
                return Backend.fail(0, "上传失败");
            }
            String key = "idcard/" + me.get("uid").getAsString() + "-" + position + ".jpg";
            backend.files.put(key, photo.data);
            object(me, "idcard").addProperty(position, key);
            return Backend.ok(key);
        });
        backend.route("/account/realname_artificial_verify", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            if (object(me, "idcard").size() < 2) {
                return Backend.fail(0, "请上传身份证正反面照片");
            }
            if (text(request.param("realname")).trim().isEmpty()) {
                return Backend.fail(0, "请填写真实姓名");
            }
            me.add("realname", realname(request, 1));
            return Backend.reply(1, "已提交审核", null);
        });
        // Alipay sign-in is an outside service: its parameters are answered, the stand-in refuses it.
        backend.route("/account/aliLogin", request -> request.user() == null ? Backend.notSignedIn()
                : Backend.ok(my().get("alipay_auth")));
        backend.route("/account/zhimaVerify", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            if (text(request.param("code")).isEmpty()) {
                return Backend.fail(0, "授权失败");
            }
            me.addProperty("zhima", "1");
            return Backend.ok(profile(me, me));
        });

        // Reports, remarks, message settings.
        backend.route("/user/reportCfg", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            JsonObject data = new JsonObject();
            data.add("list", my().get("report_reasons"));
            return Backend.ok(data);
        });
        backend.route("/user/add_report", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("touid"));
            if (target == null || byId(my().getAsJsonArray("report_reasons"), "rid", request.param("rid")) == null
                    && byId(backend.state.getAsJsonObject("calls").getAsJsonArray("report_cfg"), "rid", request.param("rid")) == null) {
                return Backend.fail(0, "举报失败");
            }
            JsonObject report = new JsonObject();
            report.add("uid", me.get("uid"));
            report.add("touid", target.get("uid"));
            report.addProperty("rid", Integer.parseInt(request.param("rid")));
            backend.list("reports").add(report);
            if ("1".equals(request.param("is_black"))) {
                addOnce(array(me, "blacklist"), target.get("uid").getAsInt());
            }
            return Backend.ok(null);
        });
        backend.route("/social/friend/remark", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("tuid"));
            String remark = text(request.param("remarkname")).trim();
            if (target == null || remark.length() > 8) {
                return Backend.fail(0, target == null ? "用户不存在" : "备注名最多8个字");
            }
            object(me, "remarks").addProperty(target.get("uid").getAsString(), remark);
            return Backend.ok(null);
        });
        // Greetings: the recommended ones for one's sex and one's own ("autoreply", kept by the
        // settings paths); one greeting a user.
        backend.route("/social/autoreply/getgreet", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonArray list = new JsonArray();
            for (JsonElement greet : my().getAsJsonArray("greets")) {
                if (num(greet.getAsJsonObject(), "sex") == 0 || num(greet.getAsJsonObject(), "sex") == num(me, "sex")) {
                    list.add(greet);
                }
            }
            list.addAll(array(me, "autoreply"));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("selected", 0);
            return Backend.ok(data);
        });
        backend.route("/social/autoreply/greet", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject target = backend.findUser("uid", request.param("tuid"));
            JsonArray greets = new JsonArray();
            greets.addAll(my().getAsJsonArray("greets"));
            greets.addAll(array(me, "autoreply"));
            JsonObject greet = byId(greets, "id", request.param("greet_id"));
            if (target == null || greet == null) {
                return Backend.fail(0, "打招呼失败");
            }
            if (num(me, "realpersonverify") != 2) {
                return Backend.reply(33, "完成真人认证后才能打招呼哦", verifyState(me));
            }
            if (array(me, "greeted").contains(target.get("uid"))) {
                return Backend.fail(0, "已经和Ta打过招呼了");
            }
            array(me, "greeted").add(target.get("uid"));
            if (num(greet, "type") == 1) {
                NimCloud.deliverText(me.get("uid").getAsString(), target.get("uid").getAsString(), str(greet, "msg"));
            }
            return Backend.reply(1, "打招呼成功", verifyState(me));
        });

        // Wallet: records of one's own coin, bean and gold changes.
        backend.route("/user/wallet_record", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            String type = text(request.param("type"), "all");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array(me, "wallet_log")) {
                JsonObject entry = e.getAsJsonObject();
                int coin = num(entry, "coin");
                boolean pay = "pay".equals(str(entry, "kind"));
                if (type.equals("all") || (type.equals("get") && coin > 0 && !pay) || (type.equals("cost") && coin < 0)
                        || (type.equals("pay") && pay)) {
                    JsonObject row = entry.deepCopy();
                    row.addProperty("timeline", time(entry.get("time").getAsLong()).format(TIME));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            return Backend.ok(page(rows, request));
        });
        // Income by day: the beans and gold received each day, newest first.
        backend.route("/user/totalcash", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            Map<String, JsonObject> days = new HashMap<>();
            for (JsonElement e : array(me, "wallet_log")) {
                JsonObject entry = e.getAsJsonObject();
                int kind = num(entry, "coin_type");
                if (num(entry, "coin") > 0 && (kind == 2 || kind == 3)) {
                    String ymd = time(entry.get("time").getAsLong()).toLocalDate().toString();
                    JsonObject day = days.computeIfAbsent(ymd, k -> {
                        JsonObject d = new JsonObject();
                        d.addProperty("ymd", k);
                        d.addProperty("bean", 0);
                        d.addProperty("gold", 0);
                        return d;
                    });
                    String field = kind == 2 ? "bean" : "gold";
                    day.addProperty(field, num(day, field) + num(entry, "coin"));
                }
            }
            List<JsonObject> rows = new ArrayList<>(days.values());
            rows.sort((a, b) -> str(b, "ymd").compareTo(str(a, "ymd")));
            return Backend.ok(page(rows, request));
        });
        backend.route("/user/mycash", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.addProperty("yuan", num(me, "yuan"));
            income(data, me, "today", today, today);
            income(data, me, "yesterday", today.minusDays(1), today.minusDays(1));
            income(data, me, "month", today.withDayOfMonth(1), today);
            return Backend.ok(data);
        });
        backend.route("/task/light_v2", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonObject data = new JsonObject();
            data.add("icon", array(me, "task_light"));
            return Backend.ok(data);
        });

        // Live room management and data (the room id is the anchor's uid).
        backend.route("/live/admin/get", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "房间不存在");
            }
            JsonObject data = new JsonObject();
            data.add("list", users(array(room, "admins")));
            data.addProperty("used", array(room, "admins").size());
            data.addProperty("max", my().get("room_admin_max").getAsInt());
            return Backend.ok(data);
        });
        backend.route("/live/admin/remove", request -> ownRoomRemove(request, "admins", "target_uid", "已取消管理员"));
        backend.route("/live/chat/getList", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            JsonObject room = room(request.param("roomid"));
            if (room == null) {
                return Backend.fail(0, "房间不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement user : users(array(room, "banned"))) {
                rows.add(user.getAsJsonObject());
            }
            JsonObject data = new JsonObject();
            data.add("list", pageOf(rows, request, 10));
            return Backend.ok(data);
        });
        backend.route("/live/chat/unbanChat", request -> ownRoomRemove(request, "banned", "tuid", "已解除禁言"));
        backend.route("/live/record/get", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : roomList("live_records", request.param("roomid"))) {
                rows.add(e.getAsJsonObject());
            }
            JsonObject data = new JsonObject();
            data.add("list", pageOf(rows, request, 30));
            return Backend.ok(data);
        });
        // The records summed by month, each month with its days.
        backend.route("/live/record/collect", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            Map<String, JsonObject> months = new HashMap<>();
            List<JsonObject> order = new ArrayList<>();
            for (JsonElement e : roomList("live_records", request.param("roomid"))) {
                JsonObject record = e.getAsJsonObject();
                String day = str(record, "livetime").substring(0, 10);
                JsonObject month = months.get(day.substring(0, 7));
                if (month == null) {
                    month = new JsonObject();
                    month.addProperty("period", day.substring(0, 7));
                    month.addProperty("hour", "0");
                    month.addProperty("cash_num", "0");
                    month.add("list", new JsonArray());
                    months.put(day.substring(0, 7), month);
                    order.add(month);
                }
                JsonObject dayRow = new JsonObject();
                dayRow.addProperty("livetime", day);
                dayRow.add("hour", record.get("hour"));
                dayRow.add("cash_num", record.get("cash_num"));
                month.getAsJsonArray("list").add(dayRow);
                month.addProperty("hour", String.valueOf(Double.parseDouble(str(month, "hour")) + Double.parseDouble(str(record, "hour"))));
                month.addProperty("cash_num", String.valueOf(Integer.parseInt(str(month, "cash_num")) + Integer.parseInt(str(record, "cash_num"))));
            }
            return Backend.ok(pageOf(order, request, 30));
        });

        // Rankings from the gift log: charm received (rcost) or contribution given (cost).
        backend.route("/rank/getrank", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            return Backend.ok(rank(backend, me, text(request.param("type")), text(request.param("daytype")), "1".equals(request.param("last"))));
        });
    }

    private JsonObject my() {
        return backend.state.getAsJsonObject("my");
    }

    /** A user's profile as the app's ToUserRoom reads it, with viewer's relation to them. */
    private JsonObject profile(JsonObject user, JsonObject viewer) {
        JsonObject p = new JsonObject();
        for (String field : new String[]{"uid", "numid", "nickname", "sex", "age", "appface", "birthday", "starname", "intro",
                "nickname_only", "realpersonverify", "realpersoncomplete", "charmLevel", "wealthLevel", "coin", "gold", "bean",
                "isMaster", "online", "location", "voiceintro", "headerScore", "zhima", "member", "verfy_video"}) {
            if (user.has(field)) {
                p.add(field, user.get(field));
            }
        }
        // Calls the user takes from strangers, by their switches (pushsetting 9 video, 8 voice; "0" on):
        // 1 video, 2 voice, 3 close friends only. A switch never set is off, as the app's settings start.
        JsonObject switches = readObject(user, "pushsetting");
        p.addProperty("realtime_status", switches.has("9") && num(switches, "9") == 0 ? 1 : switches.has("8") && num(switches, "8") == 0 ? 2 : 3);
        int uid = user.get("uid").getAsInt();
        p.addProperty("bindphone", str(user, "phone").isEmpty() ? 0 : 1);
        p.addProperty("appuser", str(user, "phone"));
        JsonArray follows = read(user, "follows");
        int fans = 0;
        int friends = 0;
        for (JsonElement e : backend.list("users")) {
            if (read(e.getAsJsonObject(), "follows").contains(new JsonPrimitive(uid))) {
                fans++;
                if (follows.contains(e.getAsJsonObject().get("uid"))) {
                    friends++;
                }
            }
        }
        p.addProperty("followCount", follows.size());
        p.addProperty("fansCount", fans);
        p.addProperty("friendCount", friends);
        boolean following = read(viewer, "follows").contains(new JsonPrimitive(uid));
        boolean friend = following && follows.contains(viewer.get("uid"));
        p.addProperty("isFollow", following ? 1 : 0);
        p.addProperty("isfriend", friend ? 1 : 0);
        p.addProperty("greet_flg", friend ? -1 : read(viewer, "greeted").contains(new JsonPrimitive(uid)) ? 0 : 1);
        p.addProperty("remark_name", str(readObject(viewer, "remarks"), String.valueOf(uid)));
        JsonArray answers = read(user, "answers");
        p.add("answer", answers);
        p.add("photo", photoData(user).get("photo"));
        p.add("tag", tags(user));
        JsonArray skills = new JsonArray();
        for (JsonElement sid : read(user, "skills")) {
            JsonObject skill = byId(backend.list("skills"), "sid", sid.getAsString());
            if (skill != null) {
                skills.add(skill);
            }
        }
        p.add("skills", skills);
        JsonObject trade = byId(backend.list("trades"), "id", str(user, "trade_id"));
        if (trade != null) {
            JsonObject t = new JsonObject();
            t.add("name", trade.get("query"));
            t.add("trade_id", trade.get("id"));
            p.add("trade", t);
        }
        JsonObject honor = new JsonObject();
        JsonArray medals = new JsonArray();
        for (JsonElement hid : read(user, "medals")) {
            JsonObject medal = byId(my().getAsJsonArray("medals"), "hid", hid.getAsString());
            if (medal != null) {
                medals.add(medal);
            }
        }
        honor.add("medal", medals);
        p.add("honor", honor);
        return p;
    }

    /** The tag groups in their fixed order, each with the tags the user chose. */
    private JsonArray tags(JsonObject user) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : my().getAsJsonArray("tag_groups")) {
            JsonObject group = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.add("id", group.get("id"));
            g.add("name", group.get("name"));
            JsonArray chosen = new JsonArray();
            for (JsonElement id : array(object(user, "tags"), group.get("id").getAsString())) {
                JsonObject tag = byId(group.getAsJsonArray("tags"), "id", id.getAsString());
                if (tag != null) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", id.getAsString());
                    t.add("name", tag.get("name"));
                    chosen.add(t);
                }
            }
            g.add("tags", chosen);
            groups.add(g);
        }
        return groups;
    }

    private JsonObject photoData(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("maxCount", maxPhotos());
        data.add("photo", array(user, "photos"));
        return data;
    }

    private int maxPhotos() {
        return my().get("max_photos").getAsInt();
    }

    /** Text with contact details (six digits in a row) needs real-name verification first. */
    private Object checkText(JsonObject me, String text) {
        if (text.matches(".*\\d{6}.*") && (!me.has("realname") || num(me.getAsJsonObject("realname"), "state") != 2)) {
            return Backend.reply(46, "填写联系方式需要先完成实名认证", verifyState(me));
        }
        return null;
    }

    private static JsonObject verifyState(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("realpersonverify", num(user, "realpersonverify"));
        data.addProperty("realpersoncomplete", num(user, "realpersoncomplete"));
        return data;
    }

    /** An 18-character mainland ID number (17 digits and a digit or X) or the old 15 digits. */
    private static Object checkRealname(Backend.Request request) {
        if (text(request.param("realname")).trim().isEmpty()) {
            return Backend.fail(0, "请填写真实姓名");
        }
        if (!text(request.param("cardnum")).matches("\\d{17}[\\dXx]|\\d{15}")) {
            return Backend.fail(0, "身份证号码不正确");
        }
        return null;
    }

    private static JsonObject realname(Backend.Request request, int state) {
        JsonObject realname = new JsonObject();
        realname.addProperty("realname", text(request.param("realname")).trim());
        realname.addProperty("card_num", text(request.param("cardnum")));
        realname.addProperty("phone", text(request.param("phone")));
        realname.addProperty("bankName", "");
        realname.addProperty("bankNum", "");
        realname.addProperty("state", state);
        return realname;
    }

    private void income(JsonObject data, JsonObject user, String name, LocalDate from, LocalDate to) {
        int bean = 0;
        int gold = 0;
        for (JsonElement e : array(user, "wallet_log")) {
            JsonObject entry = e.getAsJsonObject();
            LocalDate day = time(entry.get("time").getAsLong()).toLocalDate();
            if (num(entry, "coin") > 0 && !day.isBefore(from) && !day.isAfter(to)) {
                bean += num(entry, "coin_type") == 2 ? num(entry, "coin") : 0;
                gold += num(entry, "coin_type") == 3 ? num(entry, "coin") : 0;
            }
        }
        data.addProperty(name, String.valueOf(bean + gold));
        data.addProperty(name + "_bean", String.valueOf(bean));
        data.addProperty(name + "_gold", String.valueOf(gold));
    }

    /** The room's records under the seed key, by room id. */
    private JsonArray roomList(String key, String roomid) {
        return array(my().getAsJsonObject(key), text(roomid));
    }

    /** The room with that id (its anchor's uid), as the room paths keep it. */
    private JsonObject room(String roomid) {
        return byId(backend.list("rooms"), "roomid", roomid);
    }

    /** Only the room's anchor may change its admins ("admins") and muted users ("banned"). */
    private Object ownRoomRemove(Backend.Request request, String key, String param, String done) {
        JsonObject me = request.user();
        if (me == null) {
            return Backend.notSignedIn();
        }
        if (!me.get("uid").getAsString().equals(request.param("roomid"))) {
            return Backend.fail(0, "只有房主可以操作");
        }
        JsonObject room = room(request.param("roomid"));
        if (room == null) {
            return Backend.fail(0, "房间不存在");
        }
        JsonArray list = array(room, key);
        if (!list.remove(new JsonPrimitive(Integer.parseInt(text(request.param(param), "0"))))) {
            return Backend.fail(0, "该用户不在列表中");
        }
        return Backend.reply(1, done, null);
    }

    /** The users by uid, as the list rows show them. */
    private JsonArray users(JsonArray uids) {
        JsonArray rows = new JsonArray();
        for (JsonElement uid : uids) {
            JsonObject user = backend.findUser("uid", uid.getAsString());
            if (user != null) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"uid", "nickname", "appface", "age", "sex", "wealthLevel", "charmLevel", "mystery"}) {
                    if (user.has(field)) {
                        row.add(field, user.get(field));
                    }
                }
                row.addProperty("videoverify", num(user, "realpersonverify") == 2 ? 1 : 0);
                rows.add(row);
            }
        }
        return rows;
    }

    /** A rank page of the gift log (type cost: given, rcost: received), with me's place ("my_rank", 0: not on it). */
    static JsonObject rank(Backend backend, JsonObject me, String type, String daytype, boolean last) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime from;
        LocalDateTime to = now;
        switch (daytype) {
            case "hour":
                from = now.withMinute(0).withSecond(0).withNano(0);
                if (last) {
                    to = from;
                    from = from.minusHours(1);
                }
                break;
            case "week":
                from = now.toLocalDate().minusDays(now.getDayOfWeek().getValue() - 1).atStartOfDay();
                break;
            case "month":
                from = now.toLocalDate().withDayOfMonth(1).atStartOfDay();
                break;
            default:
                from = now.toLocalDate().atStartOfDay();
                break;
        }
        String field = type.equals("cost") ? "from" : "to";
        Map<Integer, Integer> values = new HashMap<>();
        for (JsonElement e : backend.list("gift_log")) {
            JsonObject gift = e.getAsJsonObject();
            LocalDateTime at = time(gift.get("time").getAsLong());
            if (!at.isBefore(from) && at.isBefore(to.plusSeconds(1))) {
                values.merge(gift.get(field).getAsInt(), gift.get("value").getAsInt(), Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(values.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray rank = new JsonArray();
        int myRank = 0;
        for (Map.Entry<Integer, Integer> entry : sorted) {
            JsonObject user = backend.findUser("uid", String.valueOf(entry.getKey()));
            if (user == null || (daytype.equals("rookie") && num(user, "rookie") != 1)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String f : new String[]{"uid", "numid", "nickname", "appface", "sex", "age", "intro", "mystery"}) {
                if (user.has(f)) {
                    row.add(f, user.get(f));
                }
            }
            row.addProperty("value", entry.getValue());
            row.addProperty("rank", rank.size() + 1);
            row.addProperty("level", num(user, type.equals("cost") ? "wealthLevel" : "charmLevel"));
            rank.add(row);
            if (user == me) {
                myRank = rank.size();
            }
        }
        JsonObject data = new JsonObject();
        data.add("rank", rank);
        data.addProperty("my_rank", myRank);
        data.addProperty("my_value", values.getOrDefault(me.get("uid").getAsInt(), 0));
        data.add("my_appface", me.get("appface"));
        data.addProperty("show_score", 1);
        return data;
    }

    private static JsonArray page(List<JsonObject> rows, Backend.Request request) {
        return pageOf(rows, request, PAGE_SIZE);
    }

    private static JsonArray pageOf(List<JsonObject> rows, Backend.Request request, int size) {
        int page = Math.max(1, Integer.parseInt(text(request.param("page"), "1")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static String star(LocalDate day) {
        int month = day.getMonthValue() - 1;
        return day.getDayOfMonth() >= STAR_START[month] ? STARS[(month + 1) % 12] : STARS[month];
    }

    /** Seed entries say "ago" (seconds before start); state keeps "time" (epoch seconds). */
    private static void toTime(JsonObject entry, long now) {
        if (entry.has("ago")) {
            entry.addProperty("time", now - entry.remove("ago").getAsLong());
        }
    }

    private static LocalDateTime time(long epochSeconds) {
        return LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneId.systemDefault().getRules()
                .getOffset(java.time.Instant.ofEpochSecond(epochSeconds)));
    }

    private static JsonObject byId(JsonArray list, String field, String id) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && id != null && v.getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void addOnce(JsonArray list, int uid) {
        if (!list.contains(new JsonPrimitive(uid))) {
            list.add(uid);
        }
    }

    private static JsonArray array(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonArray()) {
            o.add(field, new JsonArray());
        }
        return o.getAsJsonArray(field);
    }

    /** The array under field, or an empty one that is not kept. */
    private static JsonArray read(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static JsonObject readObject(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonObject() ? o.getAsJsonObject(field) : new JsonObject();
    }

    private static JsonObject object(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonObject()) {
            o.add(field, new JsonObject());
        }
        return o.getAsJsonObject(field);
    }
}
