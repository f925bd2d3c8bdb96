/*
 * Registers a new account by phone: the user requests an SMS code of type register, then submits
 * phone, code and password, each through an HttpUtils POST with a JSON-parsing callback. A
 * successful registration stores the returned access_token, logs in to yunxin with the returned
 * keys, opens HomeActivity and calls ActivityManage.finishAll(). The click_login link only
 * finishes this screen, returning to whatever started it. An eye icon toggles password visibility,
 * and a 60-second countdown on the code button is created in initView and cancelled in onDestroy.
 */
package com.dorvafen.www.dorvafen.start;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.ActivityManage;
import com.dorvafen.www.dorvafen.myutils.CountDownTimerUtils;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.HttpUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.IHttpCallback;
import com.dorvafen.www.dorvafen.notify.demo.login.LoginHelper;

import org.json.JSONObject;

/**
 * Class 注册
 *
 */
public class ResistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown for the get-code button, started in onClick and cancelled in onDestroy.
     */
    private CountDownTimerUtils timeCount;
    private EditText resistCode;
    private EditText resistPhone;
    private EditText resistPassword;
    /**
     * Eye icon whose image eyesShow sets from the password field's input type.
     */
    private ImageView eyes;

    /**
     * The lint and target-API annotations apply only to this method, which just calls super.
     */
    @Override
    @SuppressLint("WrongViewCast")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_resist;
    }

    /**
     * Looks up the form views and wires all four clickables to this activity's onClick. timeCount
     * must be built here before onClick or onDestroy uses it.
     */
    @Override
    public void initView() {
        resistPhone = (EditText) findViewById(R.id.input_resist_phoneNumber);
        resistCode = (EditText) findViewById(R.id.input_resist_code);
        resistPassword = (EditText) findViewById(R.id.input_resist_password);
        Button getCode_bt = (Button) findViewById(R.id.get_code_bt);
        eyes=(ImageView)findViewById(R.id.resist_eyes);
        Button resist_bt = (Button) findViewById(R.id.resist_bt);
        TextView clickLogin = (TextView) findViewById(R.id.click_login);
        getCode_bt.setOnClickListener(this);
        eyes.setOnClickListener(this);
        resist_bt.setOnClickListener(this);
        clickLogin.setOnClickListener(this);
        //计时器 60秒， 1秒
        timeCount = new CountDownTimerUtils(getCode_bt, 60000, 1000);

    }

    @Override
    public void initData() {

    }

    /**
     * On submit the checks run in order: phone format, then code, then password, each failing with
     * its own toast and no request sent. The get-code branch checks only the phone.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.get_code_bt:
                String phoneNumber_code = resistPhone.getText().toString();
                boolean matches = isMobile(phoneNumber_code);
                if (matches) {
                    // The countdown starts before the SMS request and is not stopped by an error
                    // reply.
                    timeCount.start();
                    smscodeSend(phoneNumber_code);
                } else {
                    Toast.makeText(this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.click_login:
                // Only closes this screen; nothing is passed back to the screen that started it.
                finish();
                break;
            case R.id.resist_bt:
                String phoneNumber = resistPhone.getText().toString();
                String code = resistCode.getText().toString();
                String password = resistPassword.getText().toString();
                boolean mobile = isMobile(phoneNumber);
                if (!mobile) {
                    Toast.makeText(this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                mobileRegister(phoneNumber, code, password);
                break;

            //密码是否可见
            case R.id.resist_eyes:
                // pwdShow runs first so that eyesShow sees the updated input type.
                pwdShow();
                eyesShow();
                break;

        }

    }

    /**
     * An exact TEXT|PASSWORD match flips to visible text; any other type, visible or not, is reset
     * to TEXT|PASSWORD. For example, tapping while the field is TEXT|VISIBLE_PASSWORD makes it
     * TEXT|PASSWORD.
     */
    public void pwdShow() {
        if (resistPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 根据输入类型判断是可见还是不可见
            resistPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            resistPassword.setSelection(resistPassword.getText().length());// 让光标回到最后

        } else {
            resistPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            resistPassword.setSelection(resistPassword.getText().length());// 让光标回到最后
        }
    }
    /**
     * The open-eye icon and 可见 toast appear only for TEXT|VISIBLE_PASSWORD; every other type gets
     * the closed eye.
     */
    public void eyesShow(){
        if(resistPassword.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
        {
            Toast.makeText(ResistActivity.this,"可见",Toast.LENGTH_SHORT).show();
            eyes.setImageResource(R.drawable.eyes_open);

        }else {
            Toast.makeText(ResistActivity.this,"不可见",Toast.LENGTH_SHORT).show();
            eyes.setImageResource(R.drawable.eyes_close);
        }
    }

    /**
     * @param mobiles 传入手机号
     * @return 手机号格式是否正确
     */
    public static boolean isMobile(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // "17012345678" matches. "10012345678" fails on the second digit, and "170123456789" fails
        // on length.
        return mobiles.matches("[1][3-9]\\d{9}");
    }

    /**
     * Posts mobile, the URL-encoded password and the code to the register endpoint; isMobile has
     * already limited mobile to digits.
     */
    private void mobileRegister(String mobile, String code, String password) {
        // Success is keyed on access_token, and error_msg is checked first. A reply with neither
        // key leaves the form as it is; one that fails to parse also shows a message.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/register/mobile.html", "mobile=" + mobile + "&password=" + Uri.encode(password) + "&code=" + code, this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(ResistActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("access_token")) {
                        // The token is written before the yunxin keys are read. If a key is
                        // missing, getString throws after the save, navigation is skipped, and a
                        // message shows.
                        SPUtils.put(ResistActivity.this, "access_token", jsonObject.getString("access_token"));
                        //登录云信
                        LoginHelper.login(jsonObject.getString("yunxin_accid"), jsonObject.getString("yunxin_token"));
                        //注册成功界面跳转到首页
                        Intent intent=new Intent(ResistActivity.this, HomeActivity.class);
                        // HomeActivity is started before ActivityManage.finishAll() is called.
                        startActivity(intent);
                        ActivityManage.finishAll();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same message covers a reply that is not JSON and a yunxin key that is
                    // missing after the token was saved.
                    Toast.makeText(ResistActivity.this, "请求异常,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }, false).httpPost();
    }

    private void smscodeSend(String mobile) {
        // Same send-code endpoint as the other screens, with type=register. The outcome is shown
        // only as a toast, and a reply that fails to parse is only logged.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/sms/send_code.html", "mobile=" + mobile + "&type=register", this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(ResistActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("success_msg")) {
                        Toast.makeText(ResistActivity.this, jsonObject.getString("success_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false).httpPost();
    }

    /**
     * Stops the countdown once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeCount.cancel();
    }
}
