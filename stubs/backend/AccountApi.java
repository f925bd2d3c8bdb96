/*
 * Part of the backend stand-in (see StubServer): accounts (login, register, SMS codes, WeChat login),
 * the logged-in user's info and following other users.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

public class AccountApi {
    private static final Random random = new Random();

    public static void register(StubServer server) {
        server.route("/v1/sms/send_code.html", AccountApi::sendCode);
        server.route("/v1/login/mobile.html", req -> {
            JsonObject user = req.db.find("users", "mobile", req.need("mobile", "手机号不能为空"));
            if (user == null || !user.get("password").getAsString().equals(req.str("password"))) {
                throw new ApiError("手机号或密码错误");
            }
            return loginReply(user);
        });
        server.route("/v1/register/mobile.html", req -> {
            String mobile = req.need("mobile", "手机号不能为空");
            checkCode(req, "register");
            if (req.db.find("users", "mobile", mobile) != null) throw new ApiError("该手机号已注册");
            return loginReply(newUser(req.db, mobile, req.need("password", "密码不能为空")));
        });
        server.route("/v1/login/forgot_password.html", req -> {
            JsonObject user = req.db.find("users", "mobile", req.need("mobile", "手机号不能为空"));
            checkCode(req, "forgot_password");
            if (user == null) throw new ApiError("该手机号未注册");
            user.addProperty("password", req.need("password", "密码不能为空"));
            return Db.success("密码重置成功");
        });
        server.route("/v1/login/wechat.html", req -> {
            String openid = "wx_" + req.need("code", "授权失败");
            JsonObject user = req.db.find("users", "wechat_openid", openid);
            if (user != null && user.has("mobile") && !user.get("mobile").isJsonNull()) {
                JsonObject reply = loginReply(user);
                reply.addProperty("mobile_bind_status", 1);
                return reply;
            }
            JsonObject pending = req.db.find("wechat_pending", "openid", openid);
            if (pending == null) {
                pending = new JsonObject();
                pending.addProperty("openid", openid);
                pending.addProperty("access_token", UUID.randomUUID().toString());
                req.db.table("wechat_pending").add(pending);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", pending.get("access_token").getAsString());
            reply.addProperty("mobile_bind_status", 0);
            return reply;
        });
        server.route("/v1/login/wechat_bind_mobile.html", req -> {
            JsonObject pending = req.db.find("wechat_pending", "access_token", req.need("access_token", "请先微信授权"));
            if (pending == null) throw new ApiError("请先微信授权");
            String mobile = req.need("mobile", "手机号不能为空");
            checkCode(req, "wechat_mobile_bind");
            JsonObject user = req.db.find("users", "mobile", mobile);
            if (user == null) {
                user = newUser(req.db, mobile, req.need("password", "密码不能为空"));
            } else if (!user.get("password").getAsString().equals(req.str("password"))) {
                throw new ApiError("手机号或密码错误");
            }
            user.addProperty("wechat_openid", pending.get("openid").getAsString());
            user.addProperty("wechat_bind_status", 1);
            req.db.table("wechat_pending").remove(pending);
            JsonObject reply = loginReply(user);
            reply.addProperty("success_msg", "绑定成功");
            return reply;
        });
        server.route("/v1/user/info.html", req -> info(req.db, req.user()));
        server.route("/v1/user_follow/follow.html", req -> {
            int me = req.userId();
            int other = req.num("follow_user_id", 0);
            if (req.db.user(other) == null || other == me) throw new ApiError("用户不存在");
            if (!req.db.follows(me, other)) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", me);
                row.addProperty("follow_user_id", other);
                req.db.insert("follows", "id", row);
            }
            return Db.success("关注成功");
        });
        server.route("/v1/user_follow/cancel_follow.html", req -> {
            int me = req.userId();
            int other = req.num("follow_user_id", 0);
            req.db.table("follows").removeIf(row -> row.get("user_id").getAsInt() == me && row.get("follow_user_id").getAsInt() == other);
            return Db.success("已取消关注");
        });
    }

    private static Object sendCode(Req req) {
        String mobile = req.need("mobile", "手机号不能为空");
        String type = req.need("type", "参数错误");
        String code = String.valueOf(1000 + random.nextInt(9000));
        req.db.smsCodes.put(type + ":" + mobile, code);
        System.out.println("SMS code for " + mobile + " (" + type + "): " + code);
        return Db.success("验证码已发送");
    }

    /** Refuses the request unless its code is the last one sent to its mobile for that use. */
    public static void checkCode(Req req, String type) {
        String code = req.need("code", "验证码不能为空");
        if (!code.equals(req.db.smsCodes.get(type + ":" + req.str("mobile")))) throw new ApiError("验证码错误");
        req.db.smsCodes.remove(type + ":" + req.str("mobile"));
    }

    public static JsonObject newUser(Db db, String mobile, String password) {
        JsonObject user = new JsonObject();
        int id = db.nextId("users", "user_id");
        user.addProperty("user_id", id);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        user.addProperty("gender", 1);
        user.addProperty("age", 18);
        user.addProperty("avatar", "");
        user.addProperty("per_sign", "");
        user.addProperty("okami_status", 0);
        user.addProperty("profile_status", 0);
        user.addProperty("profile_text", "请先完善头像、昵称和相册");
        user.addProperty("name_auth_status", 100);
        user.addProperty("wechat_bind_status", 0);
        user.add("album", new com.google.gson.JsonArray());
        user.addProperty("balance", 0);
        user.addProperty("income", 0);
        user.addProperty("withdraw_alipay_bind_status", 2);
        user.addProperty("withdraw_alipay_account", "");
        user.addProperty("withdraw_alipay_name", "");
        user.add("withdraw_tips", new com.google.gson.JsonArray());
        JsonObject grade = new JsonObject();
        grade.addProperty("grade", "LV1");
        grade.addProperty("color", "#9e9e9e");
        user.add("user_grade", grade);
        return db.insert("users", "user_id", user);
    }

    /** A new access_token for the user, with the IM account the app logs into. */
    private static JsonObject loginReply(JsonObject user) {
        String token = UUID.randomUUID().toString();
        user.addProperty("access_token", token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("yunxin_accid", imAccount(user.get("user_id").getAsInt()));
        reply.addProperty("yunxin_token", token.substring(0, 8));
        return reply;
    }

    /** The user's account on the IM service, which chats are opened with. */
    public static String imAccount(int userId) {
        return "im" + userId;
    }

    /** The user as lists show someone: id, nickname, avatar, gender, age and grade. */
    public static JsonObject brief(JsonObject user) {
        JsonObject brief = new JsonObject();
        for (String field : new String[]{"user_id", "nickname", "avatar", "gender", "age", "per_sign"}) {
            brief.add(field, user.get(field));
        }
        brief.add("user_grade", user.get("user_grade").deepCopy());
        return brief;
    }

    /** The user as /v1/user/info.html answers it: the stored fields but the secrets, the follow counts and the income in money form. */
    public static JsonObject info(Db db, JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("access_token");
        info.remove("wechat_openid");
        int id = user.get("user_id").getAsInt();
        info.addProperty("follows", db.where("follows", row -> row.get("user_id").getAsInt() == id).size());
        info.addProperty("fans", db.where("follows", row -> row.get("follow_user_id").getAsInt() == id).size());
        info.addProperty("mobile_bind_status", user.has("mobile") ? 1 : 0);
        info.addProperty("income", Wallet.money(Wallet.income(user)));
        return info;
    }
}
