/*
 * Robolectric tests for the home screen, the follow feed, user search with its saved history, and
 * publishing a post. Each test runs against a StubServer whose in-memory tables it seeds and later
 * inspects. A test logs in as a user id, starts an activity, and drives views by resource id. It
 * waits for the asynchronous loads, then asserts on view state, started intents, toasts or server
 * rows. The server field is set in setUp before each test, and addPost writes through it, so
 * addPost works only after setUp has run.
 */
package com.dorvafen.www.dorvafen.home;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.discover.TrendDetailActivity;
import com.dorvafen.www.dorvafen.myutils.SharedPreferencesUtil;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced before every test; addPost and the follow rows the tests insert all go into this
     * server's db tables.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void homeTabShowsFollowRecommendAndNearbyPages() {
        // User 2 is the viewer throughout; the feed tests later make user 2 follow user 1.
        loginAs(2);
        HomeActivity home = start(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tab_home_title);
        ViewPager pager = home.findViewById(R.id.vp_home_fragment_pager);
        // The tab strip has exactly three tabs, and the middle one (index 1) is the page selected
        // on start.
        assertEquals(3, tabs.getTabCount());
        assertEquals("附近", title(tabs, 2).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(title(tabs, 1).isSelected());
        // The selected title is 20sp, compared in pixels: at scaledDensity 1.0 that is 20 px, at
        // 3.0 it is 60 px, with 0.1 px tolerance.
        assertEquals(20 * home.getResources().getDisplayMetrics().scaledDensity, title(tabs, 1).getTextSize(), 0.1);

        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(title(tabs, 2).isSelected() && !title(tabs, 1).isSelected());
        RecyclerView nearby = home.findViewById(R.id.nearby_order_list);
        // The nearby list fills asynchronously, so the test polls until the adapter exists and
        // holds the 14 rows the server returns.
        waitFor(() -> nearby.getAdapter() != null && nearby.getAdapter().getItemCount() == 14);

        // The search icon and the publish button each start an activity, and waitForStart yields
        // the intent that was fired.
        click(home, R.id.search_icon);
        assertEquals(SearchActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        click(home, R.id.publish);
        assertEquals(PublicMyTrendActivity.class.getName(), waitForStart(home).getComponent().getClassName());

        // a recreate (a rotation) reuses the restored home page instead of stacking a new one on it
        HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        // Exactly one HomeFragment in the recreated activity's fragment manager shows the restored
        // fragment was reused and not added again.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void followFeedShowsFollowedPostsLikesUnlikesAndOpensThem() {
        // User 1's post carries two image URLs, so its row should build two nine-grid cells.
        int post = addPost(1, "上分来", "http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg");
        // The viewer's own post must stay out of the follow feed, which is why the texts assertion
        // below lists one post only.
        addPost(2, "my own post");
        loginAs(2);
        HomeActivity home = start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.tab_home_title)).getTabAt(0).select();
        View empty = home.findViewById(R.id.empty_tip);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The follow is written straight into the server table, and refresh() asks for the feed
        // again so the new relation is seen.
        JsonObject follow = new JsonObject();
        follow.addProperty("user_id", 2);
        follow.addProperty("follow_user_id", 1);
        server.db.table("follows").add(follow);
        RecyclerView feed = home.findViewById(R.id.god_trend_list);
        ((com.jcodecraeer.xrecyclerview.XRecyclerView) feed).refresh();
        waitFor(() -> empty.getVisibility() == View.GONE);
        // Position 0 of an XRecyclerView adapter is its refresh header, so the first post sits at
        // adapter position 1.
        View row = row(feed, 1);
        assertEquals("[上分来]", texts(feed, R.id.trend_content));
        // The nine-grid holds one child per image URL, here two.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.layout_nine_grid)).getChildCount());

        // The first tap likes the post: a toast, the count "1", a selected icon and one
        // dynamic_likes row on the server.
        row.findViewById(R.id.like_layout).performClick();
        waitForToast("点赞成功");
        // Both the count and the icon are re-read through row(feed, 1) on each poll, because the
        // row can be rebound after the answer.
        waitFor(() -> "1".equals(likes(feed)) && row(feed, 1).findViewById(R.id.like_icon).isSelected());
        assertEquals(1, server.db.table("dynamic_likes").size());
        // A second tap on the same row undoes the like, bringing the count, the icon and the likes
        // table back to zero.
        row(feed, 1).findViewById(R.id.like_layout).performClick();
        waitForToast("已取消点赞");
        waitFor(() -> "0".equals(likes(feed)) && !row(feed, 1).findViewById(R.id.like_icon).isSelected());
        assertEquals(0, server.db.table("dynamic_likes").size());

        row(feed, 1).performClick();
        Intent detail = waitForStart(home);
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the id that addPost returned for the followed post.
        assertEquals(post, detail.getIntExtra("dynamic_id", 0));

        addPost(1, "再来一局");
        // A real drag gesture is used here instead of refresh(), so the pull-to-refresh touch
        // handling is exercised too.
        pullDown(feed);
        // The newer post is expected above the older one.
        waitFor(() -> "[再来一局, 上分来]".equals(texts(feed, R.id.trend_content)));
    }

    @Test
    public void followFeedLoadsAgainAfterFailedRequests() {
        for (int i = 1; i <= 12; i++) addPost(1, "第" + i + "条");
        JsonObject follow = new JsonObject();
        follow.addProperty("user_id", 2);
        follow.addProperty("follow_user_id", 1);
        server.db.table("follows").add(follow);
        loginAs(2);
        HomeActivity[] home = new HomeActivity[1];
        // Opening offline makes the first loads fail; the one-element array lets the lambda hand
        // back the activity, since a lambda may only capture effectively final locals.
        offline(() -> home[0] = start(HomeActivity.class));
        ((TabLayout) home[0].findViewById(R.id.tab_home_title)).getTabAt(0).select();
        XRecyclerView feed = home[0].findViewById(R.id.god_trend_list);
        feed.refresh();
        loadsAgainAfterFailures(feed);
    }

    @Test
    public void searchFindsUsersByPartOfTheNameAndOpensTheHomepage() {
        loginAs(2);
        SearchActivity search = start(SearchActivity.class);
        // A term of spaces only is ignored: nothing is stored as history and the result list never
        // gets an adapter.
        search("   ", search);
        assertNull(SharedPreferencesUtil.getString(search, "search_history", null));
        RecyclerView results = search.findViewById(R.id.search_result_list);
        assertNull(results.getAdapter());

        // A single character finds the user whose nickname contains it, so matching is on part of
        // the name.
        search("鹿", search);
        // Row 1 again, because position 0 is the list's refresh header.
        View row = row(results, 1);
        assertEquals("[小鹿]", texts(results, R.id.nickname));
        row.performClick();
        Intent homepage = waitForStart(search);
        assertEquals(UserHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(1, homepage.getIntExtra("user_id", 0));

        // A term with no match shows the empty tip.
        search("没有这个人", search);
        View empty = search.findViewById(R.id.empty_tip);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchResultsLoadAgainAfterFailedRequests() {
        for (int i = 1; i <= 12; i++) {
            // Each copy of user 3 loses its user_id so that insert assigns a fresh one, and all
            // twelve nicknames share the same prefix for one search to match.
            JsonObject user = server.db.user(3).deepCopy();
            user.remove("user_id");
            user.addProperty("nickname", "玩家" + i);
            server.db.insert("users", "user_id", user);
        }
        loginAs(2);
        SearchActivity search = start(SearchActivity.class);
        XRecyclerView results = search.findViewById(R.id.search_result_list);
        // The first search runs offline so that its request fails before refresh() and the retry
        // checks run.
        offline(() -> search("玩家", search));
        results.refresh();
        loadsAgainAfterFailures(results);
    }

    @Test
    public void historyKeepsTenTermsNewestFirstRerunsAndClears() {
        loginAs(2);
        SearchActivity search = start(SearchActivity.class);
        assertEquals(View.GONE, search.findViewById(R.id.history_contain).getVisibility());
        // Eleven terms t0 to t10, then t5 again: the ten-term cap drops the oldest, t0, and the
        // repeat moves t5 to the front without a duplicate.
        for (int i = 0; i < 11; i++) search("t" + i, search);
        search("t5", search);
        // The history is stored as one string with each term followed by a newline, newest first.
        assertEquals("t5\nt10\nt9\nt8\nt7\nt6\nt4\nt3\nt2\nt1\n", SharedPreferencesUtil.getString(search, "search_history", null));

        // A fresh SearchActivity reads the saved history, so its history panel is now visible.
        SearchActivity again = start(SearchActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_contain).getVisibility());
        RecyclerView history = again.findViewById(R.id.history_search_recycle);
        // The history list has no header: position 0 is t5, so position 1 is t10.
        View t10 = row(history, 1);
        assertEquals("t10", ((TextView) t10.findViewById(R.id.search_content)).getText().toString());
        // Tapping a history entry puts it in the input and hides the panel; the stored order still
        // starts with t5, so the tap did not move t10 to the front.
        t10.performClick();
        assertEquals("t10", text(again, R.id.et_search));
        assertEquals(View.GONE, again.findViewById(R.id.history_contain).getVisibility());
        assertTrue(SharedPreferencesUtil.getString(again, "search_history", null).startsWith("t5\n"));

        // Clearing leaves an empty string in the preference rather than removing the key, and a
        // new screen then hides the panel.
        click(again, R.id.clear_history);
        assertEquals("", SharedPreferencesUtil.getString(again, "search_history", null));
        assertEquals(View.GONE, start(SearchActivity.class).findViewById(R.id.history_contain).getVisibility());

        // a term with "gl" in it comes back whole
        search("google", again);
        // The term is read back on a newly started screen, from row 0 of a list that holds just
        // that one term.
        RecyclerView kept = start(SearchActivity.class).findViewById(R.id.history_search_recycle);
        assertEquals("google", ((TextView) row(kept, 0).findViewById(R.id.search_content)).getText().toString());
        assertEquals(1, kept.getAdapter().getItemCount());

        // The cancel button finishes the screen.
        click(again, R.id.cancel);
        assertTrue(again.isFinishing());
    }

    @Test
    public void publishSendsTheTextAndTwoPicturesAsOnePost() throws IOException {
        loginAs(1);
        PublicMyTrendActivity publish = start(PublicMyTrendActivity.class);
        // Submitting with no text and no picture is refused with a prompt toast.
        click(publish, R.id.application);
        waitForToast("请输入内容或选择图片");

        RecyclerView grid = publish.findViewById(R.id.recyclerView);
        // Each round taps the add cell, which the test expects at position i after i pictures. It
        // writes an 8x8 PNG to the cache, then answers the pending for-result request with
        // RESULT_OK and the file's URI.
        for (int i = 0; i < 3; i++) {
            row(grid, i).findViewById(R.id.w_add).performClick();
            File picture = new File(publish.getCacheDir(), "gallery" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
            shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // Tapping a picture opens a preview dialog.
        row(grid, 0).findViewById(R.id.w_picture).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Deleting the third picture leaves two pictures, and the adapter count of 3 assumes the
        // add cell is still there after them.
        row(grid, 2).findViewById(R.id.w_delete).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        type(publish, R.id.content, "周末开黑");
        click(publish, R.id.application);
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());
        // The post stored on the server has user 1, the typed text and two image entries, and each
        // of the two remaining pictures was uploaded once.
        JsonObject post = server.db.table("dynamics").get(0);
        assertEquals(1, post.get("user_id").getAsInt());
        assertEquals("周末开黑", post.get("content").getAsString());
        assertEquals(2, post.get("images_lists").getAsJsonArray().size());
        assertEquals(2, server.db.uploads.size());
    }

    /**
     * Pressing the keyboard's search key is simulated by firing IME_ACTION_SEARCH on the input
     * after setting its text.
     */
    private static void search(String term, SearchActivity search) {
        EditText input = search.findViewById(R.id.et_search);
        input.setText(term);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags the list down from its top by touch, 200 px in ten moves, as a finger pulls it to refresh. */
    private static void pullDown(View list) {
        // All events share one down time. The finger lands at y 20 at the list's horizontal centre
        // and moves 20 px every 10 ms, reaching y 220 at 100 ms. It lifts there at 110 ms.
        long start = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, 20 + 20 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, 220, 0));
    }

    /**
     * The title TextView lives in the tab's custom view, so this helper relies on the tabs having
     * custom views set.
     */
    private static TextView title(TabLayout tabs, int index) {
        return tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_item_title);
    }

    /** The row view at the adapter position, once the list shows it. */
    private static View row(RecyclerView list, int position) {
        // The row is looked up a second time after the wait, because the holder only exists once
        // the list has laid it out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of that view in every row the list shows. */
    private static String texts(RecyclerView list, int id) {
        // Only attached child views are read, so off-screen rows are missing. Views without the
        // id, such as the header, are skipped. List.toString gives the "[a, b]" form the
        // assertions compare against.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts.toString();
    }

    /**
     * The like count of the first post row, read fresh on each call.
     */
    private static String likes(RecyclerView feed) {
        return ((TextView) row(feed, 1).findViewById(R.id.like_num)).getText().toString();
    }

    /**
     * With no image arguments the post gets an empty images_lists array. insert assigns
     * dynamic_id, and the new id is returned so tests can match intent extras against it.
     */
    private int addPost(int userId, String content, String... images) {
        JsonObject post = new JsonObject();
        post.addProperty("user_id", userId);
        post.addProperty("content", content);
        JsonArray urls = new JsonArray();
        for (String image : images) urls.add(image);
        post.add("images_lists", urls);
        post.addProperty("publish_time", "2026-12-17 10:00");
        return server.db.insert("dynamics", "dynamic_id", post).get("dynamic_id").getAsInt();
    }
}
