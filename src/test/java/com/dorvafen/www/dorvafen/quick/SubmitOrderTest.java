/*
 * Exercises the order form SubmitOrderActivity against the stub backend for buyer 2, who starts
 * with a balance of 100. Each test opens the form with an offer id, as the offer page would. It
 * then checks the price shown after choosing hours and a coupon, and the balance, voucher and
 * order rows the server keeps after paying. Balance and WeChat payment follow different paths: the
 * balance path opens OrderDetailActivity, while WeChat leaves an unpaid order and opens nothing.
 * WXPayEntryActivity's handling of the payment reply is tested separately.
 */
package com.dorvafen.www.dorvafen.quick;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static com.dorvafen.www.dorvafen.ucenter.orders.OrderFixtures.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.WheelView;
import com.dorvafen.www.dorvafen.ucenter.orders.OrderDetailActivity;
import com.dorvafen.www.dorvafen.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {
    /**
     * Kept so tests can inspect the server's database rows after an order.
     */
    private StubServer server;
    /**
     * The row loginAs returns; tests read its balance after paying, and in one test set it before
     * opening the form. The assertions expect the server's changes to show up here.
     */
    private JsonObject buyer;

    @Before
    public void setUp() {
        server = server();
        buyer = loginAs(2);
    }

    /** Opens the form as the offer page does (OkamiSkillHpActivity's order button) */
    private SubmitOrderActivity openForm(int offerId) {
        // A bare Activity stands in for the page that launches the form; its recorded Intent is
        // then started as the form.
        Activity offerPage = Robolectric.buildActivity(Activity.class).setup().get();
        SubmitOrderActivity.actionStart(offerPage, offerId);
        return start(shadowOf(offerPage).getNextStartedActivity());
    }

    @Test
    public void twoHoursWithACouponPaidFromTheBalanceOpenTheOrder() {
        SubmitOrderActivity form = openForm(offer(server));
        waitFor(() -> text(form, R.id.okami_user_nickname).equals("小鹿"));
        assertEquals("余额（100.00）", text(form, R.id.balance));

        click(form, R.id.time_choose_layout);
        Dialog times = ShadowDialog.getLatestDialog();
        ((WheelView) times.findViewById(R.id.state_dialog)).setSeletion(1);
        // Wheel index 1 is the two-hour option, which prices the order at 40.0.
        times.findViewById(R.id.ok).performClick();
        assertEquals("2小时", text(form, R.id.time));
        assertEquals("40.0元", text(form, R.id.cast));

        click(form, R.id.coupon_choose_layout);
        // The coupon dialog appears only after its data arrives, so wait until the latest dialog
        // is no longer the time picker.
        waitFor(() -> ShadowDialog.getLatestDialog() != times);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("8折", text(form, R.id.coupon));
        // An 8折 coupon applied to 40.0 leaves 32.0, which the detail screen shows as 32.00 paid
        // and -8.00 discount.
        assertEquals("32.0元", text(form, R.id.cast));

        click(form, R.id.submit);
        OrderDetailActivity detail = start(waitForStart(form));
        waitFor(() -> text(detail, R.id.status_text).equals("待开始"));
        assertEquals("32.00元", text(detail, R.id.actual_amount));
        assertEquals("-8.00元", text(detail, R.id.discount_amount));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon).getVisibility());
        assertTrue(text(detail, R.id.count_down_time).startsWith("剩余：1"));
        // Paid from the balance: 100 − 32 = 68.
        assertEquals(68.0, buyer.get("balance").getAsDouble(), 0.001);
        // Voucher 2 moves to status 2 once it is used. The WeChat test shows it stays at 1 when
        // the order is left unpaid.
        assertEquals(2, server.db.find("vouchers", "voucher_id", 2).get("status").getAsInt());
    }

    @Test
    public void aShortBalanceIsRefusedAndWechatLeavesTheOrderUnpaid() {
        buyer.addProperty("balance", 10);
        SubmitOrderActivity form = openForm(offer(server));
        waitFor(() -> text(form, R.id.balance).equals("余额（10.00）"));
        click(form, R.id.submit);
        // A balance of 10 cannot cover the 40.0 order, so the balance path is refused with a
        // toast.
        waitForToast("余额不足，请先充值");

        click(form, R.id.wei_pay);
        assertEquals(View.VISIBLE, form.findViewById(R.id.wei_selected).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.gulu_selected).getVisibility());
        click(form, R.id.submit);
        // Wait both for the order row and for submit to become clickable again, which marks the
        // end of the request.
        waitFor(() -> !server.db.table("orders").isEmpty() && form.findViewById(R.id.submit).isClickable());
        // The WeChat order is stored at status 0, with no balance deducted, no coupon used and no
        // screen opened.
        assertEquals(0, server.db.table("orders").get(0).get("status").getAsInt());
        assertEquals(10.0, buyer.get("balance").getAsDouble(), 0.001);
        assertEquals(1, server.db.find("vouchers", "voucher_id", 2).get("status").getAsInt());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Offer id 0 matches no offer, so loading shows the missing-offer toast.
        SubmitOrderActivity gone = openForm(0);
        waitForToast("该陪玩服务不存在");
        // with no offer loaded the time picker stays shut (its ok would have no price to use)
        click(gone, R.id.time_choose_layout);
        // No dialog has been shown earlier in this test, so a null here means the picker did not
        // open.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wechatsPayReplyOpensTheSuccessScreenOrShowsItsMessage() {
        PayResp paid = new PayResp();
        paid.errCode = PayResp.ErrCode.ERR_OK;
        WXPayEntryActivity screen = start(wechatReply(WXPayEntryActivity.class, paid));
        // An ERR_OK reply starts SuccessOrderActivity.
        assertEquals(SuccessOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        PayResp failed = new PayResp();
        failed.errCode = PayResp.ErrCode.ERR_COMM;
        failed.errStr = "支付失败";
        WXPayEntryActivity other = start(wechatReply(WXPayEntryActivity.class, failed));
        waitForToast("支付失败");
        assertNull(shadowOf(other).getNextStartedActivity());
        // Any other error code shows the reply's errStr as a toast, starts nothing and finishes
        // the screen.
        assertTrue(other.isFinishing());
    }
}
