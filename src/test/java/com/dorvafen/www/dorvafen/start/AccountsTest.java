/*
 * Covers the account screens against the stub backend: splash routing, phone-and-password login,
 * and rejection of a stored token the server does not know. It also covers the password show/hide
 * toggle, registration and password reset with SMS codes, and WeChat login with phone binding. SMS
 * codes are read from the stub's smsCodes table under keys like "register:<phone>", so the tests
 * type the code the server actually issued. The passwords contain &, =, + and %, and the tests
 * confirm the server stores them unchanged, so they come through the request encoding intact.
 */
package com.dorvafen.www.dorvafen.start;

import static com.dorvafen.www.dorvafen.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.MainActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.ucenter.packet.PacketActivity;
import com.dorvafen.www.dorvafen.wxapi.WXEntryActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts with a fresh stub server and no login, which the splash test relies on.
        server = server();
    }

    @Test
    public void splashRoutesOnTheStoredToken() {
        MainActivity splash = start(MainActivity.class);
        // With no token stored, five seconds of main-looper time make the splash move on to
        // LoginActivity by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        loginAs(2);
        MainActivity skipped = start(MainActivity.class);
        // Once logged in, the skip button goes straight to HomeActivity.
        click(skipped, R.id.pass);
        assertEquals(HomeActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksThePhoneThePasswordAndTheServerAnswer() {
        LoginActivity login = start(LoginActivity.class);
        // A five-digit number fails the local phone check before any request is sent.
        type(login, R.id.phoneNumber, "12345");
        click(login, R.id.login_bt);
        waitForToast("手机号码格式错误，请重新输入");
        type(login, R.id.phoneNumber, "13800000002");
        click(login, R.id.login_bt);
        waitForToast("密码不能为空");
        // A valid number and a non-empty password pass the local checks, so this refusal comes
        // from the server's answer.
        type(login, R.id.password, "wrong");
        click(login, R.id.login_bt);
        waitForToast("手机号或密码错误");

        type(login, R.id.password, "123456");
        click(login, R.id.login_bt);
        assertEquals(HomeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // The stored token must equal the one the server holds for user 2, which later requests
        // depend on.
        assertEquals(server.db.user(2).get("access_token").getAsString(), SPUtils.get(login, "access_token", ""));
        // Login also signs in to the IM kit, with user 2's account im2.
        assertEquals("im2", NimUIKit.getAccount());
    }

    @Test
    public void anUnknownTokenSendsTheUserBackToLogin() {
        SPUtils.put(context(), "access_token", "expired");
        PacketActivity wallet = start(PacketActivity.class);
        waitForToast("请先登录");
        assertEquals(LoginActivity.class.getName(), waitForStart(wallet).getComponent().getClassName());
        // Rejecting the token also clears it, so the next launch does not reuse it.
        assertEquals("", SPUtils.get(wallet, "access_token", ""));
    }

    @Test
    public void eyesShowAndHideThePasswordOnEachScreen() {
        // The two input types the eye toggles between, each combined with TYPE_CLASS_TEXT.
        int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        checkEye(start(LoginActivity.class), R.id.eyes, R.id.password, visible, hidden);
        checkEye(start(ResistActivity.class), R.id.resist_eyes, R.id.input_resist_password, visible, hidden);
        checkEye(start(ForgetPasswordActivity.class), R.id.forget_eyes, R.id.input_forget_password, visible, hidden);
    }

    /**
     * The first click must show the password and the second must hide it again, so the order of
     * clicks matters.
     */
    private void checkEye(android.app.Activity screen, int eyes, int password, int visible, int hidden) {
        click(screen, eyes);
        assertEquals(visible, ((EditText) screen.findViewById(password)).getInputType());
        click(screen, eyes);
        assertEquals(hidden, ((EditText) screen.findViewById(password)).getInputType());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        ResistActivity resist = start(ResistActivity.class);
        type(resist, R.id.input_resist_phoneNumber, "19912345678");
        click(resist, R.id.get_code_bt);
        waitForToast("验证码已发送");
        assertNotEquals("获取验证码", text(resist, R.id.get_code_bt));
        // The code is the one the server stored under "register:" plus the phone number.
        type(resist, R.id.input_resist_code, server.db.smsCodes.get("register:19912345678"));
        // A password with &, =, + and % is stored verbatim only if the request encodes it
        // properly.
        type(resist, R.id.input_resist_password, "p&ss=1+%");
        click(resist, R.id.resist_bt);
        assertEquals(HomeActivity.class.getName(), waitForStart(resist).getComponent().getClassName());
        assertEquals("p&ss=1+%", server.db.find("users", "mobile", "19912345678").get("password").getAsString());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneNumber, "19912345678");
        type(login, R.id.password, "p&ss=1+%");
        click(login, R.id.login_bt);
        assertEquals(HomeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.input_forget_phoneNumber, "13800000002");
        click(forget, R.id.get_code_bt);
        waitForToast("验证码已发送");
        // 0000 is not the issued code, so the reset is refused before the real code is tried.
        type(forget, R.id.input_forget_code, "0000");
        type(forget, R.id.input_forget_password, "new&pass=+%");
        click(forget, R.id.sure_bt);
        waitForToast("验证码错误");
        type(forget, R.id.input_forget_code, server.db.smsCodes.get("forgot_password:13800000002"));
        click(forget, R.id.sure_bt);
        assertEquals(LoginActivity.class.getName(), waitForStart(forget).getComponent().getClassName());
        assertEquals("new&pass=+%", server.db.user(2).get("password").getAsString());
    }

    @Test
    public void wechatLoginOfANewUserBindsAPhone() {
        SendAuth.Resp resp = new SendAuth.Resp();
        // State "wxlogin" marks this as a login reply; the code abc identifies a WeChat user the
        // server has not seen.
        resp.state = "wxlogin";
        resp.code = "abc";
        WXEntryActivity entry = start(wechatReply(WXEntryActivity.class, resp));
        Intent bind = waitForStart(entry);
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());

        BindMobileActivity bindMobile = start(bind);
        type(bindMobile, R.id.input_forget_phoneNumber, "16612345678");
        click(bindMobile, R.id.get_code_bt);
        waitForToast("验证码已发送");
        type(bindMobile, R.id.input_forget_code, server.db.smsCodes.get("wechat_mobile_bind:16612345678"));
        type(bindMobile, R.id.input_password, "12&34=+%");
        click(bindMobile, R.id.sure_bt);
        assertEquals(HomeActivity.class.getName(), waitForStart(bindMobile).getComponent().getClassName());
        assertEquals("12&34=+%", server.db.find("users", "mobile", "16612345678").get("password").getAsString());

        // The same reply after binding is now a known user and goes straight to HomeActivity.
        WXEntryActivity again = start(wechatReply(WXEntryActivity.class, resp));
        assertEquals(HomeActivity.class.getName(), waitForStart(again).getComponent().getClassName());
    }
}
