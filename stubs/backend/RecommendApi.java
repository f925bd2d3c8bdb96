/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's recommend screens: skill
 * types, the companions' offers (okami_skills), their reviews, the home banners, popup and share data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RecommendApi {
    private static final int PAGE_SIZE = 10;

    public static void register(StubServer server) {
        server.route("/v1/skill/index_slide_lists.html", req -> {
            JsonArray strip = skillList(req.db);
            // The app opens the full type list from the strip's last tile, whatever it holds.
            JsonObject all = new JsonObject();
            all.addProperty("icon", "");
            all.addProperty("name", "全部");
            all.addProperty("skill_id", 0);
            strip.add(all);
            return reply("skill_lists", strip);
        });
        server.route("/v1/skill/more_skill_lists.html", req -> reply("skill_lists", skillList(req.db)));
        server.route("/v1/skill/index_rec_lists.html", req -> {
            JsonArray categories = new JsonArray();
            for (JsonObject skill : req.db.table("skills")) {
                int skillId = skill.get("skill_id").getAsInt();
                List<JsonObject> offers = listed(req.db, offer -> offer.get("skill_id").getAsInt() == skillId);
                if (offers.isEmpty()) continue;
                offers.sort(Comparator.comparingInt((JsonObject offer) -> offer.get("orders_num").getAsInt()).reversed());
                JsonArray cards = new JsonArray();
                for (JsonObject offer : offers.subList(0, Math.min(4, offers.size()))) cards.add(card(req.db, offer));
                JsonObject category = new JsonObject();
                category.addProperty("name", skill.get("skill_name").getAsString());
                category.addProperty("skill_id", skillId);
                category.add("okami_skill_lists", cards);
                categories.add(category);
            }
            return reply("skill_lists", categories);
        });
        server.route("/v1/okami_skill/index_extend.html", req -> {
            JsonObject extend = req.db.table("index_extend").get(0).deepCopy();
            JsonArray slides = new JsonArray();
            for (JsonObject banner : req.db.table("banners")) slides.add(banner.deepCopy());
            extend.addProperty("activity_status", slides.size() > 0 ? 1 : 0);
            extend.add("activity", slides);
            return extend;
        });
        server.route("/v1/okami_skill/map.html", req -> {
            int skillId = skill(req.db, req.num("skill_id", 0)).get("skill_id").getAsInt();
            JsonArray genders = new JsonArray();
            String[] names = {"男", "女"};
            for (int gender = 1; gender <= 2; gender++) {
                JsonObject row = new JsonObject();
                row.addProperty("name", names[gender - 1]);
                row.addProperty("gender", gender);
                genders.add(row);
            }
            JsonArray grades = new JsonArray();
            for (JsonObject grade : req.db.table("skill_grades")) {
                if (grade.get("skill_id").getAsInt() != skillId) continue;
                JsonObject row = new JsonObject();
                row.add("name", grade.get("name"));
                row.add("skill_grade_id", grade.get("skill_grade_id"));
                grades.add(row);
            }
            JsonObject reply = reply("gender", genders);
            reply.add("skill_grade", grades);
            return reply;
        });
        server.route("/v1/okami_skill/lists.html", req -> {
            int skillId = req.num("skill_id", 0);
            int gender = req.num("gender", 0);
            int gradeId = req.num("skill_grade_id", 0);
            List<JsonObject> offers = listed(req.db, offer -> offer.get("skill_id").getAsInt() == skillId
                    && (gender == 0 || owner(req.db, offer).get("gender").getAsInt() == gender)
                    && (gradeId == 0 || offer.has("skill_grade_id") && offer.get("skill_grade_id").getAsInt() == gradeId));
            JsonArray rows = new JsonArray();
            for (JsonObject offer : req.page(offers, PAGE_SIZE)) {
                JsonObject row = card(req.db, offer);
                row.addProperty("price", offer.get("price").getAsInt());
                rows.add(row);
            }
            return reply("okami_skill_lists", rows);
        });
        server.route("/v1/okami_skill/info.html", RecommendApi::info);
        server.route("/v1/okami_skill/evaluate_lists.html", req -> {
            int offerId = offer(req.db, req.num("okami_skill_id", 0)).get("okami_skill_id").getAsInt();
            JsonArray rows = new JsonArray();
            for (JsonObject evaluation : req.page(evaluations(req.db, offerId), PAGE_SIZE)) {
                JsonObject author = req.db.user(evaluation.get("user_id").getAsInt());
                JsonObject row = evaluation.deepCopy();
                row.add("nickname", author.get("nickname"));
                row.add("avatar", author.get("avatar"));
                rows.add(row);
            }
            return reply("evaluate_lists", rows);
        });
        server.route("/v1/share/android_h5_okami_skill.html", req -> {
            JsonObject offer = offer(req.db, req.num("okami_skill_id", 0));
            JsonObject owner = owner(req.db, offer);
            JsonObject share = new JsonObject();
            share.addProperty("title", owner.get("nickname").getAsString() + "的" + skill(req.db, offer.get("skill_id").getAsInt()).get("skill_name").getAsString());
            share.addProperty("describe", offer.get("remarks").getAsString());
            share.addProperty("h5", "https://h5.app.example/okami_skill.html?okami_skill_id=" + offer.get("okami_skill_id").getAsInt());
            share.add("avatar", owner.get("avatar"));
            return share;
        });
    }

    /** One offer as its page shows it, seen by the logged-in user (or by a visitor without login). */
    private static Object info(Req req) {
        JsonObject offer = offer(req.db, req.num("okami_skill_id", 0));
        JsonObject owner = owner(req.db, offer);
        int ownerId = owner.get("user_id").getAsInt();
        int viewerId = req.str("access_token") != null && req.db.find("users", "access_token", req.str("access_token")) != null ? req.userId() : 0;
        List<JsonObject> evaluations = evaluations(req.db, offer.get("okami_skill_id").getAsInt());
        int good = 0;
        for (JsonObject evaluation : evaluations) if (evaluation.get("score").getAsInt() >= 4) good++;

        JsonObject info = new JsonObject();
        info.add("okami_skill_id", offer.get("okami_skill_id"));
        info.addProperty("okami_user_id", ownerId);
        info.addProperty("me_status", viewerId == ownerId ? 1 : 2);
        info.addProperty("follow_status", req.db.follows(viewerId, ownerId) ? 1 : 0);
        for (String field : new String[]{"nickname", "avatar", "gender", "age", "user_grade"}) info.add(field, owner.get(field));
        info.addProperty("yunxin_accid", AccountApi.imAccount(ownerId));
        info.addProperty("skill_name", skill(req.db, offer.get("skill_id").getAsInt()).get("skill_name").getAsString());
        info.addProperty("skill_grade", text(offer, "game_level", "0"));
        info.addProperty("price", String.valueOf(offer.get("price").getAsInt()));
        info.addProperty("price_unit", "元");
        info.add("price_type", offer.get("price_unit"));
        info.addProperty("receipts_text", "已接单" + offer.get("orders_num").getAsInt() + "次");
        info.addProperty("evaluates", evaluations.size());
        info.addProperty("praise", evaluations.isEmpty() ? "暂无评价" : "好评率" + good * 100 / evaluations.size() + "%");
        info.addProperty("audio", text(offer, "audio", ""));
        info.addProperty("audio_duration", offer.has("elpased") ? offer.get("elpased").getAsInt() : 0);
        info.addProperty("tags", text(offer, "tags", ""));
        info.addProperty("remarks", text(offer, "remarks", ""));
        boolean receiving = !owner.has("receipt_status") || owner.get("receipt_status").getAsInt() == 1;
        JsonObject receipt = new JsonObject();
        receipt.addProperty("status", receiving ? 1 : 0);
        receipt.addProperty("color", receiving ? "#4caf50" : "#9e9e9e");
        receipt.addProperty("text", receiving ? "可接单" : "休息中");
        info.add("receipt_status_group", receipt);
        info.add("focus", offer.get("images").deepCopy());
        return info;
    }

    private static JsonObject reply(String key, JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.add(key, rows);
        return reply;
    }

    private static JsonArray skillList(Db db) {
        JsonArray rows = new JsonArray();
        for (JsonObject skill : db.table("skills")) {
            JsonObject row = new JsonObject();
            row.add("icon", skill.get("skill_image"));
            row.add("name", skill.get("skill_name"));
            row.add("skill_id", skill.get("skill_id"));
            rows.add(row);
        }
        return rows;
    }

    /** The listed offers (status 1) that pass the test, newest first. */
    private static List<JsonObject> listed(Db db, java.util.function.Predicate<JsonObject> test) {
        return new ArrayList<>(db.where("okami_skills", offer -> offer.get("status").getAsInt() == 1 && test.test(offer)));
    }

    /** An offer as the lists show it; price as text (the home grid reads a String). */
    private static JsonObject card(Db db, JsonObject offer) {
        JsonObject owner = owner(db, offer);
        JsonArray images = offer.get("images").getAsJsonArray();
        JsonObject card = new JsonObject();
        card.add("okami_skill_id", offer.get("okami_skill_id"));
        card.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : owner.get("avatar").getAsString());
        card.addProperty("price", String.valueOf(offer.get("price").getAsInt()));
        card.add("nickname", owner.get("nickname"));
        card.addProperty("receipts_text", "已接单" + offer.get("orders_num").getAsInt() + "次");
        card.addProperty("price_unit", "元");
        card.add("price_type", offer.get("price_unit"));
        return card;
    }

    private static List<JsonObject> evaluations(Db db, int offerId) {
        return db.where("evaluations", row -> row.get("okami_skill_id").getAsInt() == offerId);
    }

    private static JsonObject skill(Db db, int skillId) {
        JsonObject skill = db.find("skills", "skill_id", skillId);
        if (skill == null) throw new ApiError("技能不存在");
        return skill;
    }

    private static JsonObject offer(Db db, int offerId) {
        JsonObject offer = db.find("okami_skills", "okami_skill_id", offerId);
        if (offer == null) throw new ApiError("技能不存在");
        return offer;
    }

    private static JsonObject owner(Db db, JsonObject offer) {
        return db.user(offer.get("user_id").getAsInt());
    }

    private static String text(JsonObject row, String field, String otherwise) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : otherwise;
    }
}
