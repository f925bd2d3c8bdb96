/*
 * Drives the quick-order flow through the real activities against the stub backend, as logged-in
 * user 2. The first test walks one path end to end: the home tab's game list and sex picker, then
 * WaitActivity. After five seconds of main-looper time it moves to ChooseOneActivity, whose rows,
 * detail dialog and menu lead to the order form, the order detail and CancelOrderActivity. Each
 * screen is built from the Intent the previous one started, so the steps must run in this order.
 * The second test checks that WaitActivity's timed hand-off does not fire after a cancel or after
 * the screen is destroyed.
 */
package com.dorvafen.www.dorvafen.quick;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.dorvafen.www.dorvafen.ucenter.orders.OrderFixtures.layout;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.QuickOrderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickOrderTest {

    @Before
    public void setUp() {
        // A stub server is set up before logging in, so the login below has a backend to use.
        server();
        loginAs(2);
    }

    @Test
    public void quickOrderRunsFromTheTabToTheReasonScreen() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tab_quick);
        // Force a layout pass; the RecyclerView has no child rows to click until it has been
        // measured and laid out.
        layout(home);
        ((RecyclerView) home.findViewById(R.id.game_item_list)).getChildAt(1).performClick();
        // Clicking the second game row shows that game's name as a toast, which is how the
        // selection is checked.
        assertEquals("绝地求生", ShadowToast.getTextOfLatestToast());
        click(home, R.id.choose_sex);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.ok).performClick();
        assertEquals("不限", text(home, R.id.sex));

        click(home, R.id.call_someone);
        WaitActivity wait = start(waitForStart(home));
        // WaitActivity starts the next screen only after this delay of main-looper time, so the
        // following waitForStart depends on this advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ChooseOneActivity choose = start(waitForStart(wait));

        // a row's detail dialog: its submit opens the order form (the sample rows name no offer)
        layout(choose);
        RecyclerView list = choose.findViewById(R.id.choose_list);
        // each row shows its player's name and stars (the second sample player: afdsdsc, 4.8)
        assertEquals("afdsdsc", ((TextView) list.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        assertEquals("4.8", ((TextView) list.getChildAt(1).findViewById(R.id.start_level)).getText().toString());
        // The first row's dialog submit fails because the sample rows carry no offer, so the
        // form's toast about a missing offer is the expected result.
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_bt).performClick();
        start(waitForStart(choose));
        waitForToast("该陪玩服务不存在");

        click(choose, R.id.menu);
        // The menu is a QuickOrderDialog; its confirm button opens the quick order detail, and its
        // cancel button opens CancelOrderActivity.
        QuickOrderDialog menu = (QuickOrderDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.confirm).performClick();
        assertEquals(QuickOrderDetailActivity.class.getName(), waitForStart(choose).getComponent().getClassName());
        click(choose, R.id.menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        CancelOrderActivity cancel = start(waitForStart(choose));
        // Reasons are exclusive: picking e after c hides c's tick, so only the last choice stays
        // marked.
        click(cancel, R.id.reason_c_layout);
        click(cancel, R.id.reason_e_layout);
        assertEquals(View.INVISIBLE, cancel.findViewById(R.id.c_choosed).getVisibility());
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.e_choosed).getVisibility());
    }

    @Test
    public void waitCancelsOrGoesAwayWithoutOpeningTheList() {
        WaitActivity wait = start(WaitActivity.class);
        click(wait, R.id.cancel_bt);
        // Cancelling starts CancelOrderActivity at once, and getNextStartedActivity removes it
        // from the queue.
        assertEquals(CancelOrderActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The queue is now empty after five more seconds, so the cancel also stopped the delayed
        // move to the list.
        assertNull(shadowOf(wait).getNextStartedActivity());

        ActivityController<WaitActivity> left = Robolectric.buildActivity(WaitActivity.class).setup();
        // The screen is taken through pause, stop and destroy before the delay elapses, and idling
        // afterwards must start nothing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
