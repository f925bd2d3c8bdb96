/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's order screens. Table
 * orders {order_id, order_sn, user_id (buyer), okami_user_id, okami_skill_id, skill_name, price,
 * price_unit, duration, discount_amount, actual_amount, voucher_id, pay_type, status, evaluate_status,
 * evaluate_content, cancelled, order_time, paid_at, service_end (ms)}. Statuses: 0 unpaid, 2 to start
 * (waiting for the companion to take it), 8 in progress, 5 to finish (the service time is over),
 * 1 to comment (finished), 10 appealing, 11 refunding, 12 refunded (or cancelled).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class OrderApi {
    /** seconds after payment during which the detail counts down the time left to cancel */
    private static final int CANCEL_WINDOW = 15 * 60;
    private static final List<Integer> BACK_STATUSES = Arrays.asList(10, 11, 12);

    public static void register(StubServer server) {
        server.route("/v1/order/store.html", req -> {
            JsonObject user = req.user();
            JsonObject offer = offer(req);
            JsonObject okami = req.db.user(offer.get("user_id").getAsInt());
            JsonObject reply = new JsonObject();
            reply.addProperty("okami_user_id", okami.get("user_id").getAsInt());
            reply.addProperty("okami_user_nickname", okami.get("nickname").getAsString());
            reply.addProperty("okami_user_avatar", okami.get("avatar").getAsString());
            reply.addProperty("skill_name", skillName(req.db, offer));
            reply.addProperty("price", offer.get("price").getAsDouble());
            reply.addProperty("price_unit", "元");
            reply.addProperty("balance", Wallet.money(Wallet.balance(user)));
            JsonArray durations = new JsonArray();
            for (int hours = 1; hours <= 4; hours++) {
                JsonObject duration = new JsonObject();
                duration.addProperty("duration", hours);
                duration.addProperty("name", hours + offer.get("price_unit").getAsString());
                durations.add(duration);
            }
            reply.add("duration_lists", durations);
            return reply;
        });
        server.route("/v1/order/voucher_lists.html", req -> {
            int me = req.userId();
            offer(req);
            JsonArray list = new JsonArray();
            for (JsonObject voucher : req.db.where("vouchers", v -> usable(v, me))) {
                JsonObject row = voucher.deepCopy();
                row.addProperty("text", voucher.get("type").getAsInt() == 2
                        ? voucher.get("calc_number").getAsString() + "折" : "减" + voucher.get("calc_number").getAsString() + "元");
                list.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("voucher_lists", list);
            return reply;
        });
        server.route("/v1/order/pay.html", OrderApi::pay);
        server.route("/v1/user_order/info.html", req -> {
            int me = req.userId();
            JsonObject order = order(req);
            if (order.get("user_id").getAsInt() != me && order.get("okami_user_id").getAsInt() != me) throw new ApiError("订单不存在");
            return info(req.db, order);
        });
        server.route("/v1/user_order/lists.html", req -> {
            int me = req.userId();
            int type = req.num("type", 1);
            return lists(req, req.db.where("orders", o -> o.get("user_id").getAsInt() == me && listed(o, type)), false);
        });
        server.route("/v1/user_order/cancel.html", req -> buyerAction(req, 2, order -> {
            Wallet.addBalance(req.db, req.user(), order.get("actual_amount").getAsDouble(), "订单取消退款");
            order.addProperty("cancelled", true);
            order.addProperty("status", 12);
        }, "订单已取消"));
        server.route("/v1/user_order/refund.html", req -> buyerAction(req, 5, order -> order.addProperty("status", 11), "已申请退款"));
        server.route("/v1/user_order/appeal.html", req -> buyerAction(req, 8, order -> order.addProperty("status", 10), "投诉已提交"));
        server.route("/v1/user_order/finish.html", req -> buyerAction(req, 5, order -> {
            order.addProperty("status", 1);
            order.addProperty("evaluate_status", 0);
            Wallet.addIncome(req.db, req.db.user(order.get("okami_user_id").getAsInt()), 1, order.get("actual_amount").getAsDouble(), "订单收入");
        }, "订单已完成"));
        server.route("/v1/user_order/evaluate.html", req -> {
            String content = req.need("content", "请填写评价内容");
            return buyerAction(req, 1, order -> {
                if (order.get("evaluate_status").getAsInt() != 0) throw new ApiError("该订单不能评价");
                order.addProperty("evaluate_status", 1);
                order.addProperty("evaluate_content", content);
            }, "评价成功");
        });
        server.route("/v1/okami_order/lists.html", req -> {
            int me = req.userId();
            int type = req.num("type", 1);
            return lists(req, req.db.where("orders", o -> o.get("okami_user_id").getAsInt() == me && listed(o, type)), true);
        });
        server.route("/v1/okami_order/receipt.html", req -> okamiAction(req, 2, order -> {
            order.addProperty("status", 8);
            order.addProperty("service_end", System.currentTimeMillis() + order.get("duration").getAsInt() * 3600_000L);
            JsonObject offer = req.db.find("okami_skills", "okami_skill_id", order.get("okami_skill_id").getAsInt());
            offer.addProperty("orders_num", offer.has("orders_num") ? offer.get("orders_num").getAsInt() + 1 : 1);
        }, "接单成功"));
        server.route("/v1/okami_order/agree_refund.html", req -> okamiAction(req, 11, order -> {
            Wallet.addBalance(req.db, req.db.user(order.get("user_id").getAsInt()), order.get("actual_amount").getAsDouble(), "订单退款");
            order.addProperty("status", 12);
        }, "已同意退款"));
        server.route("/v1/okami_order/refuse_refund.html", req -> okamiAction(req, 11, order -> order.addProperty("status", 10), "已拒绝退款，平台将介入处理"));
    }

    /** The listed offer the okami_skill_id field names; refused if there is none. */
    private static JsonObject offer(Req req) {
        JsonObject offer = req.db.find("okami_skills", "okami_skill_id", req.num("okami_skill_id", 0));
        if (offer == null || offer.get("status").getAsInt() != 1) throw new ApiError("该陪玩服务不存在");
        return offer;
    }

    private static String skillName(Db db, JsonObject offer) {
        JsonObject skill = db.find("skills", "skill_id", offer.get("skill_id").getAsInt());
        return skill == null ? "" : skill.get("skill_name").getAsString();
    }

    /** A coupon of the user that is not used yet and not past its expiry day. */
    private static boolean usable(JsonObject voucher, int userId) {
        return voucher.get("user_id").getAsInt() == userId && voucher.get("status").getAsInt() == 1
                && voucher.get("expiry_time").getAsString().compareTo(Dynamics.now().substring(0, 10)) >= 0;
    }

    /**
     * Creates the order for the offer, the duration and the coupon (user_voucher_id). Paid by the
     * balance (type balance), or by WeChat: then the reply is the pay request for the WeChat app and
     * the order stays unpaid, unless the coupon covers the whole price.
     */
    private static Object pay(Req req) {
        JsonObject user = req.user();
        int me = user.get("user_id").getAsInt();
        JsonObject offer = offer(req);
        if (offer.get("user_id").getAsInt() == me) throw new ApiError("不能给自己下单");
        int duration = req.num("duration", 1);
        if (duration < 1) throw new ApiError("请选择服务时长");
        double total = duration * offer.get("price").getAsDouble();
        JsonObject voucher = null;
        double discount = 0;
        if (req.str("user_voucher_id") != null) {
            voucher = req.db.find("vouchers", "voucher_id", req.num("user_voucher_id", 0));
            if (voucher == null || !usable(voucher, me)) throw new ApiError("优惠券不可用");
            double calc = voucher.get("calc_number").getAsDouble();
            discount = Math.min(total, voucher.get("type").getAsInt() == 2 ? total - total * calc / 10 : calc);
        }
        double actual = Math.round((total - discount) * 100) / 100.0;
        String type = req.need("type", "请选择支付方式");
        boolean wechat = type.equals("wechat");
        if (!wechat && !type.equals("balance")) throw new ApiError("不支持的支付方式");

        JsonObject order = new JsonObject();
        order.addProperty("user_id", me);
        order.addProperty("okami_user_id", offer.get("user_id").getAsInt());
        order.addProperty("okami_skill_id", offer.get("okami_skill_id").getAsInt());
        order.addProperty("skill_name", skillName(req.db, offer));
        order.addProperty("price", offer.get("price").getAsDouble());
        order.addProperty("price_unit", offer.get("price_unit").getAsString());
        order.addProperty("duration", duration);
        order.addProperty("discount_amount", total - actual);
        order.addProperty("actual_amount", actual);
        if (voucher != null) order.addProperty("voucher_id", voucher.get("voucher_id").getAsInt());
        order.addProperty("pay_type", type);
        order.addProperty("status", 0);
        order.addProperty("evaluate_status", -1);
        order.addProperty("cancelled", false);
        order.addProperty("order_time", Dynamics.now());
        if (!wechat) Wallet.spend(req.db, user, actual, "订单支付");
        req.db.insert("orders", "order_id", order);
        order.addProperty("order_sn", String.format("%s%06d", Dynamics.now().replaceAll("\\D", ""), order.get("order_id").getAsInt()));

        JsonObject reply = new JsonObject();
        reply.addProperty("order_id", order.get("order_id").getAsInt());
        if (wechat && actual > 0) {
            // The prepay id is a random string made here, whereas WeChat Pay issues a prepay id
            // only when a server places the order with it, so this one is unknown to WeChat Pay.
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            order.addProperty("prepay_id", prepayId);
            reply.addProperty("pay_status", 0);
            reply.addProperty("appid", "WX_APP_ID_PLACEHOLDER");
            reply.addProperty("partnerid", "1900000109");
            reply.addProperty("prepayid", prepayId);
            reply.addProperty("noncestr", nonce);
            reply.addProperty("timestamp", timestamp);
            reply.addProperty("package", "Sign=WXPay");
            // The sign is the upper-case hex of a Java string hash of prepayid, noncestr and
            // timestamp, which is not the signature WeChat Pay checks: that one is computed over
            // the request's fields with the merchant's key.
            reply.addProperty("sign", Integer.toHexString((prepayId + nonce + timestamp).hashCode()).toUpperCase());
            return reply;
        }
        order.addProperty("status", 2);
        order.addProperty("paid_at", System.currentTimeMillis());
        if (voucher != null) voucher.addProperty("status", 2);
        reply.addProperty("pay_status", 1);
        reply.addProperty("success_msg", "支付成功");
        return reply;
    }

    /** The order the order_id field names; refused if there is none. */
    private static JsonObject order(Req req) {
        JsonObject order = req.db.find("orders", "order_id", req.num("order_id", 0));
        if (order == null) throw new ApiError("订单不存在");
        return advance(order);
    }

    /** An order in progress is to be finished once its service time is over. */
    private static JsonObject advance(JsonObject order) {
        if (order.get("status").getAsInt() == 8 && System.currentTimeMillis() >= order.get("service_end").getAsLong()) {
            order.addProperty("status", 5);
        }
        return order;
    }

    /** Paid orders of a list: type 1 all of them, type 2 those under complaint, refunding or refunded. */
    private static boolean listed(JsonObject order, int type) {
        int status = order.get("status").getAsInt();
        return status != 0 && (type != 2 || BACK_STATUSES.contains(status));
    }

    /** One page of the orders, as the buyer's (okami false) or the companion's list shows them. */
    private static JsonObject lists(Req req, List<JsonObject> orders, boolean okami) {
        JsonArray list = new JsonArray();
        for (JsonObject order : req.page(orders, 10)) {
            advance(order);
            JsonObject other = req.db.user(order.get(okami ? "user_id" : "okami_user_id").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("order_id", order.get("order_id").getAsInt());
            row.addProperty("status", order.get("status").getAsInt());
            row.addProperty("status_text", statusText(order, okami));
            row.addProperty("evaluate_status", order.get("evaluate_status").getAsInt());
            row.addProperty(okami ? "nickname" : "okami_nickname", other.get("nickname").getAsString());
            row.addProperty(okami ? "avatar" : "okami_avatar", other.get("avatar").getAsString());
            row.addProperty("skill_name", order.get("skill_name").getAsString());
            row.addProperty("actual_amount", "¥" + Wallet.money(order.get("actual_amount").getAsDouble()));
            row.addProperty("duration_text", order.get("duration").getAsInt() + order.get("price_unit").getAsString());
            row.addProperty("order_time", order.get("order_time").getAsString());
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("order_lists", list);
        return reply;
    }

    private static String statusText(JsonObject order, boolean okami) {
        switch (order.get("status").getAsInt()) {
            case 2:
                return okami ? "待接单" : "待开始";
            case 8:
                return "进行中";
            case 5:
                return "待完成";
            case 1:
                return order.get("evaluate_status").getAsInt() == 1 ? "已完成" : "待评论";
            case 10:
                return "投诉中";
            case 11:
                return "退款中";
            case 12:
                return order.get("cancelled").getAsBoolean() ? "已取消" : "退款完成";
            default:
                return "待支付";
        }
    }

    private static String statusDescribe(int status) {
        switch (status) {
            case 2:
                return "已支付，等待陪玩接单";
            case 8:
                return "陪玩已接单，服务进行中";
            case 5:
                return "服务时间已到，请确认完成";
            case 1:
                return "订单已完成";
            case 10:
                return "平台客服正在处理你的投诉";
            case 11:
                return "已申请退款，等待陪玩处理";
            case 12:
                return "款项已退回余额";
            default:
                return "订单尚未支付";
        }
    }

    private static JsonObject info(Db db, JsonObject order) {
        JsonObject okami = db.user(order.get("okami_user_id").getAsInt());
        int status = order.get("status").getAsInt();
        String unit = order.get("price_unit").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("order_id", order.get("order_id").getAsInt());
        reply.addProperty("status", status);
        reply.addProperty("okami_user_id", okami.get("user_id").getAsInt());
        reply.addProperty("discount_status", order.has("voucher_id") ? 1 : 0);
        long paidFor = order.has("paid_at") ? (System.currentTimeMillis() - order.get("paid_at").getAsLong()) / 1000 : 0;
        reply.addProperty("cancel_count_down", Math.max(0, CANCEL_WINDOW - paidFor));
        reply.addProperty("status_text", statusText(order, false));
        reply.addProperty("status_describe", statusDescribe(status));
        reply.addProperty("appeal_popup_text", "投诉后平台客服将介入处理");
        reply.addProperty("appeal_qqgroup_text", "加入反馈群，客服为你处理");
        reply.addProperty("appeal_qqgroup", "600100200");
        reply.addProperty("okami_nickname", okami.get("nickname").getAsString());
        reply.addProperty("okami_avatar", okami.get("avatar").getAsString());
        reply.addProperty("skill_name", order.get("skill_name").getAsString());
        reply.addProperty("price", Wallet.money(order.get("price").getAsDouble()) + "元/" + unit);
        reply.addProperty("duration", order.get("duration").getAsInt() + unit);
        reply.addProperty("discount_amount", "-" + Wallet.money(order.get("discount_amount").getAsDouble()) + "元");
        reply.addProperty("actual_amount", Wallet.money(order.get("actual_amount").getAsDouble()) + "元");
        reply.addProperty("order_sn", order.get("order_sn").getAsString());
        reply.addProperty("order_time", order.get("order_time").getAsString());
        return reply;
    }

    private interface Change {
        void apply(JsonObject order);
    }

    private static Object buyerAction(Req req, int status, Change change, String message) {
        return action(req, "user_id", status, change, message, false);
    }

    private static Object okamiAction(Req req, int status, Change change, String message) {
        return action(req, "okami_user_id", status, change, message, true);
    }

    /** Changes the user's order (the side names the user's field), which must be in the status. */
    private static Object action(Req req, String side, int status, Change change, String message, boolean okami) {
        int me = req.userId();
        JsonObject order = order(req);
        if (order.get(side).getAsInt() != me) throw new ApiError("订单不存在");
        if (order.get("status").getAsInt() != status) throw new ApiError("当前订单状态不能执行此操作");
        change.apply(order);
        JsonObject reply = Db.success(message);
        reply.addProperty("status", order.get("status").getAsInt());
        reply.addProperty("status_text", statusText(order, okami));
        reply.addProperty("evaluate_status", order.get("evaluate_status").getAsInt());
        return reply;
    }
}
