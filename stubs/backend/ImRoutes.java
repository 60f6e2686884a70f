/*
 * Stand-in for the app backend: its side of the IM cloud stand-in (NimCloud). A fresh backend gives a fresh
 * cloud that accepts each user's netease_token and knows their name and avatar, and the official account's name.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.cloud.NimCloud;

class ImRoutes implements Backend.Routes {

    @Override
    public void register(Backend backend) {
        NimCloud.reset();
        for (JsonElement element : backend.list("users")) {
            JsonObject user = element.getAsJsonObject();
            String uid = user.get("uid").getAsString();
            NimCloud.registerAccount(uid, user.get("netease_token").getAsString());
            NimCloud.putUser(uid, user.get("nickname").getAsString(), user.get("appface").getAsString());
        }
        // The official account (10000), under the name its notices give it.
        for (JsonElement element : backend.state.getAsJsonObject("chat").getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject();
            NimCloud.putUser(notice.get("uid").getAsString(), notice.get("nickname").getAsString(), "");
        }
    }
}
