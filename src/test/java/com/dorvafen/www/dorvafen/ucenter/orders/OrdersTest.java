/*
 * Robolectric tests that drive the order list against a stub server. They cover four flows: a paid
 * order is cancelled and paid back, an order whose service time is over is finished and then
 * reviewed, an in-progress order is appealed and its detail screen opened, and both lists recover
 * from failed loads or show their empty tips. Each test seeds orders through the fixtures, logs in
 * as user 2 and starts OrdersActivity. It then reads row 0 through the shared helpers and waits
 * for its state text before each next click. Balances, income and the stored review are checked on
 * the stub db afterwards.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static com.dorvafen.www.dorvafen.ucenter.orders.OrderFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * A fresh stub server for each test, made in setUp; tests seed orders into it and read
     * balances, income and order fields back from its db.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void aPaidOrderShowsWithCancelAndCancellingPaysBack() {
        paidOrder(server);
        // The final assertion reads balance from this same object after cancelling, so the test
        // expects it to track the server's user record rather than be a snapshot.
        JsonObject buyer = loginAs(2);
        assertEquals(80.0, buyer.get("balance").getAsDouble(), 0.001);
        OrdersActivity orders = start(OrdersActivity.class);
        AllOrdersFragment all = page(orders, AllOrdersFragment.class);
        // The list fills in asynchronously, so the state text of the only seeded order is polled
        // before any of its views are read.
        waitFor(() -> "待开始".equals(rowText(all, 0, R.id.order_state)));
        assertEquals("小鹿", rowText(all, 0, R.id.order_id));
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.bt_cancel).getVisibility());

        row(all, 0).findViewById(R.id.bt_cancel).performClick();
        confirm();
        waitForToast("订单已取消");
        waitFor(() -> "已取消".equals(rowText(all, 0, R.id.order_state)));
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.bt_layout).getVisibility());
        // 80 before and 100 after: cancelling the paid order pays 20 back to the buyer.
        assertEquals(100.0, buyer.get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void anOrderWhoseTimeIsOverIsFinishedThenCommented() {
        JsonObject order = paidOrder(server);
        // Status 8 with a service end one millisecond in the past is expected to show as 待完成,
        // where the finish and refund buttons appear.
        order.addProperty("status", 8);
        order.addProperty("service_end", System.currentTimeMillis() - 1);
        // Income of the companion, user 1, before finishing; finishing must raise it by 20.
        double income = server.db.user(1).get("income").getAsDouble();
        loginAs(2);
        AllOrdersFragment all = page(start(OrdersActivity.class), AllOrdersFragment.class);
        waitFor(() -> "待完成".equals(rowText(all, 0, R.id.order_state)));
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.bt_drawback).getVisibility());

        row(all, 0).findViewById(R.id.bt_finish).performClick();
        confirm();
        waitFor(() -> "待评论".equals(rowText(all, 0, R.id.order_state)));
        assertEquals(income + 20, server.db.user(1).get("income").getAsDouble(), 0.001);

        // Confirming with no review text is refused with a toast, so the dialog is opened a second
        // time and its text field filled before confirming.
        row(all, 0).findViewById(R.id.bt_comment).performClick();
        confirm();
        waitForToast("请填写评价内容");
        row(all, 0).findViewById(R.id.bt_comment).performClick();
        // The review field is found by walking the latest dialog's window view tree.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("很耐心");
        confirm();
        waitFor(() -> "已完成".equals(rowText(all, 0, R.id.order_state)));
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.bt_comment).getVisibility());
        assertEquals("很耐心", order.get("evaluate_content").getAsString());
    }

    /**
     * Depth-first search giving the first EditText at or under the view, or null when there is
     * none; for a view that is not a ViewGroup the loop condition fails at once, so such a leaf
     * gives null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void anAppealedOrderShowsTheFeedbackGroupInItsDetail() {
        JsonObject order = paidOrder(server);
        order.addProperty("status", 8);
        // A service end one hour ahead keeps the order 进行中, where the appeal button is offered.
        order.addProperty("service_end", System.currentTimeMillis() + 3600_000);
        loginAs(2);
        OrdersActivity orders = start(OrdersActivity.class);
        AllOrdersFragment all = page(orders, AllOrdersFragment.class);
        waitFor(() -> "进行中".equals(rowText(all, 0, R.id.order_state)));
        row(all, 0).findViewById(R.id.bt_appeal).performClick();
        confirm();
        waitFor(() -> "投诉中".equals(rowText(all, 0, R.id.order_state)));

        row(all, 0).performClick();
        // Under Robolectric the row click only records the intent; start launches the detail
        // screen from it.
        OrderDetailActivity detail = start(shadowOf(orders).getNextStartedActivity());
        waitFor(() -> "投诉中".equals(text(detail, R.id.status_text)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.appeal_layout).getVisibility());
        assertEquals("600100200", text(detail, R.id.appeal_qqgroup));
        // For an appealed order the detail shows the appeal block with its group number and hides
        // the countdown and coupon.
        assertEquals(View.GONE, detail.findViewById(R.id.count_down_time).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.coupon).getVisibility());
    }

    @Test
    public void bothListsLoadAgainAfterFailedRequests() {
        twelveOrders(server, 11);
        loginAs(2);
        // A one-element array lets the lambda assign the activity, since locals captured by a
        // lambda must be effectively final.
        OrdersActivity[] orders = new OrdersActivity[1];
        // Starting while offline makes the first load of both tabs fail, so the shared helper can
        // check that they load again.
        offline(() -> orders[0] = start(OrdersActivity.class));
        ordersLoadAgainAfterFailures(page(orders[0], AllOrdersFragment.class));
        ordersLoadAgainAfterFailures(page(orders[0], OrdersBackFragment.class));
    }

    @Test
    public void emptyListsShowTheirTips() {
        loginAs(2);
        OrdersActivity orders = start(OrdersActivity.class);
        // OrdersBackFragment is a subclass of AllOrdersFragment, which lets one loop look up the
        // empty tip of both tabs.
        for (Class<? extends AllOrdersFragment> type : java.util.Arrays.asList(AllOrdersFragment.class, OrdersBackFragment.class)) {
            View tip = page(orders, type).getView().findViewById(R.id.empty_tip);
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
        }
    }
}
