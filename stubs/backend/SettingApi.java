/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's setting screens (version
 * check, real-name check, password, bound phone and WeChat) and of applying for a skill. An applied
 * skill becomes the user's offer, a row of okami_skills (see HELPERS' shapes) with the fields
 * image, aptitude and skill_grade_id kept for editing; the grades a skill asks for are the rows of
 * skill_grades {skill_grade_id, skill_id, name}. Published app releases are rows of android_releases
 * {update_h5}, the newest last.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SettingApi {

    public static void register(StubServer server) {
        server.route("/v1/version_update/android.html", req -> {
            List<JsonObject> releases = req.db.where("android_releases", row -> true);
            JsonObject reply = new JsonObject();
            reply.addProperty("is_update", releases.isEmpty() ? 2 : 1);
            if (!releases.isEmpty()) reply.add("update_h5", releases.get(0).get("update_h5"));
            return reply;
        });
        server.route("/v1/user_name_auth/auth.html", req -> {
            JsonObject user = req.user();
            String name = req.need("name", "数据不能为空");
            String number = req.need("ident_number", "数据不能为空");
            String photo = req.need("hand_ident_photo", "请上传手持身份证照片");
            int status = user.get("name_auth_status").getAsInt();
            if (status == 1 || status == 2) throw new ApiError("已提交过实名认证");
            if (!number.matches("\\d{17}[\\dXx]|\\d{15}")) throw new ApiError("身份证号格式错误");
            user.addProperty("real_name", name);
            user.addProperty("ident_number", number);
            user.addProperty("hand_ident_photo", photo);
            user.addProperty("name_auth_status", 2);
            user.addProperty("name_auth_text", "实名认证审核中，请耐心等待");
            return Db.success("提交成功，请等待审核");
        });
        server.route("/v1/user/modify_password.html", req -> {
            JsonObject user = req.user();
            String password = req.need("password", "数据不完整");
            if (!user.get("password").getAsString().equals(req.need("old_password", "数据不完整"))) throw new ApiError("原密码错误");
            if (!password.equals(req.need("confirm_password", "数据不完整"))) throw new ApiError("两次输入的密码不一致");
            user.addProperty("password", password);
            return Db.success("密码修改成功");
        });
        server.route("/v1/user/modify_mobile_bind.html", req -> {
            JsonObject user = req.user();
            String mobile = req.need("mobile", "手机号不能为空");
            if (!user.get("password").getAsString().equals(req.str("password"))) throw new ApiError("密码错误");
            if (req.db.find("users", "mobile", mobile) != null) throw new ApiError("该手机号已被绑定");
            AccountApi.checkCode(req, "mobile_bind");
            user.addProperty("mobile", mobile);
            return Db.success("手机号更换成功");
        });
        server.route("/v1/user/wechat_remove_bind.html", req -> {
            JsonObject user = req.user();
            if (!user.has("wechat_openid")) throw new ApiError("尚未绑定微信");
            user.remove("wechat_openid");
            user.addProperty("wechat_bind_status", 0);
            return Db.success("解绑成功");
        });
        server.route("/v1/user/wechat_bind.html", req -> {
            JsonObject user = req.user();
            // WeChat's login code is made into an openid here by prefixing "wx_", so the same code
            // always gives the same openid; WeChat itself gives the openid only when the server
            // exchanges the code with its OAuth access_token API, and each code can be used once.
            String openid = "wx_" + req.need("code", "授权失败");
            JsonObject owner = req.db.find("users", "wechat_openid", openid);
            if (owner != null && owner != user) throw new ApiError("该微信已绑定其他账号");
            user.addProperty("wechat_openid", openid);
            user.addProperty("wechat_bind_status", 1);
            return Db.success("绑定成功");
        });
        server.route("/v1/skill/info.html", req -> form(req.db, skill(req.db, req.num("skill_id", 0))));
        server.route("/v1/skill/my_info.html", req -> {
            JsonObject offer = myOffer(req);
            JsonObject reply = form(req.db, skill(req.db, offer.get("skill_id").getAsInt()));
            for (String field : new String[]{"image", "aptitude", "audio", "remarks", "skill_grade_id"}) reply.add(field, offer.get(field));
            reply.add("audio_duration", offer.get("elpased"));
            return reply;
        });
        server.route("/v1/skill/auth.html", req -> {
            JsonObject user = req.user();
            JsonObject skill = skill(req.db, req.num("skill_id", 0));
            int skillId = skill.get("skill_id").getAsInt();
            if (!req.db.where("okami_skills", row -> row.get("user_id").getAsInt() == user.get("user_id").getAsInt()
                    && row.get("skill_id").getAsInt() == skillId).isEmpty()) throw new ApiError("你已申请过该技能");
            JsonObject offer = new JsonObject();
            offer.addProperty("skill_id", skillId);
            offer.add("user_id", user.get("user_id"));
            offer.addProperty("price", 10);
            offer.addProperty("price_unit", "小时");
            offer.addProperty("orders_num", 0);
            offer.addProperty("status", 1);
            update(req, offer, true);
            req.db.insert("okami_skills", "okami_skill_id", offer);
            user.addProperty("okami_status", 1);
            return Db.success("申请成功");
        });
        server.route("/v1/skill/modify.html", req -> {
            update(req, myOffer(req), false);
            return Db.success("修改成功");
        });
        server.route("/v1/upload/audio.html", req -> {
            req.user();
            if (req.files("audio").isEmpty()) throw new ApiError("请选择音频");
            JsonObject reply = Db.success("上传成功");
            reply.addProperty("audio", req.db.saveUpload(req.files("audio").get(0)));
            return reply;
        });
        // the real-name photo and a skill's pictures are only kept: their URLs come back with the forms
        for (String type : new String[]{"hand_ident_photo", "image", "aptitude"}) {
            ProfileApi.UPLOAD_TYPES.put(type, (req, user, url, reply) -> {
            });
        }
    }

    private static JsonObject skill(Db db, int skillId) {
        JsonObject skill = db.find("skills", "skill_id", skillId);
        if (skill == null) throw new ApiError("技能不存在");
        return skill;
    }

    /** The offer okami_skill_id names, refused unless it is the user's. */
    private static JsonObject myOffer(Req req) {
        JsonObject offer = req.db.find("okami_skills", "okami_skill_id", req.num("okami_skill_id", 0));
        if (offer == null || offer.get("user_id").getAsInt() != req.userId()) throw new ApiError("技能不存在");
        return offer;
    }

    /** What the application form of the skill asks for: tips, the grades to pick from, an example. */
    private static JsonObject form(Db db, JsonObject skill) {
        String name = skill.get("skill_name").getAsString();
        JsonArray grades = grades(db, skill.get("skill_id").getAsInt());
        JsonObject form = new JsonObject();
        form.addProperty("name", name);
        form.addProperty("image_remarks", "上传一张本人形象照");
        form.addProperty("aptitude_remarks", "上传" + name + "的段位或资质截图");
        form.addProperty("audio_remarks", "录一段" + name + "的语音介绍");
        form.addProperty("grade_status", grades.size() == 0 ? 0 : 1);
        form.add("skill_grade", grades);
        form.add("aptitude_example", skill.get("skill_image"));
        return form;
    }

    /** The grades the skill asks to pick from, as {id, text} (none: it asks for no grade). */
    private static JsonArray grades(Db db, int skillId) {
        JsonArray grades = new JsonArray();
        for (JsonObject grade : db.table("skill_grades")) {
            if (grade.get("skill_id").getAsInt() != skillId) continue;
            JsonObject item = new JsonObject();
            item.add("id", grade.get("skill_grade_id"));
            item.add("text", grade.get("name"));
            grades.add(item);
        }
        return grades;
    }

    /**
     * Writes the form's fields into the offer: on a new application every field is required, on
     * a change only those sent (remarks always).
     */
    private static void update(Req req, JsonObject offer, boolean all) {
        for (String field : new String[]{"image", "aptitude", "audio"}) {
            String value = all ? req.need(field, "数据不完整") : req.str(field);
            if (value != null && !value.isEmpty()) offer.addProperty(field, value);
        }
        JsonArray images = new JsonArray();
        images.add(offer.get("image"));
        offer.add("images", images);
        if (all || req.str("audio") != null) offer.addProperty("elpased", req.num("audio_duration", 0));
        if (all || req.str("skill_grade_id") != null) {
            int gradeId = req.num("skill_grade_id", 0);
            JsonArray grades = grades(req.db, offer.get("skill_id").getAsInt());
            JsonObject grade = null;
            for (int i = 0; i < grades.size(); i++) {
                if (grades.get(i).getAsJsonObject().get("id").getAsInt() == gradeId) grade = grades.get(i).getAsJsonObject();
            }
            if (grade == null && grades.size() > 0) throw new ApiError("请选择段位");
            offer.addProperty("skill_grade_id", gradeId);
            offer.addProperty("game_level", grade == null ? "" : grade.get("text").getAsString());
        }
        offer.addProperty("remarks", all ? req.need("remarks", "数据不完整") : req.str("remarks") == null ? "" : req.str("remarks"));
    }
}
