/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's wallet screens. The money
 * lives on the user's row and in the tables of Wallet; the user's row also holds the Alipay account
 * withdrawals go to (withdraw_alipay_bind_status 1 bound, 2 not; withdraw_alipay_account,
 * withdraw_alipay_name) and withdraw_tips. Table recharge_amounts {amount_text, price} (seeded) lists
 * the amounts offered; table recharges {recharge_id, user_id, amount, type, prepay_id, status (0 unpaid,
 * 1 paid), create_time} keeps each WeChat pay request: nothing pays them here, so they stay unpaid.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class WalletApi {
    private static final int PAGE_SIZE = 10;

    public static void register(StubServer server) {
        server.route("/v1/user_wallet/main.html", WalletApi::main);
        server.route("/v1/user_wallet/recharge_info.html", req -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("title", "余额充值");
            reply.addProperty("balance", Wallet.money(Wallet.balance(req.user())));
            reply.addProperty("price_unit", "元");
            reply.addProperty("tips", "充值金额仅可用于下单支付");
            reply.add("recharge_amount_lists", Db.array(req.db.table("recharge_amounts")));
            return reply;
        });
        server.route("/v1/user_wallet/recharge.html", WalletApi::recharge);
        server.route("/v1/user_wallet/account_lists.html", req -> {
            int me = req.userId();
            JsonObject reply = new JsonObject();
            reply.add("account_lists", Db.array(req.page(req.db.where("account_records",
                    row -> row.get("user_id").getAsInt() == me), PAGE_SIZE)));
            return reply;
        });
        server.route("/v1/user_wallet/income_lists.html", req -> {
            int me = req.userId();
            int type = req.num("type", 0);
            JsonObject reply = new JsonObject();
            reply.add("income_lists", Db.array(req.page(req.db.where("income_records", row -> row.get("user_id").getAsInt() == me
                    && (type == 0 || row.get("type").getAsInt() == type)), PAGE_SIZE)));
            return reply;
        });
        server.route("/v1/user_wallet/bind_withdraw_account.html", req -> {
            JsonObject user = req.user();
            String account = req.need("alipay_account", "请输入支付宝账号");
            String name = req.need("alipay_name", "请输入真实姓名");
            user.addProperty("withdraw_alipay_account", account);
            user.addProperty("withdraw_alipay_name", name);
            user.addProperty("withdraw_alipay_bind_status", 1);
            return Db.success("绑定成功");
        });
        server.route("/v1/user_wallet/withdraw.html", WalletApi::withdraw);
        server.route("/v1/user_wallet/voucher_lists.html", req -> {
            int me = req.userId();
            int status = req.num("type", 1);
            JsonObject reply = new JsonObject();
            reply.add("voucher_lists", Db.array(req.page(req.db.where("vouchers", row -> row.get("user_id").getAsInt() == me
                    && row.get("status").getAsInt() == status), PAGE_SIZE)));
            return reply;
        });
    }

    /** The overview: the balance, a companion's income (status 1 shows it) and the usable coupons. */
    private static Object main(Req req) {
        JsonObject user = req.user();
        int me = user.get("user_id").getAsInt();
        JsonObject reply = new JsonObject();
        JsonObject balance = new JsonObject();
        balance.addProperty("title", "账户余额(元)");
        balance.addProperty("balance", Wallet.money(Wallet.balance(user)));
        balance.addProperty("remarks", "余额可用于下单支付，点击充值");
        reply.add("user", balance);
        int okamiStatus = user.has("okami_status") ? user.get("okami_status").getAsInt() : 0;
        JsonObject okami = new JsonObject();
        okami.addProperty("status", okamiStatus);
        okami.addProperty("income", Wallet.money(Wallet.income(user)));
        okami.addProperty("title", "大神收入(元)");
        okami.addProperty("remarks", okamiStatus == 1 ? "接单收入可提现到支付宝" : "成为大神后接单即可获得收入");
        reply.add("okami", okami);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("title", "可用优惠券(张)");
        voucher.addProperty("number", req.db.where("vouchers",
                row -> row.get("user_id").getAsInt() == me && row.get("status").getAsInt() == 1).size());
        voucher.addProperty("remarks", "下单时可抵扣，点击查看");
        reply.add("voucher", voucher);
        return reply;
    }

    /** Keeps an unpaid recharge of one of the offered amounts and answers the fields of WeChat's pay request. */
    private static Object recharge(Req req) {
        int me = req.userId();
        String price = req.need("recharge_amount", "请选择充值金额");
        if (req.db.find("recharge_amounts", "price", price) == null) throw new ApiError("充值金额错误");
        if (!"wechat".equals(req.str("type"))) throw new ApiError("暂不支持该支付方式");
        JsonObject recharge = new JsonObject();
        recharge.addProperty("user_id", me);
        recharge.addProperty("amount", price);
        recharge.addProperty("type", "wechat");
        recharge.addProperty("status", 0);
        recharge.addProperty("create_time", Dynamics.now());
        req.db.insert("recharges", "recharge_id", recharge);
        // The prepay id is made up locally from the clock and the recharge id, whereas WeChat Pay
        // issues it only from its unified order API; the app then gets a prepay id that WeChat has
        // never seen.
        String prepayId = "wx" + System.currentTimeMillis() + recharge.get("recharge_id").getAsInt();
        recharge.addProperty("prepay_id", prepayId);

        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "YOUR_WECHAT_APP_ID");
        pay.addProperty("partnerid", "1900000109");
        pay.addProperty("prepayid", prepayId);
        pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("package", "Sign=WXPay");
        // The parameters are joined in ASCII order and hashed with MD5 to uppercase hex, as WeChat
        // Pay's MD5 sign is, but the string ends without the "&key=" merchant API key that WeChat
        // Pay appends before hashing.
        pay.addProperty("sign", md5("appid=" + pay.get("appid").getAsString() + "&noncestr=" + pay.get("noncestr").getAsString()
                + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepayId + "&timestamp=" + pay.get("timestamp").getAsString()));
        return pay;
    }

    /** Takes the amount from a companion's income to the bound Alipay account, recorded as an income record of type 2. */
    private static Object withdraw(Req req) {
        JsonObject user = req.user();
        if (!user.has("withdraw_alipay_bind_status") || user.get("withdraw_alipay_bind_status").getAsInt() != 1) {
            throw new ApiError("请先绑定支付宝账户");
        }
        String text = req.need("withdraw_amount", "金额不能为空");
        double amount;
        try {
            amount = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ApiError("请输入正确的提现金额");
        }
        if (!(amount > 0)) throw new ApiError("请输入正确的提现金额");
        if (amount > Wallet.income(user)) throw new ApiError("提现金额不能大于可提现收入");
        Wallet.addIncome(req.db, user, 2, -amount, "提现到支付宝 " + user.get("withdraw_alipay_account").getAsString());
        return Db.success("提现申请已提交");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
