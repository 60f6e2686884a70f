/*
 * Stand-in for the app backend: the paths of the settings, VIP and noble settings, minor lock, blacklist,
 * auto replies, chat backgrounds, wallet, recharge, the chat dialogs (topics and truth requests, delivered to the
 * other side through the IM cloud; rating, voice code), customer service and the invitation share.
 * Its seed data sits under "settings" in backend.json; "settings.profiles" adds fields to the users at start.
 * Users keep "lock"/"lock_codes", "blacklist" (uids), "pushsetting" (type -> status, 0 on), "livepush"
 * (uid -> status), "autoreply", "chatbg" (touid or "all" -> url), "member" ({type}), "noble" (level),
 * "coin"/"bean"/"gold", "inviter", "cancel". Orders stay unpaid: nothing here marks an order paid.
 */
package backend;

import static backend.Backend.array;
import static backend.Backend.num;
import static backend.Backend.str;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.cloud.NimCloud;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

class SettingsRoutes implements Backend.Routes {

    private interface UserRoute {
        Object handle(Backend.Request request, JsonObject me) throws Exception;
    }

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        JsonObject profiles = settings().getAsJsonObject("profiles");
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
        }

        // The chat backgrounds' images: a plain colour each.
        for (JsonElement e : settings().getAsJsonArray("chat_bgs")) {
            byte[] image = plainImage(0xFF000000 | e.getAsJsonObject().get("id").getAsInt() * 0x3C5A78);
            backend.route(e.getAsJsonObject().get("download_url").getAsString(), request -> image);
        }

        // Account: password state, cancellation, inviter.
        signed("/passport/checkBindPwd", (request, me) -> Backend.ok(str(me, "password").isEmpty() ? "1" : "0"));
        signed("/passport/checkPwd", (request, me) -> {
            if (str(me, "password").isEmpty() || !str(me, "password").equals(request.param("password"))) {
                return Backend.fail(0, "密码错误");
            }
            String phone = str(me, "phone");
            return Backend.reply(1, phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone, null);
        });
        signed("/passport/cancer_check", (request, me) -> num(me, "cancel") == 1 ? Backend.fail(0, "该账号已在注销中") : Backend.ok(null));
        signed("/passport/cancer_submit", (request, me) -> {
            if (!checkCode(me, request.param("msg_code"))) {
                return Backend.fail(0, "验证码错误");
            }
            me.addProperty("cancel", 1);
            return Backend.reply(1, "注销申请已提交", null);
        });
        signed("/u/passport/checkVoiceVerify", (request, me) -> {
            if (!checkCode(me, request.param("code"))) {
                return Backend.fail(0, "验证码错误");
            }
            me.addProperty("need_verify", 0);
            return Backend.reply(1, "验证成功", null);
        });
        signed("/invite/regByInvitePhone", (request, me) -> {
            JsonObject inviter = backend.findUser("phone", request.param("phone"));
            if (inviter == null) {
                return Backend.fail(0, "该手机号未注册");
            }
            if (inviter == me) {
                return Backend.fail(0, "不能填写自己的手机号");
            }
            if (me.has("inviter")) {
                return Backend.fail(0, "已填写过邀请人");
            }
            me.add("inviter", inviter.get("uid"));
            return Backend.reply(1, "填写成功", null);
        });
        // The invitation share: the user's invitation link, its QR code and the share texts.
        signed("/invite/get", (request, me) -> {
            String uid = me.get("uid").getAsString();
            String qrcode = "invite/" + uid + ".png";
            backend.files.put(qrcode, plainImage(0xFF000000 | uid.hashCode()));
            JsonObject item = settings().getAsJsonObject("invite").deepCopy();
            item.addProperty("icon", str(me, "appface"));
            item.addProperty("img", backend.url() + "/imgs/" + qrcode);
            JsonObject cfg = new JsonObject();
            cfg.add("qq", item);
            cfg.add("pengyou", item);
            JsonObject data = new JsonObject();
            data.addProperty("shareUrl", backend.url() + "/invite?uid=" + uid + "&type=" + text(request.param("type")));
            data.addProperty("qrcode", backend.url() + "/imgs/" + qrcode);
            data.add("shareCfg", cfg);
            return Backend.ok(data);
        });
        // Customer service: its page for this user.
        signed("/customservice/cfg", (request, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", backend.url() + "/customservice/page?uid=" + me.get("uid").getAsString());
            return Backend.ok(data);
        });
        backend.route("/customservice/page", request -> Backend.page("在线客服", "<p>用户ID：" + text(request.param("uid")) + "</p>"));
        backend.route("/invite", request -> Backend.page("邀请好友", "<p>邀请人ID：" + text(request.param("uid")) + "</p>"));
        // The beginner's guide of the help screen.
        backend.route("/h5/help", request -> Backend.page("新手指南", "<p>完善资料、上传头像，认识更多有趣的人。</p>"));

        // Minor lock: a 4-digit password of one's own.
        signed("/passport/lock", (request, me) -> {
            String codes = text(request.param("codes"));
            if (!codes.matches("\\d{4}")) {
                return Backend.fail(0, "请输入4位数字密码");
            }
            me.addProperty("lock", 1);
            me.addProperty("lock_codes", codes);
            return Backend.reply(1, "未成年人锁已开启", null);
        });
        signed("/passport/unlock", (request, me) -> {
            if (num(me, "lock") != 1) {
                return Backend.fail(0, "未开启未成年人锁");
            }
            if (!str(me, "lock_codes").equals(request.param("codes"))) {
                return Backend.fail(0, "密码错误");
            }
            me.addProperty("lock", 0);
            me.remove("lock_codes");
            return Backend.reply(1, "未成年人锁已关闭", null);
        });

        // Switches: type -> status ("0" on, "1" off); 22 is for members, 15, 16 and 23 for nobles.
        signed("/pushsetting/set", (request, me) -> {
            String type = text(request.param("type"));
            String status = text(request.param("status"));
            if (!type.matches("\\d+") || !status.matches("-?\\d+")) {
                return Backend.fail(0, "设置失败");
            }
            if (type.equals("22") && !isMember(me)) {
                return Backend.fail(10, "该功能仅限会员使用，开通会员，轻松尊享各种特权！");
            }
            if ((type.equals("15") || type.equals("16") || type.equals("23")) && num(me, "noble") <= 0) {
                return Backend.fail(23, "该功能仅限贵族使用，开通贵族即可享受");
            }
            object(me, "pushsetting").addProperty(type, Integer.parseInt(status));
            return Backend.ok(null);
        });
        signed("/pushsetting/livePushList", (request, me) -> {
            JsonObject pushes = object(me, "livepush");
            for (JsonElement uid : array(me, "follows")) {
                if (!pushes.has(uid.getAsString())) {
                    pushes.addProperty(uid.getAsString(), 0);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> push : pushes.entrySet()) {
                JsonObject user = backend.findUser("uid", push.getKey());
                if (user != null) {
                    JsonObject row = brief(user, "uid", "nickname", "appface");
                    row.addProperty("level", num(user, "charmLevel"));
                    row.add("status", push.getValue());
                    list.add(row);
                }
            }
            return Backend.ok(listData(list));
        });
        signed("/pushsetting/setLivePush", (request, me) -> {
            if (backend.findUser("uid", request.param("roomid")) == null) {
                return Backend.fail(0, "用户不存在");
            }
            object(me, "livepush").addProperty(request.param("roomid"), "0".equals(request.param("status")) ? 0 : 1);
            return Backend.ok(null);
        });

        // Blacklist.
        signed("/user/list_black", (request, me) -> {
            JsonArray list = new JsonArray();
            for (JsonElement uid : array(me, "blacklist")) {
                JsonObject user = backend.findUser("uid", uid.getAsString());
                if (user != null) {
                    list.add(brief(user, "uid", "nickname", "appface", "age", "sex", "wealthLevel", "charmLevel"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("blacklist", list);
            return Backend.ok(data);
        });
        signed("/user/add_black", (request, me) -> {
            JsonObject target = backend.findUser("uid", request.param("touid"));
            if (target == null || target == me) {
                return Backend.fail(0, "不能拉黑该用户");
            }
            if (!array(me, "blacklist").contains(target.get("uid"))) {
                array(me, "blacklist").add(target.get("uid"));
            }
            return Backend.reply(1, "已加入黑名单", null);
        });
        signed("/user/remove_black", (request, me) -> {
            JsonArray list = array(me, "blacklist");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsString().equals(request.param("touid"))) {
                    list.remove(i);
                    return Backend.reply(1, "已移出黑名单", null);
                }
            }
            return Backend.fail(0, "该用户不在黑名单中");
        });

        // Auto replies: text (type 1) or a voice file (type 2); new ones wait for review (state 0).
        signed("/social/autoreply/get", (request, me) -> Backend.ok(array(me, "autoreply")));
        signed("/social/autoreply/add", (request, me) -> {
            JsonArray replies = array(me, "autoreply");
            if (replies.size() >= 5) {
                return Backend.fail(0, "最多添加5条自动回复");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", UUID.randomUUID().toString().substring(0, 8));
            reply.addProperty("category", 1);
            reply.addProperty("state", 0);
            if ("2".equals(request.param("type"))) {
                Backend.Part file = request.files.get("msg");
                if (file == null || file.data.length == 0) {
                    return Backend.fail(0, "请先录音");
                }
                String key = "voice/" + reply.get("id").getAsString() + ".wav";
                backend.files.put(key, file.data);
                backend.route("/imgs/" + key, voice -> file.data);
                reply.addProperty("type", 2);
                reply.addProperty("msg", backend.url() + "/imgs/" + key);
                reply.addProperty("duration", (int) Double.parseDouble(text(request.param("duration"), "0")));
            } else {
                String msg = text(request.param("msg")).trim();
                if (msg.isEmpty()) {
                    return Backend.fail(0, "请输入内容");
                }
                reply.addProperty("type", 1);
                reply.addProperty("msg", msg);
                reply.addProperty("duration", 0);
            }
            replies.add(reply);
            return Backend.reply(1, "添加成功", null);
        });
        signed("/social/autoreply/del", (request, me) -> {
            JsonArray replies = array(me, "autoreply");
            for (int i = 0; i < replies.size(); i++) {
                if (replies.get(i).getAsJsonObject().get("id").getAsString().equals(request.param("id"))) {
                    replies.remove(i);
                    return Backend.ok(null);
                }
            }
            return Backend.fail(0, "该回复不存在");
        });

        // VIP: invisibility check, chat backgrounds, the daily login award.
        signed("/u/member/ckPushset", (request, me) -> isMember(me)
                ? Backend.reply(1, "开启隐身后，别人将看不到你的在线状态，确定开启吗？", null)
                : Backend.fail(10, "该功能仅限会员使用，开通会员，轻松尊享各种特权！"));
        signed("/u/member/getChatbg", (request, me) -> {
            String current = chatBg(me, request.param("touid"));
            JsonArray list = new JsonArray();
            int index = -1;
            for (JsonElement e : settings().getAsJsonArray("chat_bgs")) {
                JsonObject bg = absolute(e.getAsJsonObject());
                if (bg.get("download_url").getAsString().equals(current)) {
                    index = bg.get("id").getAsInt();
                }
                list.add(bg);
            }
            JsonObject data = new JsonObject();
            data.addProperty("index", index);
            data.add("list", list);
            return Backend.ok(data);
        });
        signed("/u/member/setChatbg", (request, me) -> {
            if (!isMember(me)) {
                return Backend.fail(10, "该功能仅限会员使用");
            }
            String touid = request.param("touid");
            String url;
            if ("1".equals(request.param("all_flg"))) {
                url = chatBg(me, touid);
                touid = null;
            } else {
                url = text(request.param("bg"));
                for (JsonElement e : settings().getAsJsonArray("chat_bgs")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(url)) {
                        url = absolute(e.getAsJsonObject()).get("download_url").getAsString();
                    }
                }
            }
            if (url.isEmpty()) {
                return Backend.fail(0, "请选择背景图");
            }
            object(me, "chatbg").addProperty(touid == null ? "all" : touid, url);
            return Backend.ok(url);
        });
        signed("/event/member_daily_login", (request, me) -> {
            if (!isMember(me)) {
                return Backend.fail(10, "开通会员，每日登录可领取奖励");
            }
            String today = LocalDate.now().toString();
            if (today.equals(str(me, "vip_award_day"))) {
                return Backend.fail(0, "今日奖励已领取");
            }
            me.addProperty("vip_award_day", today);
            JsonArray gifts = settings().getAsJsonArray("vip_award");
            JsonObject data = new JsonObject();
            data.add("list", gifts);
            data.addProperty("total", gifts.size());
            return Backend.ok(data);
        });

        // Verification state and withdrawal records.
        signed("/v1-1/user/verify", (request, me) -> {
            JsonObject data = new JsonObject();
            for (String field : new String[]{"userverify", "realpersonverify", "realpersoncomplete"}) {
                data.addProperty(field, num(me, field));
            }
            data.addProperty("zhimaverify", num(me, "zhima"));
            return Backend.ok(data);
        });
        signed("/account/convert_list", (request, me) -> Backend.ok(listData(page(array(me, "convert_log"), request))));

        // Wallet and recharge: orders are kept unpaid; the balance only changes by exchange or spending.
        signed("/user/wallet", (request, me) -> Backend.ok(brief(me, "coin", "bean", "gold")));
        signed("/wallet/exchange", (request, me) -> {
            String bean = text(request.param("bean"));
            if (!bean.matches("[1-9]\\d{0,8}")) {
                return Backend.fail(0, "请输入正确的甜豆数量");
            }
            int beans = Integer.parseInt(bean);
            if (beans > num(me, "bean")) {
                return Backend.fail(0, "甜豆不足");
            }
            me.addProperty("bean", num(me, "bean") - beans);
            me.addProperty("coin", num(me, "coin") + beans * pay().get("bean_rate").getAsInt());
            JsonObject data = new JsonObject();
            data.addProperty("_mycoin", num(me, "coin"));
            data.addProperty("_mybean", num(me, "bean"));
            return Backend.ok(data);
        });
        signed("/pay/pay_cfg", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("rate", pay().get("rate"));
            data.add("price_list", pay().get("price_list"));
            data.addProperty("first_pay", array(me, "pay_log").size() == 0 ? pay().get("first_pay").getAsInt() : 0);
            return Backend.ok(data);
        });
        signed("/u/pb/getlist", (request, me) -> Backend.ok(listData(packages(null))));
        signed("/u/pb/getalert", (request, me) -> Backend.ok(listData(packages(pay().getAsJsonArray("alert")))));
        signed("/pay/alipay_trade", (request, me) -> {
            Object refused = checkOrder(request);
            if (refused != null) {
                return refused;
            }
            JsonObject order = order(request, me, "支付宝");
            JsonObject data = brief(order, "charge_no");
            data.addProperty("sign_data", "out_trade_no=" + order.get("charge_no").getAsString() + "&total_amount=" + request.param("total_fee"));
            // The sign is a fixed string here, not an RSA2 signature over sign_data. Alipay checks
            // that signature when the app hands it the order, so an order answered here cannot be
            // paid through Alipay.
            data.addProperty("sign", "stand-in");
            data.addProperty("sign_type", "RSA2");
            return Backend.ok(data);
        });
        signed("/pay/newWxPay", (request, me) -> {
            Object refused = checkOrder(request);
            if (refused != null) {
                return refused;
            }
            JsonObject order = order(request, me, "微信");
            JsonObject data = brief(order, "charge_no");
            data.addProperty("return_msg", "OK");
            // The appid here is a fixed value, and the sign set below is fixed too. WeChat Pay's
            // app payment needs the app's registered appid and a sign computed over the request
            // fields, so the client's pay call cannot complete with these values.
            data.addProperty("appid", "wx-stand-in");
            data.add("mch_id", pay().get("mch_id"));
            data.addProperty("prepay_id", "prepay-" + order.get("charge_no").getAsString());
            data.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", "stand-in");
            return Backend.ok(data);
        });
        signed("/pay/huaweipay_trade", (request, me) -> {
            Object refused = checkOrder(request);
            if (refused != null) {
                return refused;
            }
            JsonObject order = order(request, me, "华为支付");
            JsonObject data = new JsonObject();
            data.add("requestId", order.get("charge_no"));
            data.addProperty("amount", request.param("total_fee") + ".00");
            data.addProperty("productName", "能量");
            return Backend.ok(data);
        });
        signed("/account/paydata_list", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("list", page(array(me, "pay_log"), request));
            return Backend.ok(data);
        });

        // Chat dialogs: topics, truth or dare (paid in energy), call rating.
        signed("/social/topic/get", (request, me) -> Backend.ok(settings().get("topics")));
        signed("/social/topic/send", (request, me) -> {
            JsonObject target = backend.findUser("uid", request.param("tuid"));
            if (target == null || byId(settings().getAsJsonArray("topics"), request.param("id")) == null) {
                return Backend.fail(0, "话题不存在");
            }
            if (array(target, "blacklist").contains(me.get("uid"))) {
                return Backend.fail(4, "对方暂时不想聊这个话题");
            }
            array(me, "topics_sent").add(request.param("tuid") + ":" + request.param("id"));
            JsonObject topic = new JsonObject();
            topic.add("msg", byId(settings().getAsJsonArray("topics"), request.param("id")).get("topic"));
            NimCloud.deliver(me.get("uid").getAsString(), target.get("uid").getAsString(), message(51, topic));
            return Backend.ok(null);
        });
        signed("/social/trueordare/apply", (request, me) -> {
            JsonObject target = backend.findUser("uid", request.param("tuid"));
            if (target == null) {
                return Backend.fail(0, "用户不存在");
            }
            int price = pay().get("truth_price").getAsInt();
            if (num(me, "coin") < price) {
                return Backend.fail(-5, "能量不足，请先充值");
            }
            me.addProperty("coin", num(me, "coin") - price);
            JsonObject apply = settings().getAsJsonObject("truth_apply").deepCopy();
            array(settings(), "truth_applies").add(me.get("uid").getAsString() + ":" + target.get("uid").getAsString());
            apply.addProperty("agree_id", array(settings(), "truth_applies").size());
            NimCloud.deliver(me.get("uid").getAsString(), target.get("uid").getAsString(), message(4, apply));
            JsonObject data = new JsonObject();
            data.addProperty("_mycoin", num(me, "coin"));
            return Backend.ok(data);
        });
        signed("/social/im/rate", (request, me) -> {
            String score = text(request.param("score"));
            if (!score.matches("[135]")) {
                return Backend.fail(0, "请选择评价");
            }
            JsonObject rating = brief(me, "uid");
            for (String field : new String[]{"tuid", "rt_id", "score", "rate"}) {
                rating.addProperty(field, text(request.param(field)));
            }
            array(settings(), "ratings").add(rating);
            return Backend.ok(null);
        });
    }

    private void signed(String path, UserRoute route) {
        backend.route(path, request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : route.handle(request, me);
        });
    }

    /** A custom message of the IM cloud: {"type", "data"}. */
    private static String message(int type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        return message.toString();
    }

    private JsonObject settings() {
        return backend.state.getAsJsonObject("settings");
    }

    private JsonObject pay() {
        return settings().getAsJsonObject("pay");
    }

    private static boolean isMember(JsonObject user) {
        return user.has("member") && num(user.getAsJsonObject("member"), "type") > 0;
    }

    /** A code sent by /passport/phone_code to the user's bound phone; good once. */
    private boolean checkCode(JsonObject me, String code) {
        JsonObject codes = object(backend.state, "sms_codes");
        String phone = str(me, "phone");
        if (code == null || !codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String chatBg(JsonObject me, String touid) {
        JsonObject bgs = object(me, "chatbg");
        return touid != null && bgs.has(touid) ? bgs.get(touid).getAsString() : str(bgs, "all");
    }

    private JsonObject absolute(JsonObject bg) {
        JsonObject copy = bg.deepCopy();
        copy.addProperty("download_url", backend.url() + bg.get("download_url").getAsString());
        copy.addProperty("url", backend.url() + bg.get("download_url").getAsString());
        return copy;
    }

    /** The packages still open (countdown left), with ids in only when given. */
    private JsonArray packages(JsonArray only) {
        JsonArray list = new JsonArray();
        for (JsonElement e : pay().getAsJsonArray("packages")) {
            JsonObject pkg = e.getAsJsonObject();
            if (num(pkg, "countdown") > 0 && (only == null || only.contains(pkg.get("id")))) {
                list.add(pkg);
            }
        }
        return list;
    }

    /** An energy purchase must be a listed price at the listed rate; a package purchase its own price. */
    private Object checkOrder(Backend.Request request) {
        String fee = text(request.param("total_fee"));
        String pbid = request.param("pbid");
        if (pbid != null) {
            JsonObject pkg = byId(packages(null), pbid);
            return pkg != null && fee.equals(pkg.get("paycoin").getAsString()) ? null : Backend.fail(0, "礼包已失效");
        }
        for (JsonElement e : pay().getAsJsonArray("price_list")) {
            int price = e.getAsJsonObject().get("price").getAsInt();
            if (fee.equals(String.valueOf(price))
                    && text(request.param("coin")).equals(String.valueOf(price * pay().get("rate").getAsInt()))) {
                return null;
            }
        }
        return Backend.fail(0, "充值金额有误");
    }

    private JsonObject order(Backend.Request request, JsonObject me, String method) {
        JsonObject order = new JsonObject();
        order.addProperty("charge_no", "C" + System.currentTimeMillis() + (array(settings(), "orders").size() + 1));
        order.add("uid", me.get("uid"));
        order.addProperty("paymethod", method);
        for (String field : new String[]{"total_fee", "coin", "pbid", "roomid", "paytype", "from"}) {
            if (request.param(field) != null) {
                order.addProperty(field, request.param(field));
            }
        }
        order.addProperty("state", "unpaid");
        array(settings(), "orders").add(order);
        return order;
    }

    static byte[] plainImage(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, argb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static JsonObject listData(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** Page "page" (1-based) of 20 rows. */
    private static JsonArray page(JsonArray rows, Backend.Request request) {
        int page = Math.max(1, Integer.parseInt(text(request.param("page"), "1")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 20; i < rows.size() && i < page * 20; i++) {
            out.add(rows.get(i));
        }
        return out;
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

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject object(JsonObject o, String field) {
        if (!o.has(field)) {
            o.add(field, new JsonObject());
        }
        return o.getAsJsonObject(field);
    }
}
