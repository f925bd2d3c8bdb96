/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's discover screens (the feed,
 * one user's posts, a post's detail, comments and likers) and of the friends screen (follows, fans,
 * visitors, tracks). Tables: see Dynamics, "follows" and "visits".
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DiscoverApi {
    private static final int PAGE_SIZE = 10;

    public static void register(StubServer server) {
        server.route("/v1/user_dynamic/lists.html", req -> dynamics(req, row -> true));
        server.route("/v1/user_dynamic/personal_lists.html", req -> {
            int userId = req.num("user_id", 0);
            return dynamics(req, row -> row.get("user_id").getAsInt() == userId);
        });
        server.route("/v1/user_dynamic/details.html", req -> {
            int me = req.userId();
            JsonObject dynamic = Dynamics.find(req);
            JsonObject detail = Dynamics.row(req.db, dynamic, me);
            int author = dynamic.get("user_id").getAsInt();
            detail.addProperty("me_status", author == me ? 1 : 2);
            detail.addProperty("follow_status", req.db.follows(me, author) ? 1 : 2);
            return detail;
        });
        server.route("/v1/user_dynamic/del.html", req -> {
            int me = req.userId();
            JsonObject dynamic = Dynamics.find(req);
            if (dynamic.get("user_id").getAsInt() != me) throw new ApiError("只能删除自己的动态");
            int id = dynamic.get("dynamic_id").getAsInt();
            req.db.table("dynamics").remove(dynamic);
            req.db.table("dynamic_likes").removeIf(row -> row.get("dynamic_id").getAsInt() == id);
            req.db.table("dynamic_comments").removeIf(row -> row.get("dynamic_id").getAsInt() == id);
            return Db.success("删除成功");
        });
        server.route("/v1/user_dynamic/comment.html", req -> {
            int me = req.userId();
            JsonObject dynamic = Dynamics.find(req);
            JsonObject comment = new JsonObject();
            comment.addProperty("dynamic_id", dynamic.get("dynamic_id").getAsInt());
            comment.addProperty("user_id", me);
            comment.addProperty("content", req.need("content", "评论内容不能为空"));
            comment.addProperty("comment_time", Dynamics.now());
            req.db.insert("dynamic_comments", "comment_id", comment);
            return Db.success("评论成功");
        });
        server.route("/v1/user_dynamic/comment_lists.html", req -> {
            req.userId();
            int id = Dynamics.find(req).get("dynamic_id").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject comment : req.page(req.db.where("dynamic_comments", row -> row.get("dynamic_id").getAsInt() == id), PAGE_SIZE)) {
                JsonObject row = person(req.db, comment.get("user_id").getAsInt());
                row.add("content", comment.get("content"));
                row.add("comment_time", comment.get("comment_time"));
                rows.add(row);
            }
            return answer("comment_lists", rows);
        });
        server.route("/v1/user_dynamic/like_lists.html", req -> {
            req.userId();
            int id = Dynamics.find(req).get("dynamic_id").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject like : req.page(req.db.where("dynamic_likes", row -> row.get("dynamic_id").getAsInt() == id), PAGE_SIZE)) {
                rows.add(person(req.db, like.get("user_id").getAsInt()));
            }
            return answer("like_lists", rows);
        });
        // follow_status: in the follows list 1 = they follow me back; in the fans list 1 = I follow them back; else 2
        server.route("/v1/user_follow/follow_lists.html", req -> friends(req, "follow_lists", "user_id", "follow_user_id"));
        server.route("/v1/user_follow/fans_lists.html", req -> friends(req, "fans_lists", "follow_user_id", "user_id"));
        server.route("/v1/user_visit/come_lists.html", req -> visits(req, "come_lists", "visit_user_id", "user_id"));
        server.route("/v1/user_visit/visit_lists.html", req -> visits(req, "visit_lists", "user_id", "visit_user_id"));
    }

    private static JsonObject dynamics(Req req, Predicate<JsonObject> test) {
        int me = req.userId();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject dynamic : req.page(req.db.where("dynamics", test), PAGE_SIZE)) {
            rows.add(Dynamics.row(req.db, dynamic, me));
        }
        return answer("dynamic_lists", rows);
    }

    /** The rows of "follows" whose mine field is me, each as the user in its other field. */
    private static JsonObject friends(Req req, String key, String mine, String other) {
        int me = req.userId();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : req.page(req.db.where("follows", row -> row.get(mine).getAsInt() == me), PAGE_SIZE)) {
            int id = follow.get(other).getAsInt();
            JsonObject row = AccountApi.brief(req.db.user(id));
            boolean mutual = mine.equals("user_id") ? req.db.follows(id, me) : req.db.follows(me, id);
            row.addProperty("follow_status", mutual ? 1 : 2);
            rows.add(row);
        }
        return answer(key, rows);
    }

    /** The visits whose mine field is me, one row per user in the other field, latest visit first. */
    private static JsonObject visits(Req req, String key, String mine, String other) {
        int me = req.userId();
        Map<Integer, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject visit : req.db.where("visits", row -> row.get(mine).getAsInt() == me)) {
            int id = visit.get(other).getAsInt();
            JsonObject row = byUser.get(id);
            if (row == null) {
                row = AccountApi.brief(req.db.user(id));
                row.addProperty("visits", 0);
                row.add("last_visit_time", visit.get("visit_time"));
                byUser.put(id, row);
            }
            row.addProperty("visits", row.get("visits").getAsInt() + 1);
        }
        return answer(key, req.page(new ArrayList<>(byUser.values()), PAGE_SIZE));
    }

    private static JsonObject person(Db db, int userId) {
        JsonObject user = db.user(userId);
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.add("nickname", user.get("nickname"));
        row.add("avatar", user.get("avatar"));
        return row;
    }

    private static JsonObject answer(String key, List<JsonObject> rows) {
        JsonObject reply = new JsonObject();
        reply.add(key, Db.array(rows));
        return reply;
    }
}
