/*
 * Stand-in for the app backend: the paths of the start, login, registration, home and push screens
 * (init config, phone login and registration with SMS codes, passwords, profile completion, skills,
 * follow recommendations, minor lock, update check, daily sign-in, trade and contact forms).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.cloud.NimCloud;

import java.time.LocalDate;
import java.util.Random;

class StartRoutes implements Backend.Routes {

    private final Random random = new Random();

    @Override
    public void register(final Backend backend) {
        backend.route("/cfg/initCfg", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            // The rank page is served here, its address given relative to this host.
            JsonObject cfg = backend.state.getAsJsonObject("init_cfg").deepCopy();
            cfg.addProperty("newrank_url", backend.url() + cfg.get("newrank_url").getAsString());
            return Backend.ok(cfg);
        });
        backend.route("/cfg/initCfgSync", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            return Backend.ok(backend.state.get("init_cfg_sync"));
        });
        backend.route("/passport/phone_login", request -> {
            JsonObject user = backend.findUser("phone", request.param("phone"));
            if (user == null) {
                return Backend.fail(0, "该手机号未注册");
            }
            if (!user.get("password").getAsString().equals(request.param("password"))) {
                return Backend.fail(0, "密码错误");
            }
            if (flag(user, "cancel") == 1) {
                return Backend.reply(400010, "该账号正在注销中\\n是否撤销注销申请？", loginData(user, "login"));
            }
            return Backend.ok(loginData(user, "login"));
        });
        backend.route("/passport/phone_code", request -> {
            String phone = request.param("phone");
            if ((phone == null || phone.isEmpty()) && request.user() != null) {
                phone = request.user().get("phone").getAsString(); // a code to the signed-in user's bound phone
            }
            if (phone == null || phone.isEmpty()) {
                return Backend.fail(0, "请输入手机号");
            }
            if ("2".equals(request.param("code_type")) && backend.findUser("phone", phone) == null) {
                return Backend.fail(0, "该手机号未注册");
            }
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes(backend).addProperty(phone, code);
            // The code is printed to standard error rather than sent by SMS, while the reply still
            // says it was sent; it stays in the backend state until checkCode uses it.
            System.err.println("backend stand-in: SMS code for " + phone + " is " + code);
            return Backend.reply(1, "验证码已发送", null);
        });
        backend.route("/passport/new_phone_reg", request -> {
            String phone = request.param("phone");
            if (!checkCode(backend, phone, request.param("msg_code"))) {
                return Backend.fail(0, "验证码错误");
            }
            if (backend.findUser("phone", phone) != null) {
                return Backend.fail(0, "该手机号已注册");
            }
            return Backend.ok(loginData(newUser(backend, phone, request.param("password")), "reg"));
        });
        backend.route("/passport/cancer_quit", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            user.addProperty("cancel", 0);
            return Backend.reply(1, "已撤销注销申请，请重新登录", null);
        });
        // The code WeChat handed the app stands for the WeChat account: a new one registers without a phone.
        backend.route("/passport/login_wechat", request -> {
            String code = request.param("code");
            if (code == null || code.isEmpty()) {
                return Backend.fail(0, "微信授权失败");
            }
            JsonObject user = backend.findUser("wechat_code", code);
            if (user != null) {
                return Backend.ok(loginData(user, "login"));
            }
            user = newUser(backend, "", "");
            user.addProperty("wechat_code", code);
            return Backend.ok(loginData(user, "reg"));
        });
        // One-tap sign-in is an outside service: its stand-in never signs anyone in.
        backend.route("/passport/flash", request -> Backend.fail(0, "一键登录不可用"));
        backend.route("/passport/flash_bdphone", request -> Backend.fail(0, "一键登录不可用"));
        backend.route("/passport/bind_phone", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            String phone = request.param("phone");
            if (!checkCode(backend, phone, request.param("code"))) {
                return Backend.fail(0, "验证码错误");
            }
            JsonObject owner = backend.findUser("phone", phone);
            if (owner != null && owner != user) {
                return Backend.fail(0, "该手机号已绑定其他账号");
            }
            user.addProperty("phone", phone);
            user.addProperty("password", request.param("password"));
            return Backend.reply(1, "绑定成功", null);
        });
        backend.route("/passport/find_password", request -> {
            String phone = request.param("phone");
            JsonObject user = backend.findUser("phone", phone);
            if (user == null) {
                return Backend.fail(0, "该手机号未注册");
            }
            // Two passwords that differ leave the code for the next try.
            if (mismatch(request.param("password1"), request.param("password2"))) {
                return Backend.fail(0, "两次输入的密码不一致");
            }
            if (!checkCode(backend, phone, request.param("msg_code"))) {
                return Backend.fail(0, "验证码错误");
            }
            return setPassword(user, request.param("password1"), request.param("password2"));
        });
        backend.route("/passport/oneClickLoginSetPwd", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            return setPassword(user, request.param("password1"), request.param("password2"));
        });
        backend.route("/account/edit_password", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            if (!user.get("password").getAsString().equals(request.param("old_password"))) {
                return Backend.fail(0, "原密码错误");
            }
            return setPassword(user, request.param("new_password1"), request.param("new_password2"));
        });
        backend.route("/passport/update", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            String nickname = request.param("nickname");
            if (nickname == null || nickname.isEmpty()) {
                return Backend.fail(0, "请输入昵称");
            }
            user.addProperty("nickname", nickname);
            user.addProperty("sex", Integer.parseInt(request.param("sex")));
            user.addProperty("birthday", request.param("birthday"));
            String[] ymd = request.param("birthday").split("-");
            user.addProperty("age", LocalDate.now().getYear() - Integer.parseInt(ymd[0]));
            user.addProperty("fromuid", request.param("fromuid"));
            putImUser(user);
            return Backend.ok(loginData(user, "login"));
        });
        backend.route("/photo/uploadAppface", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            String key = request.param("key");
            if (key == null || !backend.files.containsKey(key)) {
                return Backend.fail(0, "图片不存在");
            }
            user.addProperty("appface", backend.url() + "/imgs/" + key);
            putImUser(user);
            JsonObject data = new JsonObject();
            data.add("photo", new JsonArray());
            return Backend.ok(data);
        });
        // The skills one can have: all but the meet tab's "all" chip (sid -1).
        backend.route("/u/skill/cfg", request -> {
            JsonArray skills = new JsonArray();
            for (JsonElement skill : backend.list("skills")) {
                if (skill.getAsJsonObject().get("sid").getAsInt() > 0) {
                    skills.add(skill);
                }
            }
            return Backend.ok(skills);
        });
        backend.route("/u/skill/set", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            JsonArray sids = new JsonArray();
            for (String sid : request.param("sids").split(",")) {
                if (!sid.isEmpty()) {
                    sids.add(Integer.parseInt(sid));
                }
            }
            user.add("skills", sids);
            return Backend.ok(null);
        });
        // Users of the other sex, with the names of their skills.
        backend.route("/v1-1/match/skillRecom", request -> {
            JsonObject me = request.user();
            if (me == null) {
                return Backend.notSignedIn();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : backend.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user == me || flag(user, "sex") == 0 || flag(user, "sex") == flag(me, "sex")) {
                    continue;
                }
                JsonObject item = new JsonObject();
                for (String field : new String[]{"uid", "nickname", "appface", "sex", "age"}) {
                    item.add(field, user.get(field));
                }
                item.addProperty("skill", skillNames(backend, user));
                list.add(item);
            }
            return Backend.ok(list);
        });
        backend.route("/live/fans/batchFollow", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            if (!user.has("follows")) {
                user.add("follows", new JsonArray());
            }
            JsonArray follows = user.getAsJsonArray("follows");
            if (!user.has("follow_times")) {
                user.add("follow_times", new JsonObject());
            }
            JsonObject times = user.getAsJsonObject("follow_times");
            for (String uid : request.param("uids").split(",")) {
                if (!uid.isEmpty() && backend.findUser("uid", uid) != null && !follows.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(uid)))) {
                    follows.add(Integer.parseInt(uid));
                    times.addProperty(uid, System.currentTimeMillis());
                }
            }
            return Backend.reply(1, "关注成功", null);
        });
        backend.route("/passport/cklock", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            return flag(user, "lock") == 1 ? Backend.fail(0, "青少年模式已开启") : Backend.ok(null);
        });
        backend.route("/check/update_version", request -> Backend.ok(backend.state.get("update")));
        // Open (result 1) until the user signs in today; seven days make a round.
        backend.route("/task/get_signed_cfg", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            if (LocalDate.now().toString().equals(text(user, "signed_day"))) {
                return Backend.fail(0, "今日已签到");
            }
            JsonObject cfg = backend.state.getAsJsonObject("signin").deepCopy();
            cfg.addProperty("my_signed", flag(user, "signed") % 7);
            return Backend.ok(cfg);
        });
        backend.route("/task/signed", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            if (LocalDate.now().toString().equals(text(user, "signed_day"))) {
                return Backend.fail(0, "今日已签到");
            }
            int day = flag(user, "signed") % 7;
            int gold = backend.state.getAsJsonObject("signin").getAsJsonArray("cfg").get(day).getAsInt();
            user.addProperty("signed", day + 1);
            user.addProperty("signed_day", LocalDate.now().toString());
            user.addProperty("gold", flag(user, "gold") + gold);
            return Backend.reply(1, "签到成功，获得" + gold + "金币", null);
        });
        backend.route("/account/get_all_trade", request -> Backend.ok(backend.list("trades")));
        backend.route("/account/update_trade", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            user.addProperty("trade_id", Integer.parseInt(request.param("tradeid")));
            return Backend.ok(null);
        });
        backend.route("/live/anchor/contact", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            user.addProperty("wechat", request.param("wechat"));
            user.addProperty("qq", request.param("qq"));
            return Backend.reply(1, "提交成功", null);
        });
        // Reports from the app; kept for a look, nothing answers them.
        for (String path : new String[]{"/trace/log/netease_login_fail", "/trace/index/netease_fail", "/social/getui/upload_log"}) {
            backend.route(path, request -> {
                backend.list("traces").add(Backend.gson.toJsonTree(request.params));
                return Backend.ok(null);
            });
        }
    }

    private static JsonObject codes(Backend backend) {
        if (!backend.state.has("sms_codes")) {
            backend.state.add("sms_codes", new JsonObject());
        }
        return backend.state.getAsJsonObject("sms_codes");
    }

    /** A code is good once, for the phone it was sent to. */
    private static boolean checkCode(Backend backend, String phone, String code) {
        JsonObject codes = codes(backend);
        if (phone == null || code == null || !codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static boolean mismatch(String password1, String password2) {
        return password1 == null || password1.isEmpty() || !password1.equals(password2);
    }

    private static Object setPassword(JsonObject user, String password1, String password2) {
        if (mismatch(password1, password2)) {
            return Backend.fail(0, "两次输入的密码不一致");
        }
        user.addProperty("password", password1);
        return Backend.reply(1, "密码设置成功", null);
    }

    /** A new user with the next uid, known to the IM cloud. */
    private JsonObject newUser(Backend backend, String phone, String password) {
        int uid = 10001;
        for (JsonElement u : backend.list("users")) {
            uid = Math.max(uid, u.getAsJsonObject().get("uid").getAsInt() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("numid", 800000 + uid);
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("token", "tok-" + uid + "-" + random.nextInt(100000));
        user.addProperty("netease_token", "im-" + uid);
        user.addProperty("nickname", "");
        user.addProperty("sex", 0);
        user.addProperty("age", 0);
        user.addProperty("appface", "");
        backend.list("users").add(user);
        NimCloud.registerAccount(String.valueOf(uid), user.get("netease_token").getAsString());
        return user;
    }

    private static JsonObject loginData(JsonObject user, String type) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"uid", "numid", "nickname", "appface", "sex", "token", "netease_token"}) {
            data.add(field, user.get(field));
        }
        data.addProperty("lock", flag(user, "lock"));
        data.addProperty("reg_model", 0);
        data.addProperty("type", type);
        return data;
    }

    /** The IM cloud gives out the name and avatar the backend now holds. */
    private static void putImUser(JsonObject user) {
        NimCloud.putUser(user.get("uid").getAsString(), user.get("nickname").getAsString(), user.get("appface").getAsString());
    }

    private static String skillNames(Backend backend, JsonObject user) {
        StringBuilder names = new StringBuilder();
        if (user.has("skills")) {
            for (JsonElement sid : user.getAsJsonArray("skills")) {
                for (JsonElement skill : backend.list("skills")) {
                    if (skill.getAsJsonObject().get("sid").getAsInt() == sid.getAsInt()) {
                        names.append(names.length() > 0 ? " " : "").append(skill.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
        }
        return names.toString();
    }

    private static int flag(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsInt() : 0;
    }

    private static String text(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsString() : "";
    }
}
