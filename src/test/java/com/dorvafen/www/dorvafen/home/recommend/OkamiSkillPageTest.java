/*
 * Tests of the offer page OkamiSkillHpActivity: its fields and reviews, voice intro playback tied
 * to the lifecycle, picture preview, follow toggling, and the order, homepage, chat and share
 * actions. Further cases cover a failed open, the viewer's own offer and an unknown id. open()
 * builds the activity through an ActivityController kept in a field, so a test can pause and
 * resume it. It returns once the name and a known review have arrived.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.quick.SubmitOrderActivity;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkamiSkillPageTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Set only by open(); tests that use start() have no controller.
     */
    private ActivityController<OkamiSkillHpActivity> controller;

    private OkamiSkillHpActivity open(int okamiSkillId) {
        controller = Robolectric.buildActivity(OkamiSkillHpActivity.class,
                new Intent(context(), OkamiSkillHpActivity.class).putExtra("okami_skill_id", okamiSkillId)).setup();
        OkamiSkillHpActivity page = controller.get();
        View comments = page.findViewById(R.id.comment_recycle);
        // The page counts as loaded once the name text is filled and the review list shows a known
        // comment.
        waitFor(() -> !text(page, R.id.like_id).isEmpty() && Views.text(comments, "配合不错") != null);
        return page;
    }

    @Test
    public void showsTheOfferAndItsReviewsAndFollowsOrdersAndChats() {
        loginAs(2);
        String voice = "https://media.app.example/voice/1.mp3";
        // An audio URL is added to offer 1, and ShadowMediaPlayer is told the media lasts 15000 ms
        // so the player can prepare it.
        server.db.find("okami_skills", "okami_skill_id", 1).addProperty("audio", voice);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(15000, 0));
        OkamiSkillHpActivity page = open(1);
        // The expected values come from offer 1 and its owner in the server's data.
        assertEquals("小鹿", text(page, R.id.like_id));
        assertEquals("王者荣耀", text(page, R.id.game_name));
        assertEquals("王者", text(page, R.id.game_level));
        assertEquals("20元/小时", text(page, R.id.my_prize));
        assertEquals("已接单36次", text(page, R.id.orders_num));
        assertEquals("好评率100%", text(page, R.id.honor));
        assertEquals("可接单", text(page, R.id.receipt_status));
        assertEquals("温柔 上分快", text(page, R.id.prize_item));
        assertEquals("21", text(page, R.id.f_like_sex));
        assertEquals("LV5", text(page, R.id.f_like_level));
        assertNotNull(Views.text(page.findViewById(R.id.comment_recycle), "技术很好，很耐心"));

        // The voice intro plays on a tap and stops when the page goes to the background.
        assertEquals("▶ 15\"", text(page, R.id.voice_button));
        click(page, R.id.voice_button);
        assertEquals("■ 播放中", text(page, R.id.voice_button));
        // Pausing through the controller stops playback and restores the idle label. resume()
        // brings the page back for the steps that follow.
        controller.pause();
        assertEquals("▶ 15\"", text(page, R.id.voice_button));
        controller.resume();

        // A tap on the picture opens the full-screen preview.
        ViewGroup slides = (ViewGroup) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> slides.getChildCount() == 1);
        slides.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("关注", text(page, R.id.follow_bt));
        // Following flips the button text and selected state and adds the 2→1 follow on the
        // server; a second tap removes it.
        click(page, R.id.follow_bt);
        waitFor(() -> "已关注".equals(text(page, R.id.follow_bt)));
        assertTrue(page.findViewById(R.id.follow_bt).isSelected());
        assertTrue(server.db.follows(2, 1));
        click(page, R.id.follow_bt);
        waitFor(() -> "关注".equals(text(page, R.id.follow_bt)));
        assertFalse(server.db.follows(2, 1));

        click(page, R.id.order);
        Intent intent = waitForStart(page);
        assertEquals(SubmitOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("okami_skill_id", 0));
        click(page, R.id.likeImg);
        intent = waitForStart(page);
        assertEquals(UserHomepageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("user_id", 0));
        // The chat button opens a P2P session with the owner's IM account, which NimUIKit records
        // as the last one.
        click(page, R.id.talk);
        assertEquals("im1", NimUIKit.getLastP2PAccount());

        // The share sheet: cancel closes it; 微信好友 closes it and hands the offer to the WeChat SDK.
        click(page, R.id.setting_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
        click(page, R.id.setting_share);
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_contain).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aFailedOpenLeavesTheTapsAlone() {
        loginAs(2);
        OkamiSkillHpActivity[] opened = new OkamiSkillHpActivity[1];
        // The page opens offline, so the offer never loads.
        offline(() -> opened[0] = start(new Intent(context(), OkamiSkillHpActivity.class).putExtra("okami_skill_id", 1)));
        OkamiSkillHpActivity page = opened[0];
        // the avatar and the order button wait for the offer
        click(page, R.id.likeImg);
        click(page, R.id.order);
        // Neither tap started any activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void ownOfferWithoutReviewsAndAnUnknownOffer() {
        // User 1 opens offer 2, so the page belongs to the viewer.
        loginAs(1);
        OkamiSkillHpActivity page = start(new Intent(context(), OkamiSkillHpActivity.class).putExtra("okami_skill_id", 2));
        // Offer 2 has no reviews, so the rating line reads 暂无评价 and the review list shows its
        // empty tip.
        waitFor(() -> "暂无评价".equals(text(page, R.id.honor)) && page.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
        // Follow, chat and label are hidden on one's own offer.
        assertEquals(View.GONE, page.findViewById(R.id.follow_bt).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.chat).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.label).getVisibility());

        // An id the server does not know ends in the not-found toast.
        start(new Intent(context(), OkamiSkillHpActivity.class).putExtra("okami_skill_id", 99));
        waitForToast("技能不存在");
    }
}
