/*
 * Stand-in for the app backend: the paths the core classes call (host check, device id, installed
 * apps) and the upload host's /image/index. The seed's pictures ("seed/<name>.png": users' avatars,
 * gifts' pictures) are plain-colour images, served like uploads on the image host.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class CoreRoutes implements Backend.Routes {

    @Override
    public void register(final Backend backend) {
        seedPictures(backend, backend.state);
        // The hosts to use: this server for API and uploads, its /imgs for images.
        backend.route("/cfg/checkDomain", request -> {
            JsonObject hosts = new JsonObject();
            hosts.addProperty("api", backend.url());
            hosts.addProperty("cdn", backend.url() + "/imgs");
            hosts.addProperty("upload", backend.url());
            return Backend.ok(hosts);
        });
        backend.route("/cfg/initBuvid", request -> {
            String buvid = request.param("buvid");
            JsonArray devices = backend.list("devices");
            if (buvid == null || buvid.isEmpty()) {
                return Backend.fail(0, "no buvid");
            }
            if (!devices.contains(new com.google.gson.JsonPrimitive(buvid))) {
                devices.add(buvid);
            }
            return Backend.ok(buvid);
        });
        backend.route("/user/updatePackages", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return Backend.notSignedIn();
            }
            user.addProperty("packages", request.param("packages"));
            return Backend.ok(null);
        });
        // Keeps the "file" part under a new key (a video, type=video, as .mp4) and answers the key.
        backend.route("/image/index", request -> {
            if (request.user() == null) {
                return Backend.notSignedIn();
            }
            Backend.Part file = request.files.get("file");
            if (file == null || file.data.length == 0) {
                return Backend.fail(0, "no file");
            }
            JsonArray uploads = backend.list("uploads");
            String name = file.fileName;
            String key = "upload/" + (uploads.size() + 1) + ("video".equals(request.param("type")) ? ".mp4"
                    : name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
            JsonObject upload = new JsonObject();
            upload.addProperty("key", key);
            upload.addProperty("contentType", file.contentType);
            upload.add("params", Backend.gson.toJsonTree(request.params));
            uploads.add(upload);
            backend.files.put(key, file.data);
            return Backend.ok(key);
        });
    }

    /** Makes each "seed/..." picture the seed names a plain-colour image and puts its address in its place. */
    private static void seedPictures(Backend backend, JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                seedPictures(backend, e);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
                if (value.startsWith("seed/")) {
                    backend.files.put(value, SettingsRoutes.plainImage(0xFF000000 | value.hashCode()));
                    field.setValue(new JsonPrimitive(backend.url() + "/imgs/" + value));
                } else {
                    seedPictures(backend, field.getValue());
                }
            }
        }
    }
}
