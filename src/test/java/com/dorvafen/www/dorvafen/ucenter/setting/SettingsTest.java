/*
 * Robolectric tests of the settings screens against a stub server. They cover clearing the cache,
 * logging out, the version check, real-name verification, changing the password and the phone
 * number, and unbinding and binding WeChat. Each test logs in as user 2 and opens SettingActivity
 * or SettingAcountActivity, then follows a row to its screen with open. Where a change must show
 * on return, the first screen is built with an ActivityController and resumed after the second one
 * finishes. Input errors are checked through the toasts they raise before valid input is entered.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.UWebViewActivity;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.start.LoginActivity;
import com.dorvafen.www.dorvafen.ucenter.setting.acount_binding.PhoneBindingActivity;
import com.dorvafen.www.dorvafen.ucenter.setting.acount_binding.WeBindingActivity;
import com.dorvafen.www.dorvafen.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.StubServer;

/**
 * Native graphics mode makes Bitmap compress write real PNG data, which picked relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /** Opens the screen the settings row starts, the way SettingActivity starts it. */
    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // The start is awaited rather than read at once, and the class is checked before the
        // screen is launched from the intent.
        click(from, row);
        Intent intent = waitForStart(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    @Test
    public void clearingTheCacheShowsZero() throws IOException {
        loginAs(2);
        // 4096 bytes written to the cache directory show as 4KB.
        try (FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "img.cache"))) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("1.0", text(settings, R.id.version_text));
        assertEquals("4KB", text(settings, R.id.cacheData));
        click(settings, R.id.setting_crash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the size reads 0K and the cache directory holds no files.
        waitFor(() -> "0K".equals(text(settings, R.id.cacheData)));
        assertEquals(0, context().getCacheDir().list().length);
    }

    @Test
    public void logoutLandsOnTheLoginScreenWithoutToken() {
        loginAs(2);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_exit_current);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SPUtils.get(settings, "access_token", ""));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionCheckSaysCurrentOrOpensTheUpdatePage() {
        loginAs(2);
        SettingActivity settings = start(SettingActivity.class);
        // With no rows in android_releases the app reports the current version; once a release
        // with an update page is added, the same button opens the web view screen.
        click(settings, R.id.check_version);
        waitForToast("当前为最新版本");
        JsonObject release = new JsonObject();
        release.addProperty("update_h5", "https://h5.app.example/update.html");
        server.db.table("android_releases").add(release);
        click(settings, R.id.check_version);
        assertEquals(UWebViewActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
    }

    @Test
    public void realNameSubmitTurnsTheStatusToReviewing() {
        loginAs(2);
        // Kept as a controller so settings can be resumed after the verification screen finishes
        // and its status read again.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        waitFor(() -> "未认证".equals(text(settings, R.id.name_auth_status)));
        SettingIDActivity id = open(settings, R.id.setting_ID, SettingIDActivity.class);

        click(id, R.id.show_ex);
        Dialog example = ShadowDialog.getLatestDialog();
        example.findViewById(R.id.gif_img).performClick();
        // Clicking the example picture closes the dialog.
        assertFalse(example.isShowing());

        click(id, R.id.submit);
        // Submitting before a photo is picked is refused on the upload step.
        waitForToast("图片上传失败，请重新上传");
        click(id, R.id.id_pic);
        // Answers the pending pick request with a picture, as a gallery would.
        shadowOf(id).receiveResult(shadowOf(id).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked());
        // Polls the activity's hand_ident_photo field until the picked picture has been taken in.
        waitFor(() -> ReflectionHelpers.getField(id, "hand_ident_photo") != null);
        click(id, R.id.submit);
        // With the photo in place, the empty name and ID number are refused next.
        waitForToast("数据不能为空");
        type(id, R.id.name, "王小明");
        type(id, R.id.id_num, "11010519491231002X");
        click(id, R.id.submit);
        waitForToast("提交成功，请等待审核");
        assertTrue(id.isFinishing());

        controller.pause().resume();
        waitFor(() -> "审核中".equals(text(settings, R.id.name_auth_status)));
        // While under review the row only shows a toast and opens nothing.
        click(settings, R.id.setting_ID);
        waitForToast("实名认证审核中，请耐心等待");
    }

    @Test
    public void failedRealNameAsksToRedoIt() {
        // Status 3 with a reason text is expected to show as a failed check, whose row offers a
        // dialog to redo it.
        loginAs(2).addProperty("name_auth_status", 3);
        server.db.user(2).addProperty("name_auth_text", "照片不清晰");
        SettingActivity settings = start(SettingActivity.class);
        waitFor(() -> "认证失败".equals(text(settings, R.id.name_auth_status)));
        click(settings, R.id.setting_ID);
        AlertDialog redo = (AlertDialog) ShadowDialog.getLatestDialog();
        redo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SettingIDActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
    }

    /** What the gallery hands back: one picture. */
    private Intent picked() {
        // An 8 by 8 PNG in the cache directory, handed back as a file Uri in the intent's data.
        File file = new File(context().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Wrapped so the helper can be called where no checked exception is declared.
            throw new RuntimeException(e);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void changedPasswordWorksAtTheNextLogin() {
        loginAs(2);
        SettingChangePasswordActivity change = open(start(SettingActivity.class), R.id.setting_password, SettingChangePasswordActivity.class);
        click(change, R.id.submit);
        // The checks come in this order: empty fields first, then the old password, and only then
        // the change.
        waitForToast("数据不完整");
        type(change, R.id.old_password, "wrong");
        type(change, R.id.password, "newpass");
        type(change, R.id.confirm_password, "newpass");
        click(change, R.id.submit);
        waitForToast("原密码错误");
        // 123456 is the stored password of user 2; the login below shows it stops working after
        // the change.
        type(change, R.id.old_password, "123456");
        click(change, R.id.submit);
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());

        // Login with the old password is refused, while the new one reaches HomeActivity.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNumber, "13800000002");
        type(login, R.id.password, "123456");
        click(login, R.id.login_bt);
        waitForToast("手机号或密码错误");
        type(login, R.id.password, "newpass");
        click(login, R.id.login_bt);
        assertEquals(HomeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void changedPhoneShowsOnTheAccountScreen() {
        loginAs(2);
        // Stored in shared preferences before the screen is built, where the account screen is
        // expected to read the bound number.
        SPUtils.put(context(), "mobile", "13800000002");
        ActivityController<SettingAcountActivity> controller = Robolectric.buildActivity(SettingAcountActivity.class).setup();
        SettingAcountActivity account = controller.get();
        assertEquals("13800000002", text(account, R.id.mobile_bind_show));
        PhoneBindingActivity phone = open(account, R.id.phone_set, PhoneBindingActivity.class);
        type(phone, R.id.moblie_num, "12345");
        click(phone, R.id.get_sms);
        waitForToast("手机号码格式错误，请重新输入");
        type(phone, R.id.moblie_num, "19912340000");
        click(phone, R.id.get_sms);
        waitForToast("验证码已发送");
        // The stub's codes run from 1000 to 9999, so 0000 can never match.
        type(phone, R.id.sms_code, "0000");
        type(phone, R.id.old_password, "123456");
        click(phone, R.id.bind_button);
        waitForToast("验证码错误");
        // The real code is read from the stub under the type:mobile key that sendCode writes, here
        // with type mobile_bind.
        type(phone, R.id.sms_code, server.db.smsCodes.get("mobile_bind:19912340000"));
        click(phone, R.id.bind_button);
        waitForToast("手机号更换成功");
        assertTrue(phone.isFinishing());
        assertEquals("19912340000", server.db.user(2).get("mobile").getAsString());

        controller.pause().resume();
        assertEquals("19912340000", text(account, R.id.mobile_bind_show));
    }

    @Test
    public void wechatUnbindAndBindShowOnTheAccountScreen() {
        // The openid on the server and the bind flag in preferences together make the screen start
        // as bound.
        loginAs(2).addProperty("wechat_openid", "wx_old");
        SPUtils.put(context(), "wechat_bind_status", 1);
        ActivityController<SettingAcountActivity> controller = Robolectric.buildActivity(SettingAcountActivity.class).setup();
        SettingAcountActivity account = controller.get();
        assertEquals("已绑定", text(account, R.id.we_bind_show));

        WeBindingActivity unbind = open(account, R.id.we_set, WeBindingActivity.class);
        assertEquals("解绑", text(unbind, R.id.submit));
        click(unbind, R.id.submit);
        waitForToast("解绑成功");
        assertTrue(unbind.isFinishing());
        controller.pause().resume();
        assertEquals("未绑定", text(account, R.id.we_bind_show));

        WeBindingActivity bind = open(account, R.id.we_set, WeBindingActivity.class);
        assertEquals("绑定", text(bind, R.id.submit));
        click(bind, R.id.submit);
        // Binding finishes the screen at once; the result arrives later as a WeChat auth reply
        // delivered to WXEntryActivity.
        assertTrue(bind.isFinishing());
        SendAuth.Resp resp = new SendAuth.Resp();
        // The reply carries state wxbind and code new; the assertion below expects the openid
        // stored as wx_ followed by the code.
        resp.state = "wxbind";
        resp.code = "new";
        start(wechatReply(WXEntryActivity.class, resp));
        waitForToast("绑定成功");
        assertEquals("wx_new", server.db.user(2).get("wechat_openid").getAsString());
        controller.pause().resume();
        assertEquals("已绑定", text(account, R.id.we_bind_show));
    }
}
