/*
 * Robolectric tests of the user homepage, seen by another user and by its owner. open starts the
 * page for a user_id and waits until zl_id is filled from the server; opens taps a view and
 * answers the class name of the activity that tap started. Tests seed skills, offers and posts
 * straight into the server's tables, then check the page's texts, the visits it records, follow
 * toggling and where its rows lead.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    /**
     * Class names compared below are built from this prefix.
     */
    private static final String PKG = "com.dorvafen.www.dorvafen.";
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Does not log in: the caller's loginAs decides whether the page is one's own.
     */
    private UserHomepageActivity open(int userId) {
        UserHomepageActivity page = start(new Intent(context(), UserHomepageActivity.class).putExtra("user_id", userId));
        waitFor(() -> !text(page, R.id.zl_id).isEmpty());
        return page;
    }

    /**
     * getNextStartedActivity takes the started intent off Robolectric's queue, so each call
     * consumes one recorded start.
     */
    private String opens(UserHomepageActivity page, View view) {
        view.performClick();
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A post of the user with a content text, an images_lists array of the given image URLs and a
     * fixed publish time that the second test reads back.
     */
    private void addPost(int userId, String content, String... images) {
        JsonObject post = new JsonObject();
        post.addProperty("user_id", userId);
        post.addProperty("content", content);
        JsonArray list = new JsonArray();
        for (String image : images) list.add(image);
        post.add("images_lists", list);
        post.addProperty("publish_time", "2026-12-01 10:00");
        server.db.insert("dynamics", "dynamic_id", post);
    }

    @Test
    public void anotherUsersPageFollowsChatsAndRecordsTheVisit() {
        JsonObject skill = new JsonObject();
        skill.addProperty("skill_name", "绝地求生");
        skill.addProperty("skill_image", "");
        server.db.insert("skills", "skill_id", skill);
        JsonObject offer = new JsonObject();
        // insert has written the new skill_id into the skill object, so the offer points at that
        // skill.
        offer.addProperty("skill_id", skill.get("skill_id").getAsInt());
        offer.addProperty("user_id", 1);
        offer.addProperty("price", 50);
        offer.addProperty("price_unit", "小时");
        offer.addProperty("game_level", "星耀");
        offer.addProperty("orders_num", 3);
        offer.addProperty("status", 1);
        server.db.insert("okami_skills", "okami_skill_id", offer);
        // A post of user 1 with two images and no text, which the trend list below shows as two
        // tiles.
        addPost(1, "", "https://img.app.example/p1.png", "https://img.app.example/p2.png");

        loginAs(2);
        UserHomepageActivity page = open(1);
        assertEquals("小鹿", text(page, R.id.s_user_name));
        assertEquals("双鱼座", text(page, R.id.zl_xz));
        assertEquals("21", text(page, R.id.sex_age));
        assertEquals("0", text(page, R.id.fans_num));
        assertEquals("关注", text(page, R.id.follow_bt));
        assertEquals(View.VISIBLE, page.findViewById(R.id.talk_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.setting_edit).getVisibility());
        // Opening another user's page records a visit: visitor 2, visited user 1.
        JsonObject visit = server.db.table("visits").get(0);
        assertEquals(2, visit.get("user_id").getAsInt());
        assertEquals(1, visit.get("visit_user_id").getAsInt());
        // A second open adds a second row rather than reusing the first.
        open(1);
        assertEquals(2, server.db.table("visits").size()); // each visit counts

        // Following raises the fan count to 1 and stores user 2 following user 1; tapping again
        // unfollows and brings the count back to 0.
        click(page, R.id.follow_bt);
        waitFor(() -> text(page, R.id.follow_bt).equals("已关注"));
        assertEquals("1", text(page, R.id.fans_num));
        assertTrue(server.db.follows(2, 1));
        click(page, R.id.follow_bt);
        waitFor(() -> text(page, R.id.follow_bt).equals("关注"));
        assertEquals("0", text(page, R.id.fans_num));

        // The talk button opens a one-to-one chat with user 1's IM account.
        click(page, R.id.talk);
        assertEquals("im1", NimUIKit.getLastP2PAccount());

        RecyclerView skills = page.findViewById(R.id.skill_recycle);
        // Measure and layout make the skill list create its rows so getChildAt finds one.
        skills.measure(0, 0);
        skills.layout(0, 0, 1000, 1000);
        View row = skills.getChildAt(0);
        assertEquals("绝地求生", ((android.widget.TextView) row.findViewById(R.id.game_name)).getText().toString());
        // The price text joins the price, 元/ and the price unit: 50 and 小时 give 50元/小时.
        assertEquals("50元/小时", ((android.widget.TextView) row.findViewById(R.id.my_prize)).getText().toString());
        assertEquals("接单3次", ((android.widget.TextView) row.findViewById(R.id.orders_num)).getText().toString());
        assertEquals(PKG + "home.recommend.OkamiSkillHpActivity", opens(page, row));

        RecyclerView pictures = page.findViewById(R.id.trend_recycle);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // The trend area opens the post list of the page's user, passing user_id 1.
        click(page, R.id.trend_layout);
        Intent posts = shadowOf(page).getNextStartedActivity();
        assertEquals(PKG + "discover.UserDynamicListActivity", posts.getComponent().getClassName());
        assertEquals(1, posts.getIntExtra("user_id", 0));
    }

    @Test
    public void myOwnPageOffersEditingAndAFirstPost() {
        loginAs(2);
        UserHomepageActivity page = open(2);
        // On one's own page the edit button shows and the follow button is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.follow_bt).getVisibility());
        assertEquals("还没有任何动态,快去发布一条吧~~", text(page, R.id.no_content));
        // Viewing one's own page records no visit.
        assertTrue(server.db.table("visits").isEmpty());
        // With no posts, the no_content text opens the publish screen.
        assertEquals(PKG + "home.PublicMyTrendActivity", opens(page, page.findViewById(R.id.no_content)));
        assertEquals(PKG + "ucenter.mydata.EditMyDataActivity", opens(page, page.findViewById(R.id.setting_edit)));

        // The page is opened again after the post is added so that it loads the post.
        addPost(2, "今晚开黑");
        UserHomepageActivity withPost = open(2);
        assertEquals(View.VISIBLE, withPost.findViewById(R.id.trend_text).getVisibility());
        assertEquals("今晚开黑", text(withPost, R.id.dt_content));
        assertEquals("2026-12-01 10:00", text(withPost, R.id.dt_time));
    }
}
