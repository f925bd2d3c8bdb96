/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's home screens: the posts
 * of the users one follows, searching users by nickname and publishing a post with pictures.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HomeApi {
    static final int PAGE_SIZE = 10;

    public static void register(StubServer server) {
        server.route("/v1/user_dynamic/follow_lists.html", req -> {
            int me = req.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dynamic : req.page(req.db.where("dynamics", row -> req.db.follows(me, row.get("user_id").getAsInt())), PAGE_SIZE)) {
                rows.add(Dynamics.row(req.db, dynamic, me));
            }
            JsonObject reply = new JsonObject();
            reply.add("dynamic_lists", Db.array(rows));
            return reply;
        });
        server.route("/v1/user/search.html", req -> {
            req.user();
            String name = req.need("name", "请输入搜索内容");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject user : req.page(req.db.where("users", row -> row.get("nickname").getAsString().contains(name)), PAGE_SIZE)) {
                rows.add(AccountApi.brief(user));
            }
            JsonObject reply = new JsonObject();
            reply.add("search_lists", Db.array(rows));
            return reply;
        });
        server.route("/v1/user_dynamic/publish.html", req -> {
            int me = req.userId();
            String content = req.str("content") == null ? "" : req.str("content");
            List<Req.Upload> files = req.files("images[]");
            if (content.trim().isEmpty() && files.isEmpty()) throw new ApiError("请输入内容或选择图片");
            JsonArray images = new JsonArray();
            for (Req.Upload file : files) images.add(req.db.saveUpload(file));
            JsonObject dynamic = new JsonObject();
            dynamic.addProperty("user_id", me);
            dynamic.addProperty("content", content);
            dynamic.add("images_lists", images);
            dynamic.addProperty("publish_time", Dynamics.now());
            req.db.insert("dynamics", "dynamic_id", dynamic);
            return Db.success("发布成功");
        });
    }
}
