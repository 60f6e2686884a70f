/*
 * Stand-in for the app backend: the live home's lists (followed, nearby and newest hosts, banners) and
 * publishing and deleting a video show. The lists read the live rooms under "rooms" (a room's id is its
 * anchor's uid), the users' "follows" and "location"; the banners are seeded under "hall". Video shows are
 * the community's "circle.vshows", which its lists read: one published here shows in them at once.
 */
package backend;

import static backend.Backend.num;
import static backend.Backend.str;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class HallRoutes implements Backend.Routes {

    private interface UserRoute {
        Object handle(Backend.Request request, JsonObject me) throws Exception;
    }

    private Backend backend;

    @Override
    public void register(final Backend backend) {
        this.backend = backend;
        backend.route("/live/home/banner", request -> {
            JsonObject data = new JsonObject();
            data.add("live", backend.state.getAsJsonObject("hall").get("banners"));
            data.add("home", new JsonArray());
            return Backend.ok(data);
        });
        // Live rooms of the hosts one follows, then the others as guesses.
        signed("/live/home/follow_rooms", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("follow_rooms", rooms(me, true, room -> followed(me, room)));
            data.add("guess_rooms", rooms(me, true, room -> !followed(me, room)));
            return Backend.ok(data);
        });
        // Live rooms of hosts in one's own city, then the others as guesses.
        signed("/live/home/nearby", (request, me) -> {
            JsonObject data = new JsonObject();
            data.add("nearby_rooms", rooms(me, true, room -> sameCity(me, room)));
            data.add("guess_rooms", rooms(me, true, room -> !sameCity(me, room)));
            return Backend.ok(data);
        });
        // Every host, in one's own city first, live or not (isonline tells).
        signed("/live/home/nearest", (request, me) -> {
            JsonArray hosts = rooms(me, false, room -> sameCity(me, room));
            hosts.addAll(rooms(me, false, room -> !sameCity(me, room)));
            JsonObject data = new JsonObject();
            data.add("new_room", hosts);
            return Backend.ok(data);
        });

        signed("/feed/vshow/add", (request, me) -> {
            String content = text(request.param("content")).trim();
            String video = text(request.param("video"));
            if (content.isEmpty() || video.isEmpty()) {
                return Backend.fail(0, "文字或视频不能为空");
            }
            JsonArray shows = backend.state.getAsJsonObject("circle").getAsJsonArray("vshows");
            JsonObject show = new JsonObject();
            show.addProperty("dynamic_id", "v" + UUID.randomUUID().toString().substring(0, 8));
            show.add("uid", me.get("uid"));
            show.addProperty("screenshot", "");
            show.addProperty("verfy_video", video);
            show.addProperty("intro", content);
            if (!text(request.param("topic")).isEmpty()) {
                show.addProperty("topicId", request.param("topic"));
            }
            shows.add(show);
            return Backend.ok(null);
        });
        signed("/feed/vshow/delete", (request, me) -> {
            JsonArray shows = backend.state.getAsJsonObject("circle").getAsJsonArray("vshows");
            for (int i = 0; i < shows.size(); i++) {
                JsonObject show = shows.get(i).getAsJsonObject();
                if (show.get("dynamic_id").getAsString().equals(request.param("dynamic_id"))) {
                    if (!show.get("uid").getAsString().equals(me.get("uid").getAsString())) {
                        return Backend.fail(0, "只能删除自己的小视频");
                    }
                    shows.remove(i);
                    return Backend.ok(null);
                }
            }
            return Backend.fail(0, "小视频不存在");
        });
    }

    private interface RoomFilter {
        boolean test(JsonObject room);
    }

    /** Hall rows (HallMasterData) of the rooms that pass, but one's own; only live ones if liveOnly. */
    private JsonArray rooms(JsonObject me, boolean liveOnly, RoomFilter filter) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : backend.list("rooms")) {
            JsonObject room = e.getAsJsonObject();
            String roomId = room.get("roomid").getAsString();
            JsonObject anchor = backend.findUser("uid", roomId);
            boolean live = num(room, "islive") == 1;
            if (anchor == null || anchor == me || (liveOnly && !live) || !filter.test(room)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("roomid", room.get("roomid"));
            row.addProperty("chatRoomid", roomId);
            row.add("nickname", anchor.get("nickname"));
            row.add("appface", anchor.get("appface"));
            row.addProperty("roombg", str(room, "roombg"));
            row.addProperty("region", str(anchor, "location"));
            row.addProperty("live_type", num(room, "live_type"));
            row.addProperty("pull_stream", "rtmp://" + backend.url().substring("http://".length()) + "/live/" + roomId);
            int viewers = room.has("viewers") ? room.getAsJsonArray("viewers").size() : 0;
            row.addProperty("online_num", viewers);
            row.addProperty("view_num", viewers);
            row.addProperty("isonline", live ? 1 : 0);
            row.addProperty("follow", followed(me, room) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private static boolean followed(JsonObject me, JsonObject room) {
        return me.has("follows") && me.getAsJsonArray("follows").contains(room.get("roomid"));
    }

    private boolean sameCity(JsonObject me, JsonObject room) {
        JsonObject anchor = backend.findUser("uid", room.get("roomid").getAsString());
        return !str(me, "location").isEmpty() && str(me, "location").equals(str(anchor, "location"));
    }

    private void signed(String path, UserRoute route) {
        backend.route(path, request -> {
            JsonObject me = request.user();
            return me == null ? Backend.notSignedIn() : route.handle(request, me);
        });
    }
}
