/*
 * Robolectric tests of the wallet screens against a stub server. They cover the balance and coupon
 * count on PacketActivity, a recharge handed to the WeChat SDK, the recharge records and the
 * companion's income list with its filter. They also cover binding a payout account, withdrawing,
 * refused input and the coupon tabs. User 2 is the buyer with a balance of 100, user 1 the
 * companion with an income of 75. Tests change the stub db directly through Wallet and then wait
 * for the screens to show it. The private helpers walk view trees to count rows and gather their
 * texts, and assertStarts checks which screen a button opens.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;
import backend.Wallet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for every row of the lists
public class WalletTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void walletShowsTheBalanceTheCouponsAndOpensItsScreens() {
        loginAs(2);
        // Built through a controller rather than start, so the same activity can be sent through
        // stop and restart further down.
        ActivityController<PacketActivity> controller = Robolectric.buildActivity(PacketActivity.class).setup();
        PacketActivity wallet = controller.get();
        waitFor(() -> text(wallet, R.id.user_balance).equals("100.00"));
        assertEquals("2", text(wallet, R.id.coupon_counts));
        // On the buyer's wallet the income detail button and the companion balance stay hidden;
        // user 1's wallet below shows both.
        assertEquals(View.GONE, wallet.findViewById(R.id.detail_bt).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.okami_balance).getVisibility());
        assertStarts(wallet, R.id.recharge_bt, RechargeActivity.class);
        assertStarts(wallet, R.id.check_bt, CouponActivity.class);

        // a balance payment (orders) shows on return
        Wallet.spend(server.db, server.db.user(2), 30, "订单支付");
        // Replays leaving and returning to the screen; the balance reloads as 100 - 30 = 70.00.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> text(wallet, R.id.user_balance).equals("70.00"));

        loginAs(1);
        PacketActivity companion = start(PacketActivity.class);
        // User 1's income of 75 shows in the companion balance field.
        waitFor(() -> text(companion, R.id.okami_balance).equals("75.00"));
        assertEquals(View.VISIBLE, companion.findViewById(R.id.okami_balance).getVisibility());
        assertEquals(View.VISIBLE, companion.findViewById(R.id.detail_bt).getVisibility());
        assertStarts(companion, R.id.detail_bt, MyIncomeActivity.class);
    }

    @Test
    public void rechargeHandsTheChosenAmountToWechatAndListsTheRecords() {
        loginAs(2);
        RechargeActivity recharge = start(RechargeActivity.class);
        RecyclerView grid = recharge.findViewById(R.id.recharge_recycle);
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals("100.00", text(recharge, R.id.balance));
        // The second of the six amounts starts selected; clicking the fourth moves the selection
        // so only one item is selected.
        assertTrue(grid.getChildAt(1).isSelected());
        grid.getChildAt(3).performClick();
        waitFor(() -> grid.getChildAt(3).isSelected() && !grid.getChildAt(1).isSelected());
        assertEquals("100元", ((TextView) grid.getChildAt(3).findViewById(R.id.recharge_prize)).getText().toString());
        View alipay = recharge.findViewById(R.id.zhifubao_selected);
        View wechat = recharge.findViewById(R.id.wei_selected);
        assertEquals(View.VISIBLE, wechat.getVisibility());
        // The two payment choices exclude each other: the chosen marker is VISIBLE and the other
        // INVISIBLE, not GONE.
        click(recharge, R.id.zhifubao_pay);
        assertEquals(View.VISIBLE, alipay.getVisibility());
        assertEquals(View.INVISIBLE, wechat.getVisibility());
        click(recharge, R.id.wei_pay);
        assertEquals(View.INVISIBLE, alipay.getVisibility());
        assertEquals(View.VISIBLE, wechat.getVisibility());

        click(recharge, R.id.pay_submit);
        // The request counts as handed to WeChat once the SDK logs a sendReq under its tag.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
        // No payment result is delivered in this test, so the record stays at status 0 and the
        // balance unchanged at 100.
        JsonObject order = server.db.find("recharges", "user_id", 2);
        assertEquals("100", order.get("amount").getAsString());
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(100.0, Wallet.balance(server.db.user(2)), 0);
        assertEquals(0, ShadowToast.shownToastCount());

        Wallet.spend(server.db, server.db.user(2), 30, "订单支付");
        RechargeDetailActivity records = start(assertStarts(recharge, R.id.detail_bt, RechargeDetailActivity.class));
        View list = records.findViewById(R.id.recharge_detail_recycle);
        waitFor(() -> count(list, R.id.tv_title) == 2);
        // The later spend is listed before the recharge, and texts yields title then amount for
        // each row.
        assertEquals("[订单支付, -30.00, 微信充值, +100.00]", texts(list, R.id.tv_title, R.id.account).toString());
    }

    @Test
    @Config(qualifiers = "h470dp") // ten rows fill the screen, so the list loads more
    public void rechargeRecordsLoadAgainAfterFailedRequests() {
        JsonObject user = server.db.user(2);
        // Eleven spends of 1 each, one more than the ten rows that fill this screen.
        for (int i = 1; i <= 11; i++) Wallet.spend(server.db, user, 1, "订单支付" + i);
        loginAs(2);
        RechargeDetailActivity[] records = new RechargeDetailActivity[1];
        offline(() -> records[0] = start(RechargeDetailActivity.class));
        pullThenLoadsAgainAfterFailures(records[0].findViewById(R.id.recharge_detail_recycle));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void incomeRecordsLoadAgainAfterFailedRequests() {
        JsonObject user = server.db.user(1);
        // Nine records added to the three user 1 already has give twelve rows.
        for (int i = 1; i <= 9; i++) Wallet.addIncome(server.db, user, 1, 1, "订单收入" + i);
        loginAs(1);
        MyIncomeActivity[] income = new MyIncomeActivity[1];
        offline(() -> income[0] = start(MyIncomeActivity.class));
        pullThenLoadsAgainAfterFailures(income[0].findViewById(R.id.income_detail_list));
    }

    @Test
    public void incomeRecordsFollowTheFilter() {
        loginAs(1);
        MyIncomeActivity income = start(MyIncomeActivity.class);
        View list = income.findViewById(R.id.income_detail_list);
        // Waits for both the 75.00 total and the three seeded income rows before the filter is
        // changed.
        waitFor(() -> text(income, R.id.my_income).equals("75.00") && count(list, R.id.income_title) == 3);
        ((Spinner) income.findViewById(R.id.spinner)).setSelection(1);
        // Selection 1 leaves only the order-income row of +60.00.
        waitFor(() -> count(list, R.id.income_title) == 1);
        assertEquals("[订单收入：王者荣耀 1小时, +60.00]", texts(list, R.id.income_title, R.id.income_count).toString());
        ((Spinner) income.findViewById(R.id.spinner)).setSelection(2);
        // Selection 2 lists withdrawals, and user 1 has none yet, so the empty tip shows and no
        // rows are left.
        waitFor(() -> income.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list, R.id.income_title));
        click(income, R.id.title_back);
        assertTrue(income.isFinishing());
    }

    @Test
    public void companionBindsAlipayAndWithdrawsPartOfTheIncome() {
        loginAs(1);
        MyIncomeActivity income = start(MyIncomeActivity.class);
        waitFor(() -> text(income, R.id.my_income).equals("75.00"));
        // User 1 starts with no bound payout account, so this button opens the binding screen;
        // once bound, it goes straight to the withdrawal screen.
        AccountBindingActivity binding = start(assertStarts(income, R.id.recharge_bt, AccountBindingActivity.class));
        type(binding, R.id.ali_pay, "deer@example.com");
        type(binding, R.id.real_name, "陆小鹿");
        click(binding, R.id.bind_button);
        waitForToast("绑定成功");
        // A successful bind moves on to the withdrawal screen, which shows the bound account, the
        // name and the full income of 75.00.
        WithdrawActivity withdraw = start(waitForStart(binding));
        waitFor(() -> text(withdraw, R.id.alipay_account).equals("deer@example.com"));
        assertEquals("陆小鹿", text(withdraw, R.id.alipay_nickname));
        assertEquals("75.00", text(withdraw, R.id.account_number));
        assertEquals(2, ((LinearLayout) withdraw.findViewById(R.id.tips_contain)).getChildCount());
        // 30 of the 75 is withdrawn, so the income screen opened next shows 45.00 and lists the
        // withdrawal first.
        type(withdraw, R.id.withdraw_number, "30");
        click(withdraw, R.id.withdraw_button);
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());

        MyIncomeActivity after = start(MyIncomeActivity.class);
        View list = after.findViewById(R.id.income_detail_list);
        waitFor(() -> text(after, R.id.my_income).equals("45.00") && count(list, R.id.income_title) > 0);
        assertEquals("提现到支付宝 deer@example.com", texts(list, R.id.income_title).get(0));
        ((Spinner) after.findViewById(R.id.spinner)).setSelection(2);
        waitFor(() -> count(list, R.id.income_title) == 1);
        assertEquals("[提现到支付宝 deer@example.com, -30.00]", texts(list, R.id.income_title, R.id.income_count).toString());
        // now bound: the button goes straight to the withdrawal
        assertStarts(after, R.id.recharge_bt, WithdrawActivity.class);
    }

    @Test
    public void emptyFieldsAndTooLargeAnAmountAreRefused() {
        loginAs(1);
        AccountBindingActivity binding = start(AccountBindingActivity.class);
        type(binding, R.id.ali_pay, "deer@example.com");
        click(binding, R.id.bind_button);
        waitForToast("数据不能为空");
        // With the real name missing the bind is refused and the status stays at 2, the unbound
        // value newUser also gives.
        assertEquals(2, server.db.user(1).get("withdraw_alipay_bind_status").getAsInt());

        // Marks the account bound directly on the server, so the withdrawal checks run without
        // going through binding.
        server.db.user(1).addProperty("withdraw_alipay_bind_status", 1);
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        click(withdraw, R.id.withdraw_button);
        waitForToast("金额不能为空");
        // 75.01 is one cent above the 75 available, the smallest amount that must be refused.
        type(withdraw, R.id.withdraw_number, "75.01");
        click(withdraw, R.id.withdraw_button);
        waitForToast("提现金额不能大于可提现收入");
        assertFalse(withdraw.isFinishing());
        assertEquals(75.0, Wallet.income(server.db.user(1)), 0);
        // Neither refusal changed the income or wrote a record: only the three seeded income
        // records remain.
        assertEquals(3, server.db.table("income_records").size());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void couponListsLoadAgainAfterFailedRequests() {
        // 12 usable and 12 used coupons of user 2
        for (int i = 1; i <= 21; i++) {
            // Copies of voucher 1 without its id. Ten usable plus the two user 2 already has make
            // twelve, and eleven used plus the one already there make twelve.
            JsonObject voucher = server.db.find("vouchers", "voucher_id", 1).deepCopy();
            voucher.remove("voucher_id");
            voucher.addProperty("status", i <= 10 ? 1 : 2);
            server.db.insert("vouchers", "voucher_id", voucher);
        }
        loginAs(2);
        CouponActivity[] coupons = new CouponActivity[1];
        // Started offline so the first load of each tab fails.
        offline(() -> coupons[0] = start(CouponActivity.class));
        // Both tabs use the same list id, so each tab's list is looked up inside its own view.
        for (Fragment tab : coupons[0].getSupportFragmentManager().getFragments()) {
            pullThenLoadsAgainAfterFailures(tab.getView().findViewById(R.id.coupon_workable_recycle_list));
        }
    }

    @Test
    public void couponTabsListUsableAndUsedCoupons() {
        loginAs(2);
        // Moving voucher 1 to used leaves one usable coupon and two used ones.
        server.db.find("vouchers", "voucher_id", 1).addProperty("status", 2);
        CouponActivity coupons = start(CouponActivity.class);
        List<Fragment> tabs = coupons.getSupportFragmentManager().getFragments();
        waitFor(() -> tabs.size() == 2 && count(tabs.get(0).getView(), R.id.coupon_name) == 1
                && count(tabs.get(1).getView(), R.id.coupon_name) == 2);
        assertTrue(tabs.get(0) instanceof CouponWorkableFragment);
        // The five fields come back in view-tree order, not in the order of the ids passed.
        assertEquals("[8折, 无门槛, 陪玩折扣券, 全部技能可用, 2027-06-30到期]", texts(tabs.get(0).getView(),
                R.id.coupon_name, R.id.money, R.id.coupon_condition, R.id.coupon_range, R.id.coupon_deadline).toString());
        assertEquals("[首单立减券, 新人立减券]", texts(tabs.get(1).getView(), R.id.coupon_name).toString());

        loginAs(1);
        CouponActivity none = start(CouponActivity.class);
        List<Fragment> empty = none.getSupportFragmentManager().getFragments();
        // User 1 has no coupons, so the usable tab shows its empty tip.
        waitFor(() -> empty.size() == 2 && empty.get(0).getView().findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
    }

    /**
     * Clicks the button and returns the intent it recorded, so callers can start that screen; a
     * click that starts nothing leaves a null intent and the test fails here.
     */
    private static android.content.Intent assertStarts(Activity activity, int button, Class<?> screen) {
        click(activity, button);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list, whose first load failed, is pulled and then pages as TestSupport.loadsAgainAfterFailures says. */
    private static void pullThenLoadsAgainAfterFailures(XRecyclerView list) {
        // The first load failed offline, so a pull to refresh starts the list again before the
        // paging checks.
        list.refresh();
        loadsAgainAfterFailures(list);
    }

    /** How many views with the id are under the view. */
    private static int count(View view, int id) {
        // Counts the view itself as well as every descendant with the id.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    /** The texts of the views with these ids under the view, row by row in the order shown. */
    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Every matching view must be a TextView. The walk is pre-order, so a view's own text
            // comes before its children's.
            if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i), ids));
        }
        return texts;
    }
}
