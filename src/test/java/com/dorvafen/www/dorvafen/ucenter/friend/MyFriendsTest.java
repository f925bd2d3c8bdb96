/*
 * Robolectric tests of the friends screen, whose four tabs list follows, fans, visitors and tracks
 * at pager indexes 0 to 3. Each test seeds rows into the server's tables with insert, logs in with
 * loginAs, then opens the screen with open and waits for a tab's list to reach an expected row
 * count before reading its rows. What a tab lists depends on who is logged in, so the first test
 * switches users and reopens the screen to check the other side of the same rows. The last four
 * tests run the shared failed-request check from TestSupport on each tab.
 */
package com.dorvafen.www.dorvafen.ucenter.friend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static com.dorvafen.www.dorvafen.discover.DiscoverTest.fragment;
import static com.dorvafen.www.dorvafen.discover.DiscoverTest.row;
import static com.dorvafen.www.dorvafen.discover.DiscoverTest.shown;
import static com.dorvafen.www.dorvafen.discover.DiscoverTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {
    /**
     * Set before each test; the tests seed and read its db directly instead of going through the
     * app.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Adds a row with two integer columns and a visit_time to the named table; follows rows get a
     * visit_time too.
     */
    private void insert(String table, String a, int aValue, String b, int bValue) {
        JsonObject row = new JsonObject();
        row.addProperty(a, aValue);
        row.addProperty(b, bValue);
        // The last digit is the table's size before the insert, so the first row of a table ends
        // in :30 and the second in :31, which is why the visitor row in the first test shows the
        // time ending in :31.
        row.addProperty("visit_time", "2026-12-17 09:3" + server.db.table(table).size());
        server.db.insert(table, "id", row);
    }

    /**
     * Does not log in, so callers call loginAs first; the index picks the pager page the screen
     * starts on, and the title is shown in its title bar.
     */
    private MyFriendsActivity open(int index, String title) {
        return start(new Intent(context(), MyFriendsActivity.class).putExtra("index", index).putExtra("title", title));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text, so the title can
     * be found in the title bar without knowing which child holds it.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void fourTabsWithFollowBackAndTheTitle() {
        // User 2 follows user 1 and visits user 1 twice, while user 1 follows nobody yet.
        insert("follows", "user_id", 2, "follow_user_id", 1);
        insert("visits", "user_id", 2, "visit_user_id", 1);
        // Two visits by the same user still give one visitor row below, whose count text reads
        // 第2访问 and whose time is this second row's.
        insert("visits", "user_id", 2, "visit_user_id", 1);
        loginAs(1);
        MyFriendsActivity friends = open(1, "粉丝");
        assertTrue(shows(friends.findViewById(R.id.title_bar), "粉丝"));
        assertEquals(1, ((ViewPager) friends.findViewById(R.id.vp_friends_fragment_pager)).getCurrentItem());

        View follows = fragment(friends, FriendLikeFragment.class).getView();
        // Zero rows: user 1 follows nobody, so the follows tab shows its empty tip.
        waitForRows(follows, R.id.friend_like_recycle_list, 0);
        assertEquals(View.VISIBLE, follows.findViewById(R.id.empty_tip).getVisibility());
        View fans = fragment(friends, FriendFansFragment.class).getView();
        waitForRows(fans, R.id.friend_fans_recycle_list, 1);
        View fan = row(fans, R.id.friend_fans_recycle_list, 0);
        assertEquals("阿杰", shown(fan, R.id.f_like_id));
        assertEquals("关注", shown(fan, R.id.follow_bt));
        // Following the fan back shows the success toast, then hides the row's follow button, and
        // the server records user 1 following user 2.
        fan.findViewById(R.id.follow_bt).performClick();
        waitForToast("关注成功");
        waitFor(() -> row(fans, R.id.friend_fans_recycle_list, 0).findViewById(R.id.follow_bt).getVisibility() == View.GONE);
        assertTrue(server.db.follows(1, 2));
        // The row is read again from the list after the button change; tapping it opens the fan's
        // homepage with user_id 2.
        row(fans, R.id.friend_fans_recycle_list, 0).performClick();
        Intent homepage = waitForStart(friends);
        assertEquals(UserHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(2, homepage.getIntExtra("user_id", 0));

        View visitors = fragment(friends, FriendVistFragment.class).getView();
        waitForRows(visitors, R.id.friend_vist_recycle_list, 1);
        View visitor = row(visitors, R.id.friend_vist_recycle_list, 0);
        assertEquals("阿杰", shown(visitor, R.id.f_like_id));
        assertEquals("第2访问", shown(visitor, R.id.vist_time));
        assertEquals("2026-12-17 09:31", shown(visitor, R.id.state_text));
        // User 1 has visited nobody, so the tracks tab stays empty.
        View tracks = fragment(friends, FriendTracksFragment.class).getView();
        waitForRows(tracks, R.id.friend_tracks_recycle_list, 0);

        // As user 2, the tracks tab at index 3 lists user 1 once, though user 2 has two visit rows
        // for user 1.
        loginAs(2);
        MyFriendsActivity other = open(3, "足迹");
        View myTracks = fragment(other, FriendTracksFragment.class).getView();
        waitForRows(myTracks, R.id.friend_tracks_recycle_list, 1);
        assertEquals("小鹿", shown(row(myTracks, R.id.friend_tracks_recycle_list, 0), R.id.f_like_id));
        // User 1's follow-back above made the follow mutual, so user 2's follows row shows the
        // 相互关注 badge on a visible follow button.
        View myFollows = fragment(other, FriendLikeFragment.class).getView();
        waitForRows(myFollows, R.id.friend_like_recycle_list, 1);
        View mutual = row(myFollows, R.id.friend_like_recycle_list, 0);
        assertEquals("相互关注", shown(mutual, R.id.follow_bt));
        assertEquals(View.VISIBLE, mutual.findViewById(R.id.follow_bt).getVisibility());
    }

    @Test
    public void theMutualBadgeGoesWhenTheFollowIsNoLongerMutual() {
        insert("follows", "user_id", 2, "follow_user_id", 1);
        insert("follows", "user_id", 1, "follow_user_id", 2);
        loginAs(2);
        MyFriendsActivity friends = open(0, "关注");
        View follows = fragment(friends, FriendLikeFragment.class).getView();
        waitForRows(follows, R.id.friend_like_recycle_list, 1);
        assertEquals(View.VISIBLE, row(follows, R.id.friend_like_recycle_list, 0).findViewById(R.id.follow_bt).getVisibility());

        // Deletes every follow made by user 1, so the follow is no longer mutual; the list only
        // shows this after the refresh below.
        server.db.table("follows").removeIf(row -> row.get("user_id").getAsInt() == 1);
        ((XRecyclerView) follows.findViewById(R.id.friend_like_recycle_list)).refresh();
        // After the pull-to-refresh, the badge button of the same row is hidden.
        waitFor(() -> row(follows, R.id.friend_like_recycle_list, 0).findViewById(R.id.follow_bt).getVisibility() == View.GONE);
    }

    /** The tab's list fails a load-more and a refresh, and then loads both again. */
    private void loadsAgainAfterFailedRequests(int index, Class<? extends Fragment> tab, int listId) {
        // Every failed-request test seeds its rows for user 1; the title passed to open plays no
        // part.
        loginAs(1);
        loadsAgainAfterFailures(fragment(open(index, "好友"), tab).getView().findViewById(listId));
    }

    /** Twelve more users, each a copy of user 3 under the next id. */
    private int[] users() {
        int[] ids = new int[12];
        for (int i = 0; i < ids.length; i++) {
            JsonObject user = server.db.user(3).deepCopy();
            // Without user_id the insert gives the copy a new id, which is read back from the row
            // the insert returns.
            user.remove("user_id");
            ids[i] = server.db.insert("users", "user_id", user).get("user_id").getAsInt();
        }
        return ids;
    }

    @Test
    public void followsLoadAgainAfterFailedRequests() {
        // Twelve follow rows of user 1 toward the same user 2, differing only in id and
        // visit_time.
        for (int i = 0; i < 12; i++) insert("follows", "user_id", 1, "follow_user_id", 2);
        loadsAgainAfterFailedRequests(0, FriendLikeFragment.class, R.id.friend_like_recycle_list);
    }

    @Test
    public void fansLoadAgainAfterFailedRequests() {
        for (int i = 0; i < 12; i++) insert("follows", "user_id", 2, "follow_user_id", 1);
        loadsAgainAfterFailedRequests(1, FriendFansFragment.class, R.id.friend_fans_recycle_list);
    }

    @Test
    public void visitorsLoadAgainAfterFailedRequests() {
        // Visits from one user collapse into one visitor row, as the first test shows, so each of
        // the twelve visits comes from a different copied user.
        for (int id : users()) insert("visits", "user_id", id, "visit_user_id", 1);
        loadsAgainAfterFailedRequests(2, FriendVistFragment.class, R.id.friend_vist_recycle_list);
    }

    @Test
    public void tracksLoadAgainAfterFailedRequests() {
        // The same for tracks: user 1 visits each of the twelve copies once.
        for (int id : users()) insert("visits", "user_id", 1, "visit_user_id", id);
        loadsAgainAfterFailedRequests(3, FriendTracksFragment.class, R.id.friend_tracks_recycle_list);
    }
}
