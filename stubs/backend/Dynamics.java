/*
 * Part of the backend stand-in (see StubServer): users' posts ("dynamics") as every feed shows them,
 * and liking them. Tables: dynamics {dynamic_id, user_id, content, images_lists, publish_time},
 * dynamic_likes {dynamic_id, user_id, like_time}, dynamic_comments {comment_id, dynamic_id, user_id,
 * content, comment_time}.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Dynamics {

    public static void register(StubServer server) {
        server.route("/v1/user_dynamic/like.html", req -> {
            int me = req.userId();
            JsonObject dynamic = find(req);
            if (!liked(req.db, dynamic, me)) {
                JsonObject like = new JsonObject();
                like.addProperty("dynamic_id", dynamic.get("dynamic_id").getAsInt());
                like.addProperty("user_id", me);
                like.addProperty("like_time", now());
                req.db.insert("dynamic_likes", "id", like);
            }
            return Db.success("点赞成功");
        });
        server.route("/v1/user_dynamic/cancel_like.html", req -> {
            int me = req.userId();
            int id = find(req).get("dynamic_id").getAsInt();
            req.db.table("dynamic_likes").removeIf(row -> row.get("dynamic_id").getAsInt() == id && row.get("user_id").getAsInt() == me);
            return Db.success("已取消点赞");
        });
    }

    /** The post the dynamic_id field names; refused if there is none. */
    public static JsonObject find(Req req) {
        JsonObject dynamic = req.db.find("dynamics", "dynamic_id", req.num("dynamic_id", 0));
        if (dynamic == null) throw new ApiError("动态不存在");
        return dynamic;
    }

    public static boolean liked(Db db, JsonObject dynamic, int userId) {
        int id = dynamic.get("dynamic_id").getAsInt();
        return !db.where("dynamic_likes", row -> row.get("dynamic_id").getAsInt() == id && row.get("user_id").getAsInt() == userId).isEmpty();
    }

    /** The post as the lists show it to the viewer: its author, counts and the viewer's like_status (1 liked, 2 not). */
    public static JsonObject row(Db db, JsonObject dynamic, int viewerId) {
        JsonObject row = AccountApi.brief(db.user(dynamic.get("user_id").getAsInt()));
        int id = dynamic.get("dynamic_id").getAsInt();
        row.addProperty("dynamic_id", id);
        row.addProperty("content", dynamic.get("content").getAsString());
        row.addProperty("publish_time", dynamic.get("publish_time").getAsString());
        row.add("images_lists", dynamic.get("images_lists").deepCopy());
        row.addProperty("likes", db.where("dynamic_likes", like -> like.get("dynamic_id").getAsInt() == id).size());
        row.addProperty("comments", db.where("dynamic_comments", comment -> comment.get("dynamic_id").getAsInt() == id).size());
        row.addProperty("like_status", liked(db, dynamic, viewerId) ? 1 : 2);
        return row;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
