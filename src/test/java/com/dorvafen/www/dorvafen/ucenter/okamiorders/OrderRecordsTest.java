/*
 * Robolectric tests of the order records screen of user 1, who owns the seeded offer, and of the
 * buyer's orders screen of user 2. Orders are paid through the server with
 * OrderFixtures.paidOrder; page finds a tab fragment by class, row and rowText read a list row
 * once it exists, and confirm presses the positive button of the last dialog. Each step that waits
 * on the server polls with waitFor until a row's status text changes.
 */
package com.dorvafen.www.dorvafen.ucenter.okamiorders;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static com.dorvafen.www.dorvafen.ucenter.orders.OrderFixtures.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.ucenter.orders.AllOrdersFragment;
import com.dorvafen.www.dorvafen.ucenter.orders.OrdersActivity;
import com.dorvafen.www.dorvafen.ucenter.orders.OrdersBackFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void theCompanionTakesAPaidOrderAndTheBuyersRowChanges() {
        // One order paid by user 2, waiting for user 1 to take it.
        paidOrder(server);
        loginAs(1);
        RecordListFragment records = page(start(OrderRecordsActivity.class), RecordListFragment.class);
        waitFor(() -> "待接单".equals(rowText(records, 0, R.id.status_text)));
        assertEquals("阿杰", rowText(records, 0, R.id.nickname));
        // Taking the order asks for confirmation; after it the status turns to 进行中 and the row's
        // button area is hidden.
        row(records, 0).findViewById(R.id.bt_take).performClick();
        confirm();
        waitForToast("接单成功");
        waitFor(() -> "进行中".equals(rowText(records, 0, R.id.status_text)));
        assertEquals(View.GONE, row(records, 0).findViewById(R.id.bt_layout).getVisibility());

        // The buyer sees the same order as 进行中, now with the appeal button shown.
        loginAs(2);
        AllOrdersFragment all = page(start(OrdersActivity.class), AllOrdersFragment.class);
        waitFor(() -> "进行中".equals(rowText(all, 0, R.id.order_state)));
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.bt_appeal).getVisibility());
    }

    @Test
    public void refundRequestsShowOnBothSidesAndAreAgreedOrRefused() {
        // Two paid orders, each moved to status 5, in which the buyer's rows offer bt_drawback.
        for (int i = 0; i < 2; i++) paidOrder(server).addProperty("status", 5);
        JsonObject buyer = loginAs(2);
        AllOrdersFragment all = page(start(OrdersActivity.class), AllOrdersFragment.class);
        for (int i = 0; i < 2; i++) {
            // Copied so the lambda captures a fixed row index.
            int row = i;
            waitFor(() -> rowText(all, row, R.id.order_state) != null);
            row(all, row).findViewById(R.id.bt_drawback).performClick();
            confirm();
            waitFor(() -> "退款中".equals(rowText(all, row, R.id.order_state)));
        }
        OrdersBackFragment back = page(start(OrdersActivity.class), OrdersBackFragment.class);
        waitFor(() -> "退款中".equals(rowText(back, 1, R.id.order_state)));
        // loginAs returned the buyer's row; with both refunds pending its balance is 60, agreeing
        // one 20-yuan refund raises it to 80, and refusing the other leaves it there.
        assertEquals(60.0, buyer.get("balance").getAsDouble(), 0.001);

        loginAs(1);
        OrdersDrawbackFragment refunds = page(start(OrderRecordsActivity.class), OrdersDrawbackFragment.class);
        waitFor(() -> "退款中".equals(rowText(refunds, 1, R.id.status_text)));
        // Agreeing to the first refund completes it.
        row(refunds, 0).findViewById(R.id.bt_agree).performClick();
        confirm();
        waitFor(() -> "退款完成".equals(rowText(refunds, 0, R.id.status_text)));
        assertEquals(80.0, buyer.get("balance").getAsDouble(), 0.001);
        // Refusing the second turns it to 投诉中 without moving any money.
        row(refunds, 1).findViewById(R.id.bt_refuse).performClick();
        confirm();
        waitFor(() -> "投诉中".equals(rowText(refunds, 1, R.id.status_text)));
        assertEquals(80.0, buyer.get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void bothListsLoadAgainAfterFailedRequests() {
        // Twelve orders, all with status 11, for both tabs to load.
        twelveOrders(server, 11);
        loginAs(1);
        OrderRecordsActivity[] records = new OrderRecordsActivity[1];
        // Started offline, so the first load of each tab fails before the helper pulls the list
        // again.
        offline(() -> records[0] = start(OrderRecordsActivity.class));
        ordersLoadAgainAfterFailures(page(records[0], RecordListFragment.class));
        ordersLoadAgainAfterFailures(page(records[0], OrdersDrawbackFragment.class));
    }

    @Test
    public void emptyListsShowTheirTips() {
        loginAs(1);
        OrderRecordsActivity records = start(OrderRecordsActivity.class);
        // Each tab with no orders shows its empty tip once its load is answered.
        for (Class<? extends android.support.v4.app.Fragment> type : java.util.Arrays.asList(RecordListFragment.class, OrdersDrawbackFragment.class)) {
            View tip = page(records, type).getView().findViewById(R.id.empty_tip);
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
        }
    }
}
