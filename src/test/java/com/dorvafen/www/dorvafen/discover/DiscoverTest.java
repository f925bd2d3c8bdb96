/*
 * Robolectric tests of the discover feed, a user's post list and the post detail screen, run
 * against the StubServer that TestSupport resets before each test. Each test seeds rows straight
 * into server.db and logs in as user 1 or 2 by storing a token. It then starts a screen and waits
 * on the main looper for list rows, toasts or started intents. Rows are read through the
 * XRecyclerView adapters, whose header and footer take the first and last positions, so the
 * helpers shift counts by two and indexes by one. The tests expect the seeded user 1 to be shown
 * as 小鹿 and user 2 as 阿杰.
 */
package com.dorvafen.www.dorvafen.discover;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.home.PublicMyTrendActivity;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private StubServer server;

    @Before
    public void setUp() {
        // server() resets the seeded data, so ids inserted by a test start from the same state
        // each time; oneUsersPostsPageByPage relies on its first post getting id 1.
        server = server();
    }

    /** Adds a post of the user to the stand-in and answers its id. */
    private int post(int userId, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("content", content);
        JsonArray images = new JsonArray();
        // The image URL points at the StubServer itself rather than an outside host.
        images.add(server.url() + "/uploads/a.png");
        row.add("images_lists", images);
        row.addProperty("publish_time", "2026-12-17 10:00");
        // insert fills the dynamic_id key of the new row, which is read back as the post's id.
        return server.db.insert("dynamics", "dynamic_id", row).get("dynamic_id").getAsInt();
    }

    private void like(int dynamicId, int userId) {
        JsonObject row = new JsonObject();
        row.addProperty("dynamic_id", dynamicId);
        row.addProperty("user_id", userId);
        row.addProperty("like_time", "2026-12-17 10:01");
        server.db.insert("dynamic_likes", "id", row);
    }

    /** The number of rows the list shows (its adapter wraps them with a header and a footer). */
    public static int rows(View root, int listId) {
        XRecyclerView list = root.findViewById(listId);
        // Returning -1 before the adapter is set tells "not loaded yet" apart from a list loaded
        // empty, which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    /** Waits until the list shows that many rows. */
    public static void waitForRows(View root, int listId, int count) {
        waitFor(() -> rows(root, listId) == count);
    }

    /** The view of the list's row (0 the first row under the refresh header). */
    public static View row(View root, int listId, int index) {
        XRecyclerView list = root.findViewById(listId);
        // Holders exist only for laid-out rows, so this waits until the row is bound; a row far
        // below the screen must be scrolled to first, as oneUsersPostsPageByPage does.
        waitFor(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    public static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent detailIntent(int dynamicId) {
        return new Intent(context(), TrendDetailActivity.class).putExtra("dynamic_id", dynamicId);
    }

    @Test
    public void feedLikesOpensAPostAndThePublishScreen() {
        int id = post(1, "周末一起上分");
        loginAs(2);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tab_discover);
        View root = home.getWindow().getDecorView();
        waitForRows(root, R.id.d_trend_list, 1);
        View row = row(root, R.id.d_trend_list, 0);
        assertEquals("小鹿", shown(row, R.id.g_like_id));
        assertEquals("周末一起上分", shown(row, R.id.trend_content));
        assertEquals("0", shown(row, R.id.like_num));

        row.findViewById(R.id.like_layout).performClick();
        waitForToast("点赞成功");
        // The row is looked up again after each change, since the like reply may rebind the list
        // and the earlier view need not show the new count.
        waitFor(() -> shown(row(root, R.id.d_trend_list, 0), R.id.like_num).equals("1"));
        assertTrue(row(root, R.id.d_trend_list, 0).findViewById(R.id.like_icon).isSelected());
        row(root, R.id.d_trend_list, 0).findViewById(R.id.like_layout).performClick();
        waitForToast("已取消点赞");
        waitFor(() -> shown(row(root, R.id.d_trend_list, 0), R.id.like_num).equals("0"));
        // Unliking must delete the like row on the server, not just reset the count shown.
        assertTrue(server.db.table("dynamic_likes").isEmpty());

        row(root, R.id.d_trend_list, 0).performClick();
        Intent opened = waitForStart(home);
        assertEquals(TrendDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("dynamic_id", 0));
        click(home, R.id.add_trend);
        assertEquals(PublicMyTrendActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void feedLoadsAgainAfterFailedRequests() {
        // Twelve posts against pages of ten give a full first page and a two-row second one for
        // loadsAgainAfterFailures.
        for (int i = 1; i <= 12; i++) post(1, "第" + i + "条");
        loginAs(2);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tab_discover);
        loadsAgainAfterFailures(home.findViewById(R.id.d_trend_list));
    }

    @Test
    public void usersPostsCommentsAndLikersLoadAgainAfterFailedRequests() {
        int id = post(1, "看图");
        // With the first post, user 1 has twelve posts for the post list.
        for (int i = 1; i <= 11; i++) post(1, "第" + i + "条");
        for (int i = 1; i <= 12; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("dynamic_id", id);
            // i % 2 alternates authors and likers: odd i gives user 2 and even i gives user 1, so
            // each user makes six comments and six likes, twelve of each on the one post.
            comment.addProperty("user_id", 1 + i % 2);
            comment.addProperty("content", "评论" + i);
            comment.addProperty("comment_time", "2026-12-17 11:00");
            server.db.insert("dynamic_comments", "comment_id", comment);
            like(id, 1 + i % 2);
        }
        loginAs(2);
        UserDynamicListActivity list = start(new Intent(context(), UserDynamicListActivity.class).putExtra("user_id", 1));
        loadsAgainAfterFailures(list.findViewById(R.id.my_trend));

        TrendDetailActivity detail = start(detailIntent(id));
        loadsAgainAfterFailures(fragment(detail, CommentFragment.class).getView().findViewById(R.id.content));
        ((ViewPager) detail.findViewById(R.id.vp_trend_detail_pager)).setCurrentItem(1);
        // Switching to the second tab brings the likers fragment forward before its list is
        // driven; that list is expected to page through all twelve like rows even though only two
        // users made them.
        loadsAgainAfterFailures(fragment(detail, AgreeFragment.class).getView().findViewById(R.id.agree_content));
    }

    @Test
    public void detailAvatarDoesNothingBeforeTheDetailLoaded() {
        int id = post(1, "看图");
        loginAs(2);
        TrendDetailActivity[] detail = new TrendDetailActivity[1];
        // Starting the detail screen offline makes its detail request fail, so the author's id is
        // never loaded before the avatar is tapped.
        offline(() -> detail[0] = start(detailIntent(id)));
        click(detail[0], R.id.g_like_img);
        // No started activity proves the avatar tap is ignored rather than opening a homepage for
        // an unknown user.
        assertNull(shadowOf(detail[0]).getNextStartedActivity());
    }

    @Test
    public void oneUsersPostsPageByPage() {
        for (int i = 1; i <= 12; i++) post(1, "第" + i + "条");
        // A post by user 2 must not appear: the list stops at twelve rows, not thirteen.
        post(2, "别人的");
        loginAs(2);
        UserDynamicListActivity list = start(new Intent(context(), UserDynamicListActivity.class).putExtra("user_id", 1));
        View root = list.getWindow().getDecorView();
        waitForRows(root, R.id.my_trend, 10);
        // Posts are listed newest first, so the last inserted post heads the list.
        assertEquals("第12条", shown(row(root, R.id.my_trend, 0), R.id.trend_content));
        XRecyclerView posts = list.findViewById(R.id.my_trend);
        posts.scrollBy(0, 100000);
        waitForRows(root, R.id.my_trend, 12);
        // Row 11 has to be on screen for row() to find its holder.
        posts.scrollToPosition(12);

        row(root, R.id.my_trend, 11).performClick();
        // The bottom row is the oldest post, the first inserted after the reset, hence id 1.
        assertEquals(1, waitForStart(list).getIntExtra("dynamic_id", 0));
    }

    @Test
    public void detailFollowsAndLikesTheAuthor() {
        int id = post(1, "看图");
        loginAs(2);
        TrendDetailActivity detail = start(detailIntent(id));
        waitFor(() -> text(detail, R.id.g_like_id).equals("小鹿"));
        View follow = detail.findViewById(R.id.follow_bt);
        // User 2 is not the author, so the follow button shows and the delete button stays hidden.
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.clear).getVisibility());
        assertEquals("关注", text(detail, R.id.follow_bt));

        follow.performClick();
        waitForToast("关注成功");
        assertEquals("已关注", text(detail, R.id.follow_bt));
        // follows(2, 1) checks the server's follow table, so the test checks both the button text
        // and the stored relation.
        assertTrue(server.db.follows(2, 1));
        follow.performClick();
        waitForToast("已取消关注");
        assertEquals("关注", text(detail, R.id.follow_bt));
        assertFalse(server.db.follows(2, 1));

        click(detail, R.id.like_icon);
        waitForToast("点赞成功");
        assertEquals("1", text(detail, R.id.like_num));
        assertTrue(detail.findViewById(R.id.like_icon).isSelected());
        // Liking from the detail header is expected to switch the pager to the likers tab, index
        // 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_trend_detail_pager)).getCurrentItem());
        View likers = fragment(detail, AgreeFragment.class).getView();
        waitForRows(likers, R.id.agree_content, 1);
        assertEquals("阿杰", shown(row(likers, R.id.agree_content, 0), R.id.name));

        click(detail, R.id.g_like_img);
        Intent homepage = waitForStart(detail);
        assertEquals(UserHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(1, homepage.getIntExtra("user_id", 0));
    }

    @Test
    public void detailCommentsAndRefusesAnEmptyComment() {
        int id = post(1, "看图");
        loginAs(2);
        TrendDetailActivity detail = start(detailIntent(id));
        View comments = fragment(detail, CommentFragment.class).getView();
        waitForRows(comments, R.id.content, 0);
        Rect onScreen = new Rect();
        View send = detail.findViewById(R.id.send);
        // getGlobalVisibleRect returns true with a full height only if the send button is wholly
        // on screen, not clipped at the bottom.
        assertTrue(send.getGlobalVisibleRect(onScreen) && onScreen.height() == send.getHeight());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_tip).getVisibility());

        click(detail, R.id.send);
        waitForToast("评论内容不能为空");
        type(detail, R.id.input_comment, "好看");
        click(detail, R.id.send);
        // The input is expected to clear as soon as send is clicked, before the server's answer
        // arrives.
        assertEquals("", text(detail, R.id.input_comment));
        waitForToast("评论成功");
        waitForRows(comments, R.id.content, 1);
        View row = row(comments, R.id.content, 0);
        assertEquals("阿杰", shown(row, R.id.commit_name));
        assertEquals("好看", shown(row, R.id.commit_content));
        assertEquals(View.GONE, comments.findViewById(R.id.empty_tip).getVisibility());

        row.findViewById(R.id.avatar).performClick();
        // The logged-in user 2 wrote the comment, so its avatar opens user 2's homepage.
        assertEquals(2, waitForStart(detail).getIntExtra("user_id", 0));
    }

    @Test
    public void theTwoTabsListCommentsAndLikersPageByPage() {
        int id = post(1, "看图");
        for (int i = 1; i <= 12; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("dynamic_id", id);
            comment.addProperty("user_id", 1 + i % 2);
            comment.addProperty("content", "评论" + i);
            comment.addProperty("comment_time", "2026-12-17 11:00");
            server.db.insert("dynamic_comments", "comment_id", comment);
        }
        like(id, 1);
        like(id, 2);
        loginAs(2);
        TrendDetailActivity detail = start(detailIntent(id));
        View comments = fragment(detail, CommentFragment.class).getView();
        waitForRows(comments, R.id.content, 10);
        // Comments come newest first, so the last inserted comment, 评论12, is row 0.
        assertEquals("评论12", shown(row(comments, R.id.content, 0), R.id.commit_content));
        ((XRecyclerView) comments.findViewById(R.id.content)).scrollBy(0, 100000);
        waitForRows(comments, R.id.content, 12);

        ((ViewPager) detail.findViewById(R.id.vp_trend_detail_pager)).setCurrentItem(1);
        View likers = fragment(detail, AgreeFragment.class).getView();
        waitForRows(likers, R.id.agree_content, 2);
        // Both likes share a like time, and the later-inserted one by user 2 is expected first.
        assertEquals("阿杰", shown(row(likers, R.id.agree_content, 0), R.id.name));
        row(likers, R.id.agree_content, 0).performClick();
        assertEquals(2, waitForStart(detail).getIntExtra("user_id", 0));
    }

    @Test
    public void authorDeletesTheirPostAfterConfirming() {
        int id = post(1, "删掉我");
        loginAs(1);
        TrendDetailActivity detail = start(detailIntent(id));
        waitFor(() -> detail.findViewById(R.id.clear).getVisibility() == View.VISIBLE);
        // When logged in as the author, the delete button replaces the follow button.
        assertEquals(View.GONE, detail.findViewById(R.id.follow_bt).getVisibility());

        click(detail, R.id.clear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("要删除这一条吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must dismiss the dialog without deleting the post or closing the
        // screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(detail.isFinishing());
        click(detail, R.id.clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());

        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tab_discover);
        // A fresh home screen confirms the server dropped the post: the feed loads empty and shows
        // its empty tip.
        waitForRows(home.getWindow().getDecorView(), R.id.d_trend_list, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_tip).getVisibility());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        // No fragment of the type means the screen did not build that tab; the error names the
        // missing class.
        throw new AssertionError(type.getSimpleName());
    }
}
