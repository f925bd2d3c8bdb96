/*
 * Tests of HomeRecommendFragment inside HomeActivity's home tab: the game strip, the category
 * list, the popup dialog, the banner slides, the avatar chat and a reload. page() starts
 * HomeActivity and stores both the activity and the fragment in fields that later steps use.
 * open() waits until the strip, the categories and the popup have all arrived. Offline and no-data
 * cases check that the avatar, popup and banner stay inert.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.UWebViewActivity;
import com.dorvafen.www.dorvafen.ucenter.packet.CouponActivity;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest {
    private StubServer server;
    private HomeActivity home;
    private HomeRecommendFragment page;

    @Before
    public void setUp() {
        server = server();
        loginAs(2);
    }

    /** Opens the home screen and answers the recommend page its home tab shows, as a user reaches it. */
    private HomeRecommendFragment page() {
        home = start(HomeActivity.class);
        // The home tab is the fragment tagged "page0", and the recommend page is one of its child
        // fragments.
        Fragment homeTab = home.getSupportFragmentManager().findFragmentByTag("page0");
        // The last matching child wins; if none matches, page keeps its earlier value, null on a
        // fresh test.
        for (Fragment f : homeTab.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeRecommendFragment) page = (HomeRecommendFragment) f;
        }
        return page;
    }

    /** The recommend page, once its three loads have arrived. */
    private View open() {
        View root = page().getView();
        // All three loads are in: the strip label 全部, a category name and the popup dialog.
        waitFor(() -> Views.text(root, "全部") != null && Views.text(root, "英雄联盟") != null && ShadowDialog.getLatestDialog() != null);
        return root;
    }

    @Test
    public void showsTheStripAndTheCategoriesAndOpensThem() {
        View root = open();
        RecyclerView strip = root.findViewById(R.id.recommend_game_list);
        assertEquals(4, strip.getAdapter().getItemCount());
        RecyclerView categories = root.findViewById(R.id.four_item_recycle);
        // Two categories are listed for the server's offers.
        assertEquals(2, categories.getAdapter().getItemCount());
        // 王者荣耀 has two companions, the busier first: 小鹿 (36 orders) and 大熊.
        assertNotNull(Views.text(categories, "已接单36次"));
        assertNotNull(Views.text(categories, "大熊"));
        assertNotNull(Views.text(categories, "元/小时"));
        // The popup is dismissed before the list taps below.
        ShadowDialog.getLatestDialog().dismiss();

        ((View) Views.text(strip, "王者荣耀").getParent()).performClick();
        Intent intent = waitForStart(home);
        assertEquals(GameTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("skill_id", 0));
        assertEquals("王者荣耀", intent.getStringExtra("name"));
        ((View) Views.text(strip, "全部").getParent()).performClick();
        assertEquals(AllGameTypeActivity.class.getName(), waitForStart(home).getComponent().getClassName());

        ((View) Views.text(categories, "英雄联盟").getParent()).findViewById(R.id.game_one_more).performClick();
        assertEquals(2, waitForStart(home).getIntExtra("skill_id", 0));
        ((View) Views.text(categories, "大熊").getParent()).performClick();
        intent = waitForStart(home);
        assertEquals(OkamiSkillHpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("okami_skill_id", 0));

        // The avatar opens a P2P chat with the account the page received.
        root.findViewById(R.id.bear_avatar).performClick();
        assertEquals("im_bear", NimUIKit.getLastP2PAccount());

        // A pull reloads the categories: an offer taken off the list leaves its category out.
        server.db.find("okami_skills", "okami_skill_id", 2).addProperty("status", 0);
        page.onRefresh();
        waitFor(() -> categories.getAdapter().getItemCount() == 1);
    }

    @Test
    public void popupAndBannerOpenTheirTargets() {
        View root = open();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Tapping the popup image closes it and opens the web page the popup points to.
        popup.findViewById(R.id.gif_img).performClick();
        assertFalse(popup.isShowing());
        Intent intent = waitForStart(home);
        assertEquals(UWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.app.example/popup.html", intent.getStringExtra("url"));
        // The banner is visible because the banners table has rows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ad_img).getVisibility());

        // The two slides (the banner's pager builds both at once): type 1 opens its page, type 2 the coupons.
        ViewGroup slides = (ViewGroup) ((ViewGroup) root.findViewById(R.id.ad_img)).getChildAt(0);
        waitFor(() -> slides.getChildCount() == 2);
        slides.getChildAt(0).performClick();
        assertEquals("https://h5.app.example/activity.html", waitForStart(home).getStringExtra("url"));
        slides.getChildAt(1).performClick();
        assertEquals(CouponActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void theAvatarDoesNothingBeforeItsAccountCame() {
        // The page is opened offline, so the account for the avatar never arrives.
        offline(this::page);
        // The last P2P account before the tap must still be the last one after it.
        String before = NimUIKit.getLastP2PAccount();
        page.getView().findViewById(R.id.bear_avatar).performClick();
        assertEquals(before, NimUIKit.getLastP2PAccount());
    }

    @Test
    public void withoutSlidesOrPopupBothStayAway() {
        // No banners and popup_status 0 should leave both the slides and the popup away.
        server.db.table("banners").clear();
        JsonObject extend = server.db.table("index_extend").get(0);
        extend.addProperty("popup_status", 0);
        extend.addProperty("popup_type", 2);
        page();
        waitFor(() -> Views.text(page.getView(), "全部") != null);
        // The main looper is run until idle so that a late popup would already be showing before
        // the check.
        waitFor(() -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, page.getView().findViewById(R.id.ad_img).getVisibility());
    }
}
