/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's profile screens: a
 * user's homepage (and the visit it records), editing my profile, uploading pictures, my album and
 * claiming the bear. A user's album is kept in the user's row as "album": [{id, images}], so
 * /v1/user/info.html shows it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

public class ProfileApi {

    /** What an upload of one type does with the stored file's URL (the reply already holds success_msg and images). */
    public interface UploadType {
        void use(Req req, JsonObject user, String url, JsonObject reply);
    }

    /** The types /v1/upload/images.html takes; another area adds its own with put. */
    public static final Map<String, UploadType> UPLOAD_TYPES = new HashMap<>();

    static {
        UPLOAD_TYPES.put("avatar", (req, user, url, reply) -> {
            user.addProperty("avatar", url);
            updateProfileStatus(user);
        });
        UPLOAD_TYPES.put("album", (req, user, url, reply) -> {
            JsonObject picture = new JsonObject();
            picture.addProperty("id", nextAlbumId(req.db));
            picture.addProperty("images", url);
            album(user).add(picture);
            updateProfileStatus(user);
            reply.addProperty("album_id", picture.get("id").getAsInt());
        });
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** the day of each month (January first) from which the next sign begins */
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static void register(StubServer server) {
        server.route("/v1/user/personal.html", ProfileApi::personal);
        server.route("/v1/okami/get_bear.html", req -> {
            JsonObject user = req.user();
            if (!user.has("bear_get_status") || user.get("bear_get_status").getAsInt() != 2) throw new ApiError("没有可领取的熊");
            user.addProperty("bear_get_status", 1);
            return Db.success("领取成功");
        });
        server.route("/v1/user/modify_profile.html", req -> {
            JsonObject user = req.user();
            String type = req.need("type", "参数错误");
            switch (type) {
                case "nickname":
                    user.addProperty("nickname", req.need("field", "请输入昵称"));
                    break;
                case "per_sign":
                    user.addProperty("per_sign", req.need("field", "请输入签名"));
                    break;
                case "gender":
                    int gender = req.num("field", 0);
                    if (gender != 1 && gender != 2) throw new ApiError("参数错误");
                    user.addProperty("gender", gender);
                    break;
                case "birthday":
                    LocalDate birthday = birthday(req.need("field", "请选择生日"));
                    if (birthday == null || birthday.isAfter(LocalDate.now())) throw new ApiError("生日格式错误");
                    user.addProperty("birthday", birthday.toString());
                    user.addProperty("age", Period.between(birthday, LocalDate.now()).getYears());
                    break;
                default:
                    throw new ApiError("参数错误");
            }
            return Db.success("修改成功");
        });
        server.route("/v1/upload/images.html", req -> {
            JsonObject user = req.user();
            UploadType type = UPLOAD_TYPES.get(req.need("type", "参数错误"));
            if (type == null) throw new ApiError("参数错误");
            if (req.files("images").isEmpty()) throw new ApiError("请选择图片");
            String url = req.db.saveUpload(req.files("images").get(0));
            JsonObject reply = Db.success("上传成功");
            reply.addProperty("images", url);
            type.use(req, user, url, reply);
            return reply;
        });
        server.route("/v1/user_album/del.html", req -> {
            JsonArray album = album(req.user());
            int id = req.num("album_id", 0);
            for (JsonElement picture : album) {
                if (picture.getAsJsonObject().get("id").getAsInt() == id) {
                    album.remove(picture);
                    updateProfileStatus(req.user());
                    return Db.success("删除成功");
                }
            }
            throw new ApiError("图片不存在");
        });
    }

    /** A user's homepage; opening another user's page records the visit (every visit is kept). */
    private static Object personal(Req req) {
        int me = req.userId();
        JsonObject user = req.db.user(req.num("user_id", 0));
        if (user == null) throw new ApiError("用户不存在");
        int id = user.get("user_id").getAsInt();
        if (id != me) {
            JsonObject visit = new JsonObject();
            visit.addProperty("user_id", me);
            visit.addProperty("visit_user_id", id);
            visit.addProperty("visit_time", Dynamics.now());
            req.db.insert("visits", "id", visit);
        }
        JsonObject reply = AccountApi.brief(user);
        reply.addProperty("me_status", id == me ? 1 : 2);
        reply.addProperty("follow_status", req.db.follows(me, id) ? 1 : 2);
        reply.addProperty("fans", req.db.where("follows", row -> row.get("follow_user_id").getAsInt() == id).size());
        reply.addProperty("okami_status", user.get("okami_status").getAsInt());
        reply.addProperty("yunxin_accid", AccountApi.imAccount(id));
        LocalDate birthday = user.has("birthday") ? birthday(user.get("birthday").getAsString()) : null;
        reply.addProperty("constellation", birthday == null ? "" : constellation(birthday));

        JsonArray focus = new JsonArray();
        for (JsonElement picture : album(user)) focus.add(picture.getAsJsonObject().get("images"));
        reply.add("focus", focus);

        JsonArray skills = new JsonArray();
        for (JsonObject offer : req.db.where("okami_skills", row -> row.get("user_id").getAsInt() == id && row.has("status") && row.get("status").getAsInt() == 1)) {
            JsonObject skill = req.db.find("skills", "skill_id", offer.get("skill_id").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("okami_skill_id", offer.get("okami_skill_id").getAsInt());
            row.addProperty("receipts", offer.has("orders_num") ? offer.get("orders_num").getAsInt() : 0);
            row.addProperty("skill_name", skill.get("skill_name").getAsString());
            row.addProperty("skill_icon", skill.get("skill_image").getAsString());
            row.addProperty("price", offer.get("price").getAsString());
            row.addProperty("price_unit", "元");
            row.addProperty("price_type", offer.get("price_unit").getAsString());
            row.addProperty("skill_grade", offer.get("game_level").getAsString());
            skills.add(row);
        }
        reply.add("okami_skill_lists", skills);

        // the newest post: 100 none, 1 a text post, 2 a post with pictures
        java.util.List<JsonObject> posts = req.db.where("dynamics", row -> row.get("user_id").getAsInt() == id);
        if (posts.isEmpty()) {
            reply.addProperty("dynamic_status", 100);
        } else if (posts.get(0).get("images_lists").getAsJsonArray().size() > 0) {
            reply.addProperty("dynamic_status", 2);
            reply.add("dynamic_images_lists", posts.get(0).get("images_lists").deepCopy());
        } else {
            reply.addProperty("dynamic_status", 1);
            reply.addProperty("dynamic_text", posts.get(0).get("content").getAsString());
            reply.addProperty("dynamic_text_publish_time", posts.get(0).get("publish_time").getAsString());
        }
        return reply;
    }

    /** The user's album, made empty if the row has none. */
    private static JsonArray album(JsonObject user) {
        if (!user.has("album")) user.add("album", new JsonArray());
        return user.getAsJsonArray("album");
    }

    private static int nextAlbumId(Db db) {
        int max = 0;
        for (JsonObject user : db.table("users")) {
            for (JsonElement picture : album(user)) max = Math.max(max, picture.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** The profile is complete (the user may apply to be a companion) once it has an avatar and an album picture. */
    private static void updateProfileStatus(JsonObject user) {
        boolean complete = !user.get("avatar").getAsString().isEmpty() && album(user).size() > 0;
        user.addProperty("profile_status", complete ? 1 : 0);
    }

    private static LocalDate birthday(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String constellation(LocalDate day) {
        int month = day.getMonthValue();
        return day.getDayOfMonth() < SIGN_STARTS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
