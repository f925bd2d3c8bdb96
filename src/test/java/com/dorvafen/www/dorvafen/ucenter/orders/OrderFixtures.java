package com.dorvafen.www.dorvafen.ucenter.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.TestSupport;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/**
 * Helpers of the order tests: an offer of user 1 and an order of user 2 in the stand-in.
 */
public class OrderFixtures {

    /** The seeded offer of user 1 (20 yuan an hour): its id. */
    public static int offer(StubServer server) {
        return server.db.find("okami_skills", "user_id", 1).get("okami_skill_id").getAsInt();
    }

    /** User 2 pays an order of the offer for one hour from the balance; answers the order's row. */
    public static JsonObject paidOrder(StubServer server) {
        int offer = offer(server);
        server.db.user(2).addProperty("access_token", "fixture");
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/v1/order/pay.html?access_token=fixture&type=balance&duration=1&okami_skill_id=" + offer).openConnection();
            try (InputStream in = http.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return server.db.find("orders", "order_id", com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("order_id").getAsInt());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Twelve paid orders of user 2 with user 1, all with this status. */
    public static void twelveOrders(StubServer server, int status) {
        JsonObject order = paidOrder(server);
        order.addProperty("status", status);
        for (int i = 0; i < 11; i++) {
            JsonObject copy = order.deepCopy();
            copy.remove("order_id");
            server.db.insert("orders", "order_id", copy);
        }
    }

    /** The page's list of 12 orders, whose first load failed, is pulled and then pages as TestSupport.loadsAgainAfterFailures says. */
    public static void ordersLoadAgainAfterFailures(Fragment page) {
        XRecyclerView list = page.getView().findViewById(R.id.records_list);
        list.refresh();
        TestSupport.loadsAgainAfterFailures(list);
    }

    /** Lays the screen out at phone size, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The page of the screen's ViewPager that is of exactly this class. */
    public static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type);
    }

    /** The row of the page's list at the index (its XRecyclerView has the refresh header at 0), or null. */
    public static View row(Fragment page, int index) {
        layout(page.getActivity());
        RecyclerView list = page.getView().findViewById(R.id.records_list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
        return holder == null ? null : holder.itemView;
    }

    /** The text of the view in the page's row at the index, or null while there is no such row. */
    public static String rowText(Fragment page, int index, int id) {
        View row = row(page, index);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
