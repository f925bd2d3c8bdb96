/*
 * Tests the user-centre tab of HomeActivity against the stub backend. The header shows profile
 * data, and the extra rows appear only for user 1, not for user 2. Each row opens its screen with
 * the expected extras. Applying with an incomplete profile leads to the profile editor, and the
 * bear dialog reports its claim to the server. A final test opens the tab offline and checks that
 * the header and the apply row do nothing until the user's data has loaded.
 */
package com.dorvafen.www.dorvafen.ucenter;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UcenterTest {
    /**
     * Class-name prefix, so screens can be compared by name without importing their classes.
     */
    private static final String PKG = "com.dorvafen.www.dorvafen.";
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /** Logs the user in and opens HomeActivity's fourth tab, once its data is shown. */
    private HomeActivity openTab(int userId) {
        loginAs(userId);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tab_ucenter);
        // The tab is ready once the user id label has text; before that the header and its rows
        // have no data.
        waitFor(() -> !text(home, R.id.user_id).isEmpty());
        return home;
    }

    /**
     * Returns the class of the screen the click started and takes it off the started-activity
     * queue, so each call sees only its own start.
     */
    private String opens(HomeActivity home, int id) {
        click(home, id);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerShowsMyDataAndACompanionsExtras() {
        JsonObject fan = new JsonObject();
        fan.addProperty("user_id", 2);
        fan.addProperty("follow_user_id", 1);
        // One follow row pointing at user 1 gives them one fan, which the header shows as 1.
        server.db.insert("follows", "id", fan);
        HomeActivity home = openTab(1);
        assertEquals("小鹿", text(home, R.id.user_nickname));
        assertEquals("21", text(home, R.id.age));
        assertEquals("LV5", text(home, R.id.user_grade));
        assertEquals("0", text(home, R.id.u_my_like));
        assertEquals("1", text(home, R.id.u_my_fans));
        // The id label prefixes the number with "ID ", for example ID 1.
        assertEquals("ID 1", text(home, R.id.user_id));
        assertEquals("谷露", text(home, R.id.my_gulu_level));
        for (int id : new int[]{R.id.my_gulu, R.id.u_apply_group, R.id.u_code, R.id.u_connection}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Loading the tab also saves the user's mobile number in shared preferences.
        assertEquals("13800000001", SPUtils.get(home, "mobile", ""));

        // User 2 is a buyer, so the four extra rows are gone rather than just hidden.
        HomeActivity buyer = openTab(2);
        assertEquals("阿杰", text(buyer, R.id.user_nickname));
        for (int id : new int[]{R.id.my_gulu, R.id.u_apply_group, R.id.u_code, R.id.u_connection}) {
            assertEquals(View.GONE, buyer.findViewById(id).getVisibility());
        }
    }

    @Test
    public void eachItemOpensItsScreen() {
        HomeActivity home = openTab(1);
        click(home, R.id.ucenter_head_container);
        Intent homepage = shadowOf(home).getNextStartedActivity();
        assertEquals(PKG + "ucenter.mydata.UserHomepageActivity", homepage.getComponent().getClassName());
        assertEquals(1, homepage.getIntExtra("user_id", 0));

        int[] friends = {R.id.u_mylike_container, R.id.u_myfans_container, R.id.u_eye_container, R.id.u_tracks_container};
        String[] titles = {"关注", "粉丝", "来访", "足迹"};
        for (int i = 0; i < friends.length; i++) {
            click(home, friends[i]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(PKG + "ucenter.friend.MyFriendsActivity", intent.getComponent().getClassName());
            // The four rows open one friends screen and pass their position (0 to 3) as index,
            // along with their title.
            assertEquals(i, intent.getIntExtra("index", -1));
            assertEquals(titles[i], intent.getStringExtra("title"));
        }
        for (int id : new int[]{R.id.my_gulu, R.id.u_code, R.id.u_connection}) {
            assertEquals(PKG + "myutils.UWebViewActivity", opens(home, id));
        }
        assertEquals(PKG + "ucenter.applyin.SkillResistTwoActivity", opens(home, R.id.u_apply));
        assertEquals(PKG + "ucenter.orders.OrdersActivity", opens(home, R.id.u_order_setting));
        assertEquals(PKG + "ucenter.packet.PacketActivity", opens(home, R.id.u_wallet));
        assertEquals(PKG + "ucenter.setting.SettingActivity", opens(home, R.id.u_setting));
        assertEquals(PKG + "ucenter.crown.CrownMemberActivity", opens(home, R.id.u_crown));
        assertEquals(PKG + "ucenter.okamiorders.OrderRecordsActivity", opens(home, R.id.u_g_o_record));
        assertEquals(PKG + "ucenter.okamiorderset.GetOrderSettingActivity", opens(home, R.id.u_g_order_setting));
        assertEquals(PKG + "ucenter.applyin.SkillResistTwoActivity", opens(home, R.id.u_apply_s));
    }

    @Test
    public void applyingWithAnIncompleteProfileAsksToCompleteIt() {
        HomeActivity home = openTab(2);
        click(home, R.id.u_apply);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先完善头像、昵称和相册", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the profile editor.
        assertEquals(PKG + "ucenter.mydata.EditMyDataActivity", waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void theBearDialogClaimsTheBear() {
        // Status 2 makes the tab show the bear dialog as soon as it opens.
        server.db.user(1).addProperty("bear_get_status", 2);
        HomeActivity home = openTab(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gif_img).performClick();
        assertFalse(dialog.isShowing());
        // Clicking the picture closes the dialog and reports the claim, after which the server
        // stores status 1.
        waitFor(() -> server.db.user(1).get("bear_get_status").getAsInt() == 1);
    }

    @Test
    public void theHeaderAndApplyWaitForMyData() {
        loginAs(1);
        HomeActivity home = start(HomeActivity.class);
        // The tab is opened while offline, so the user's data never loads.
        offline(() -> click(home, R.id.tab_ucenter));
        click(home, R.id.ucenter_head_container);
        click(home, R.id.u_apply);
        // Without that data neither click starts a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
