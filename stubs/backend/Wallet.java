/*
 * Part of the backend stand-in (see StubServer): money. A user's row holds "balance" (to pay orders)
 * and "income" (a companion's earnings), in yuan. Tables: account_records {user_id, content, amount,
 * account_time} (balance movements), income_records {user_id, type (1 order, 2 withdrawal, 3 invite
 * reward, 4 commission reward), content, amount, income_time}, vouchers {voucher_id, user_id, name,
 * remarks, expiry_time, text_a, text_b, type (1 or 3: minus calc_number, 2: calc_number tenths of the
 * price), calc_number, status (1 usable, 2 used)}.
 */
package backend;

import com.google.gson.JsonObject;

public class Wallet {

    public static double balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsDouble() : 0;
    }

    public static double income(JsonObject user) {
        return user.has("income") ? user.get("income").getAsDouble() : 0;
    }

    /** Takes the amount from the user's balance (refused when it is short) and records it. */
    public static void spend(Db db, JsonObject user, double amount, String content) {
        if (balance(user) < amount) throw new ApiError("余额不足，请先充值");
        addBalance(db, user, -amount, content);
    }

    /** Adds to (or, negative, takes from) the balance, recorded in account_records. */
    public static void addBalance(Db db, JsonObject user, double amount, String content) {
        user.addProperty("balance", round(balance(user) + amount));
        JsonObject record = new JsonObject();
        record.addProperty("user_id", user.get("user_id").getAsInt());
        record.addProperty("content", content);
        record.addProperty("amount", (amount >= 0 ? "+" : "") + money(amount));
        record.addProperty("account_time", Dynamics.now());
        db.insert("account_records", "id", record);
    }

    /** Adds to (or, negative, takes from) the income, recorded in income_records under the type. */
    public static void addIncome(Db db, JsonObject user, int type, double amount, String content) {
        user.addProperty("income", round(income(user) + amount));
        JsonObject record = new JsonObject();
        record.addProperty("user_id", user.get("user_id").getAsInt());
        record.addProperty("type", type);
        record.addProperty("content", content);
        record.addProperty("amount", (amount >= 0 ? "+" : "") + money(amount));
        record.addProperty("income_time", Dynamics.now());
        db.insert("income_records", "id", record);
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
