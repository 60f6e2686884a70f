/*
 * Stand-in for the app backend: the paths of the community, sweet circle, topic, Meet tab and user
 * search screens (posts with their likes and comments, topics, video shows, feed mutes and reports,
 * skill matching, search by ID). Its seed data is the data file's "circle" part.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class CircleRoutes implements Backend.Routes {

    private static final int PAGE_SIZE = 10;

    private Backend backend;
    /** The request being answered (the server answers one at a time). */
    private Backend.Request current;
    private long started;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        started = System.currentTimeMillis();
        backend.route("/feed/dynamic/add", this::addPost);
        // The circle: every post that may be seen, but for muted authors.
        backend.route("/feed/dynamic/list", signedIn(me -> Backend.ok(postPage(me, p -> true, true))));
        backend.route("/feed/dynamic/recommend", signedIn(me -> Backend.ok(page(posts(me, p -> num(p, "recom") == 0, true), current).get("list"))));
        backend.route("/feed/dynamic/nearby", signedIn(me -> Backend.ok(page(posts(me, p -> !same(p.get("uid"), me.get("uid")), true), current).get("list"))));
        backend.route("/feed/dynamic/fuserlist", request -> userPosts(request, request.param("tuid")));
        backend.route("/feed/dynamic/fuserlist_v2", request -> {
            JsonObject post = post(request.param("dynamic_id"));
            return post == null ? Backend.fail(0, "动态不存在") : userPosts(request, post.get("uid").getAsString());
        });
        backend.route("/feed/dynamic/detail", request -> {
            JsonObject me = request.user();
            JsonObject post = post(request.param("dynamic_id"));
            if (me == null) {
                return Backend.notSignedIn();
            }
            return post == null || !canSee(me, post) ? Backend.fail(0, "动态不存在") : Backend.ok(render(post, me, false));
        });
        backend.route("/feed/dynamic/delete", request -> {
            JsonObject me = request.user();
            JsonObject post = post(request.param("dynamic_id"));
            if (me == null) {
                return Backend.notSignedIn();
            }
            if (post == null || !same(post.get("uid"), me.get("uid"))) {
                return Backend.fail(0, "只能删除自己的动态");
            }
            circle("posts").remove(post);
            return Backend.ok(null);
        });
        backend.route("/feed/social/zan", request -> like(request, true));
        backend.route("/feed/social/unzan", request -> like(request, false));
        // Likes on the user's posts; with type 1, the likes the user gave.
        backend.route("/feed/social/zanlist", signedIn(me -> {
            boolean given = "1".equals(current.param("type"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject post : all("posts")) {
                for (JsonElement e : post.getAsJsonArray("zan")) {
                    JsonObject like = e.getAsJsonObject();
                    if (given ? same(like.get("uid"), me.get("uid")) : same(post.get("uid"), me.get("uid"))) {
                        JsonObject row = render(post, me, true);
                        JsonObject by = backend.findUser("uid", (given ? post.get("uid") : like.get("uid")).getAsString());
                        row.addProperty("uid", by.get("uid").getAsString());
                        row.addProperty("uname", by.get("nickname").getAsString());
                        row.addProperty("appface", by.get("appface").getAsString());
                        row.addProperty("time", time(like));
                        rows.add(row);
                    }
                }
            }
            return Backend.ok(page(rows, current));
        }));
        // A gift on a post, from coin or the backpack ("from"); the author earns half its coin in
        // bean, and the gift joins the post's comments.
        backend.route("/feed/social/sendgift", signedIn(me -> {
            JsonObject post = post(current.param("dynamic_id"));
            JsonObject gift = find(backend.state.getAsJsonObject("chat").getAsJsonArray("gifts"), "giftid", current.param("giftid"));
            int count = num(current.params, "giftnum");
            if (post == null || gift == null || count < 1) {
                return Backend.fail(0, "礼物不存在");
            }
            JsonObject item = me.has("bag") ? find(me.getAsJsonArray("bag"), "id", current.param("giftid")) : null;
            if (current.param("from") != null) {
                if (item == null || num(item, "num") < count) {
                    return Backend.fail(0, "背包里的礼物不够了");
                }
                item.addProperty("num", num(item, "num") - count);
            } else if (num(me, "coin") < num(gift, "coin") * count) {
                return Backend.fail(-5, "能量不足，请先充值");
            } else {
                me.addProperty("coin", num(me, "coin") - num(gift, "coin") * count);
            }
            JsonObject author = backend.findUser("uid", post.get("uid").getAsString());
            author.addProperty("bean", num(author, "bean") + num(gift, "coin") * count / 2);
            JsonObject comment = new JsonObject();
            comment.addProperty("type", "gift");
            comment.add("uid", me.get("uid"));
            comment.add("giftid", gift.get("giftid"));
            comment.add("giftname", gift.get("name"));
            comment.addProperty("giftnum", count);
            post.getAsJsonArray("comments").add(comment);
            post.addProperty("giftnum", num(post, "giftnum") + 1);
            JsonObject data = new JsonObject();
            data.addProperty("giftID", gift.get("giftid").getAsString());
            data.addProperty("_mycoin", num(me, "coin"));
            return Backend.ok(data);
        }));
        backend.route("/feed/users/black", signedIn(me -> {
            blacks(me).add(current.param("tuid"));
            return Backend.reply(1, "已屏蔽TA的动态", null);
        }));
        backend.route("/feed/users/reportrs", request -> Backend.ok(circle("report_reasons")));
        backend.route("/feed/users/report", signedIn(me -> {
            Backend.Request request = current;
            if (post(request.param("dynamic_id")) == null || empty(request.param("reason"))) {
                return Backend.fail(0, "请选择举报原因");
            }
            JsonObject report = new JsonObject();
            report.add("uid", me.get("uid"));
            report.addProperty("dynamic_id", request.param("dynamic_id"));
            report.addProperty("reason", request.param("reason"));
            circle("reports").add(report);
            return Backend.reply(1, "举报成功", null);
        }));
        backend.route("/feed/users/comunity", request -> Backend.ok(circle("cards")));
        backend.route("/feed/topic/alltopics", signedIn(me -> {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : all("topics")) {
                JsonObject t = renderTopic(topic);
                JsonArray thumbs = new JsonArray();
                for (JsonObject post : topicPosts(me, topic, "getNew")) {
                    thumbs.add(thumb("dynamic", post, post.getAsJsonArray("imgs").size() > 0
                            ? post.getAsJsonArray("imgs").get(0).getAsJsonObject().get("url").getAsString() : ""));
                }
                for (JsonObject show : all("vshows")) {
                    if (same(show.get("topicId"), topic.get("id"))) {
                        thumbs.add(thumb("vshow", show, show.get("screenshot").getAsString()));
                    }
                }
                t.add("list", thumbs);
                topics.add(t);
            }
            return Backend.ok(page(topics, current).get("list"));
        }));
        backend.route("/feed/topic/get", request -> {
            JsonObject topic = topic(request.param("topic_id"));
            return topic == null ? Backend.fail(0, "话题不存在") : Backend.ok(renderTopic(topic));
        });
        for (final String order : new String[]{"getHot", "getNew"}) {
            backend.route("/feed/topic/" + order, signedIn(me -> {
                JsonObject topic = topic(current.param("topic_id"));
                if (topic == null) {
                    return Backend.fail(0, "话题不存在");
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject post : topicPosts(me, topic, order)) {
                    rows.add(render(post, me, true));
                }
                return Backend.ok(page(rows, current).get("list"));
            }));
        }
        backend.route("/feed/topic/getVshow", request -> videoShows(request, request.param("topic_id")));
        backend.route("/v1-1/match/fast", request -> videoShows(request, null));
        backend.route("/user/search", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            JsonObject user = backend.findUser("numid", request.param("numid"));
            if (user == null) {
                return Backend.fail(0, "用户不存在");
            }
            JsonObject found = new JsonObject();
            found.addProperty("uid", user.get("uid").getAsString());
            for (String field : new String[]{"nickname", "appface", "sex", "level", "isLive"}) {
                found.add(field, user.get(field));
            }
            return Backend.ok(found);
        });
        backend.route("/u/skill/get", request -> Backend.ok(backend.list("skills")));
        // People of the other sex: with the skill sid (0 and 100 are everyone), or whose name or
        // skill holds skillname.
        backend.route("/v1-1/match/skill", signedIn(me -> people(me, user -> {
            String sid = current.param("sid");
            return sid == null || sid.equals("0") || sid.equals("100") || skillIds(user).contains(sid);
        })));
        backend.route("/u/skill/search", signedIn(me -> people(me, user -> {
            String name = String.valueOf(current.param("skillname"));
            return user.get("nickname").getAsString().contains(name) || skillNames(user).contains(name);
        })));
        // The people who liked or commented on the user's posts.
        backend.route("/v1-1/match/my_list", signedIn(me -> {
            List<String> related = new ArrayList<>();
            for (JsonObject post : all("posts")) {
                if (same(post.get("uid"), me.get("uid"))) {
                    for (String list : new String[]{"zan", "comments"}) {
                        for (JsonElement e : post.getAsJsonArray(list)) {
                            related.add(e.getAsJsonObject().get("uid").getAsString());
                        }
                    }
                }
            }
            return people(me, user -> related.contains(user.get("uid").getAsString()));
        }));
        backend.route("/v1-1/match/recommend", signedIn(me -> {
            JsonArray faces = new JsonArray();
            for (JsonObject user : others(me)) {
                faces.add(user.get("appface"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("suliao_count", faces.size());
            data.addProperty("free_num", 0);
            data.add("suliao_face", faces);
            return Backend.ok(data);
        }));
        backend.route("/event/newComerTask", signedIn(me -> {
            JsonObject data = new JsonObject();
            data.addProperty("step", num(me, "newcomer_step"));
            data.add("url", circle("guide_urls"));
            return Backend.ok(data);
        }));
    }

    /** A comment sent as a paid IM message (ChatRoutes' /v1-1/im/chat_spend) joins the post it names. */
    static void comment(Backend backend, String dynamicId, JsonObject me, String content) {
        JsonObject post = find(backend.state.getAsJsonObject("circle").getAsJsonArray("posts"), "dynamic_id", dynamicId);
        if (post != null && !empty(content)) {
            JsonObject comment = new JsonObject();
            comment.addProperty("type", "comment");
            comment.add("uid", me.get("uid"));
            comment.addProperty("content", content);
            post.getAsJsonArray("comments").add(comment);
        }
    }

    /** A route for a signed-in user: the handler gets the user, and the request through request(). */
    private Backend.Route signedIn(java.util.function.Function<JsonObject, Object> handler) {
        return request -> {
            current = request;
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : handler.apply(me);
        };
    }

    private Object addPost(Backend.Request request) {
        JsonObject me = request.user();
        if (me == null) {
            return Backend.notSignedIn();
        }
        JsonObject realname = me.getAsJsonObject("realname");
        if (realname == null) {
            return Backend.fail(-10009, "请先实名认证");
        }
        if (num(realname, "state") == 1) {
            return Backend.fail(-10050, "实名认证审核中");
        }
        String type = request.param("type");
        String media = "video".equals(type) ? request.param("video") : request.param("imgs");
        if (empty(request.param("content")) && empty(media)) {
            return Backend.fail(0, "请输入内容");
        }
        JsonObject post = new JsonObject();
        post.addProperty("dynamic_id", "d" + System.nanoTime());
        post.add("uid", me.get("uid"));
        post.addProperty("type", "video".equals(type) ? "video" : "pic");
        post.addProperty("content", String.valueOf(request.param("content")));
        JsonArray imgs = new JsonArray();
        if (!empty(media)) {
            for (String key : media.split("\\|")) {
                imgs.add(image(key));
            }
        }
        if ("video".equals(type) && imgs.size() > 0) {
            post.add("video", imgs.get(0));
            imgs = new JsonArray();
        }
        post.add("imgs", imgs);
        post.addProperty("visible", num(request.params, "visible"));
        post.addProperty("recom", num(request.params, "recom"));
        if (!empty(request.param("topic"))) {
            post.addProperty("topic", request.param("topic"));
        }
        post.addProperty("time", System.currentTimeMillis());
        post.add("zan", new JsonArray());
        post.add("comments", new JsonArray());
        circle("posts").add(post);
        return Backend.ok(render(post, me, false));
    }

    /**
     * An uploaded file's address, with the size of the image it holds, or of the video (the stand-in recorder's
     * file, lines "<width>x<height> <durationMs>").
     */
    private JsonObject image(String key) {
        JsonObject img = new JsonObject();
        String url = key.startsWith("http") ? key : backend.url() + "/imgs/" + key;
        img.addProperty("url", url);
        img.addProperty("url2", url);
        img.addProperty("post", url);
        try {
            java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(backend.files.get(key)));
            img.addProperty("width", image.getWidth());
            img.addProperty("height", image.getHeight());
        } catch (Exception e) {
            String data = new String(backend.files.getOrDefault(key, new byte[0]), StandardCharsets.ISO_8859_1);
            Matcher size = Pattern.compile("^(\\d+)x(\\d+) ").matcher(data);
            boolean video = size.find();
            img.addProperty("width", video ? Integer.parseInt(size.group(1)) : 0);
            img.addProperty("height", video ? Integer.parseInt(size.group(2)) : 0);
        }
        return img;
    }

    private Object like(Backend.Request request, boolean like) {
        JsonObject me = request.user();
        JsonObject post = post(request.param("dynamic_id"));
        if (me == null) {
            return Backend.notSignedIn();
        }
        if (post == null) {
            return Backend.fail(0, "动态不存在");
        }
        if (same(post.get("uid"), me.get("uid"))) {
            return Backend.fail(0, "不能给自己点赞");
        }
        JsonArray zan = post.getAsJsonArray("zan");
        JsonObject mine = find(zan, "uid", me.get("uid").getAsString());
        if (like == (mine != null)) {
            return Backend.fail(0, like ? "已经赞过了" : "还没有赞过");
        }
        if (like) {
            JsonObject entry = new JsonObject();
            entry.add("uid", me.get("uid"));
            entry.addProperty("time", System.currentTimeMillis());
            zan.add(entry);
        } else {
            zan.remove(mine);
        }
        return Backend.ok(null);
    }

    private Object userPosts(Backend.Request request, String uid) {
        JsonObject me = request.user();
        if (me == null) {
            return Backend.notSignedIn();
        }
        current = request;
        JsonObject data = postPage(me, p -> same(p.get("uid"), uid), false);
        JsonObject user = backend.findUser("uid", uid);
        if (user != null && user != me) {
            // As on a profile: friends (following each other) chat, else one greets once.
            boolean friend = listed(me, "follows", user.get("uid")) && listed(user, "follows", me.get("uid"));
            data.addProperty("chat_flg", 1);
            data.addProperty("greet_flg", friend ? -1 : listed(me, "greeted", user.get("uid")) ? 0 : 1);
            data.addProperty("realtime_status", 1);
        }
        return Backend.ok(data);
    }

    /** One page of the visible posts that match, as SweetCircleListResponse data. */
    private JsonObject postPage(JsonObject me, Predicate<JsonObject> match, boolean hideMuted) {
        return page(posts(me, match, hideMuted), current);
    }

    /** The posts me may see that match, newest first, as the app's dynamics. */
    private List<JsonObject> posts(JsonObject me, Predicate<JsonObject> match, boolean hideMuted) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : newestFirst(all("posts"))) {
            if (canSee(me, post) && match.test(post)
                    && !(hideMuted && blacks(me).contains(new JsonPrimitive(post.get("uid").getAsString())))) {
                rows.add(render(post, me, true));
            }
        }
        return rows;
    }

    private boolean canSee(JsonObject me, JsonObject post) {
        return num(post, "visible") == 0 || same(post.get("uid"), me.get("uid"));
    }

    /** A post as SweetCircleDynamic: its author, like and comment counts for me, and its time. */
    private JsonObject render(JsonObject post, JsonObject me, boolean lastComments) {
        JsonObject d = post.deepCopy();
        JsonObject author = backend.findUser("uid", post.get("uid").getAsString());
        d.addProperty("uid", post.get("uid").getAsString());
        d.add("uname", author.get("nickname"));
        d.add("nickname", author.get("nickname"));
        d.add("appface", author.get("appface"));
        d.add("sex", author.get("sex"));
        d.add("level", author.get("level"));
        d.addProperty("noticeflg", listed(me, "follows", author.get("uid")) ? 1 : 0);
        JsonArray zan = d.remove("zan").getAsJsonArray();
        d.addProperty("zannum", zan.size());
        d.addProperty("zanflg", find(zan, "uid", me.get("uid").getAsString()) != null ? 1 : 0);
        JsonArray comments = new JsonArray();
        JsonArray all = post.getAsJsonArray("comments");
        for (int i = lastComments ? Math.max(0, all.size() - 3) : 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject().deepCopy();
            c.addProperty("uid", c.get("uid").getAsString());
            c.add("uname", backend.findUser("uid", c.get("uid").getAsString()).get("nickname"));
            comments.add(c);
        }
        d.add("comments", comments);
        d.addProperty("commentsflg", comments.size() < all.size() ? 1 : 0);
        JsonObject topic = topic(text(post, "topic"));
        if (topic != null) {
            d.add("topicId", topic.get("id"));
            d.add("topicName", topic.get("name"));
        }
        d.addProperty("time", time(post));
        return d;
    }

    private JsonObject renderTopic(JsonObject topic) {
        JsonObject t = topic.deepCopy();
        int count = 0;
        for (JsonObject post : all("posts")) {
            count += same(post.get("topic"), topic.get("id")) ? 1 : 0;
        }
        t.addProperty("attend", count + "人参与");
        return t;
    }

    private List<JsonObject> topicPosts(JsonObject me, JsonObject topic, String order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : newestFirst(all("posts"))) {
            if (canSee(me, post) && same(post.get("topic"), topic.get("id"))) {
                rows.add(post);
            }
        }
        if (order.equals("getHot")) {
            rows.sort(Comparator.comparingInt((JsonObject p) -> -p.getAsJsonArray("zan").size()));
        }
        return rows;
    }

    private JsonObject thumb(String type, JsonObject item, String img) {
        JsonObject author = backend.findUser("uid", item.get("uid").getAsString());
        JsonObject t = new JsonObject();
        t.addProperty("topicType", type);
        t.addProperty("uid", item.get("uid").getAsString());
        t.add("dynamic_id", item.get("dynamic_id"));
        t.add("content", item.has("content") ? item.get("content") : item.get("intro"));
        t.addProperty("img_url", img);
        t.add("video_url", item.get("verfy_video"));
        t.add("nickname", author.get("nickname"));
        t.add("appface", author.get("appface"));
        return t;
    }

    /** Video shows (of one topic, or all), newest first, as VideoShowListResponse. */
    private Object videoShows(Backend.Request request, String topicId) {
        if (request.user() == null) {
            return Backend.notSignedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject show : all("vshows")) {
            if (topicId == null || same(show.get("topicId"), topicId)) {
                JsonObject v = show.deepCopy();
                JsonObject author = backend.findUser("uid", show.get("uid").getAsString());
                v.addProperty("uid", show.get("uid").getAsString());
                v.add("nickname", author.get("nickname"));
                v.add("appface", author.get("appface"));
                rows.add(0, v);
            }
        }
        JsonObject data = page(rows, request);
        data.remove("islast");
        return Backend.ok(data);
    }

    /** One page of people of the other sex that match, as NewLikeResponse data (RecommendItem rows). */
    private Object people(JsonObject me, Predicate<JsonObject> match) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : others(me)) {
            if (match.test(user)) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"uid", "nickname", "appface", "sex", "age", "level", "isLive", "intro", "voiceintro"}) {
                    item.add(field, user.get(field));
                }
                JsonArray skills = new JsonArray();
                for (JsonElement skill : backend.list("skills")) {
                    if (skillIds(user).contains(skill.getAsJsonObject().get("sid").getAsString())) {
                        skills.add(skill);
                    }
                }
                item.add("skills", skills);
                item.addProperty("online", 1);
                rows.add(item);
            }
        }
        JsonObject data = page(rows, current);
        data.remove("islast");
        return Backend.ok(data);
    }

    private List<JsonObject> others(JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : backend.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user != me && num(user, "sex") != num(me, "sex")) {
                list.add(user);
            }
        }
        return list;
    }

    private List<String> skillIds(JsonObject user) {
        List<String> ids = new ArrayList<>();
        if (user.has("skills")) {
            for (JsonElement sid : user.getAsJsonArray("skills")) {
                ids.add(sid.getAsString());
            }
        }
        return ids;
    }

    private String skillNames(JsonObject user) {
        StringBuilder names = new StringBuilder();
        for (JsonElement skill : backend.list("skills")) {
            if (skillIds(user).contains(skill.getAsJsonObject().get("sid").getAsString())) {
                names.append(skill.getAsJsonObject().get("name").getAsString()).append(' ');
            }
        }
        return names.toString();
    }

    /** Rows of the asked page ("page", from 1) as {list, islast}. */
    private static JsonObject page(List<JsonObject> rows, Backend.Request request) {
        int page = Math.max(1, num(request.params, "page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("islast", page * PAGE_SIZE >= rows.size() ? 1 : 0);
        return data;
    }

    private JsonArray circle(String key) {
        JsonObject circle = backend.state.getAsJsonObject("circle");
        if (!circle.has(key)) {
            circle.add(key, new JsonArray());
        }
        return circle.getAsJsonArray(key);
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : circle(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> newestFirst(List<JsonObject> posts) {
        posts.sort(Comparator.comparingLong((JsonObject p) -> -stamp(p)));
        return posts;
    }

    /** The uids whose posts me has muted. */
    private JsonArray blacks(JsonObject me) {
        if (!me.has("feed_black")) {
            me.add("feed_black", new JsonArray());
        }
        return me.getAsJsonArray("feed_black");
    }

    private static boolean listed(JsonObject o, String field, JsonElement value) {
        return o.has(field) && o.getAsJsonArray(field).contains(value);
    }

    private JsonObject post(String id) {
        return find(circle("posts"), "dynamic_id", id);
    }

    private JsonObject topic(String id) {
        return find(circle("topics"), "id", id);
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (value != null && e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seed gives "ago" in minutes; posts made here carry their time. */
    private long stamp(JsonObject item) {
        return item.has("time") ? item.get("time").getAsLong() : started - num(item, "ago") * 60000L;
    }

    private String time(JsonObject item) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(stamp(item)));
    }

    private static boolean same(JsonElement a, Object b) {
        return a != null && b != null && a.getAsString().equals(b instanceof JsonElement ? ((JsonElement) b).getAsString() : b.toString());
    }

    private static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    private static int num(java.util.Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
