/*
 * Login screen with two ways in: a phone-and-password POST handled in mobileLogin, and a WeChat
 * authorization request sent through the OpenSDK client set up in initData. A successful phone
 * login stores the returned access_token, logs in to yunxin with the returned keys, opens
 * HomeActivity and calls ActivityManage.finishAll(). Links open the registration and
 * forgotten-password screens, and an eye icon toggles password visibility through pwdShow and then
 * eyesShow. This class does not handle the WeChat reply.
 */
package com.dorvafen.www.dorvafen.start;

import android.content.Intent;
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
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.HttpUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.IHttpCallback;
import com.dorvafen.www.dorvafen.notify.demo.login.LoginHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Class : 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText editPhone;
    private EditText editPassword;
    /**
     * WeChat client created in initData and used only when the WeChat image is clicked.
     */
    private IWXAPI api;
    private ImageView eyes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        editPhone = (EditText) findViewById(R.id.phoneNumber);
        editPassword = (EditText) findViewById(R.id.password);
        Button login_bt = (Button) findViewById(R.id.login_bt);
        TextView resist = (TextView) findViewById(R.id.resist);
        TextView forget = (TextView) findViewById(R.id.forget);
        ImageView wechat_login = (ImageView) findViewById(R.id.wechat_Img);
        eyes=(ImageView)findViewById(R.id.eyes);

        login_bt.setOnClickListener(this);
        resist.setOnClickListener(this);
        forget.setOnClickListener(this);
        eyes.setOnClickListener(this);
        wechat_login.setOnClickListener(this);

    }

    /**
     * Creates the WeChat client with signature checking on (the third argument) and registers the
     * app ID with WeChat. This must happen before onClick calls api.sendReq, or api would be null.
     */
    @Override
    public void initData() {
        //微信登录接口
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        api.registerApp("WECHAT_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * login_bt checks the phone format and a non-empty password before posting. The other branches
     * only navigate, start WeChat auth or toggle visibility.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_bt:
                String phoneNumber = editPhone.getText().toString();
                String password = editPassword.getText().toString();
                boolean matches = isMobile(phoneNumber);
                if (!matches) {
                    Toast.makeText(LoginActivity.this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                mobileLogin(phoneNumber, password);

                break;
            case R.id.resist:
                Intent intent = new Intent(this, ResistActivity.class);
                startActivity(intent);
                break;
            case R.id.forget:
                Intent intent_forget = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent_forget);
                break;
            case R.id.wechat_Img:
                // Asks WeChat for authorization with the snsapi_userinfo scope; the state value
                // wxlogin comes back with the reply so the receiver can match it to this request.
                SendAuth.Req auth = new SendAuth.Req();
                auth.scope = "snsapi_userinfo";
                auth.state = "wxlogin";
                api.sendReq(auth);
                break;
            case R.id.eyes:
                // Order matters: eyesShow reads the input type that pwdShow has just set.
                pwdShow();
                eyesShow();
                break;
        }

    }


    /**
     * Only an exact TEXT|PASSWORD type flips to visible; every other type is set back to hidden.
     * So the first tap reveals the password only if the layout starts the field as TEXT|PASSWORD.
     */
    public void pwdShow() {
        if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 根据输入类型判断是可见还是不可见
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editPassword.setSelection(editPassword.getText().length());// 让光标回到最后

        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPassword.setSelection(editPassword.getText().length());// 让光标回到最后
        }
    }
    /**
     * Matches the icon and toast to the type pwdShow left: an open eye for visible text, a closed
     * eye otherwise.
     */
    public void eyesShow(){
        if(editPassword.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
        {
            Toast.makeText(LoginActivity.this,"可见",Toast.LENGTH_SHORT).show();
            eyes.setImageResource(R.drawable.eyes_open);

        }else {
            Toast.makeText(LoginActivity.this,"不可见",Toast.LENGTH_SHORT).show();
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
        // Exactly 11 digits: 1, then 3 to 9, then nine digits. "14712345678" passes;
        // "14712345678 " with a trailing space fails.
        return mobiles.matches("[1][3-9]\\d{9}");
    }



    private void mobileLogin(String mobile, String password) {
        // Only the password goes through Uri.encode; the phone has matched isMobile and holds
        // digits only.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/login/mobile.html", "mobile=" + mobile + "&password=" + Uri.encode(password), this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_msg is checked first. Success here is keyed on access_token, not on
                    // success_msg as in the bind and reset screens.
                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("access_token")) {
                        // The token is saved before the yunxin keys are read. If either key is
                        // missing, getString throws, and the user stays here with a message.
                        SPUtils.put(LoginActivity.this, "access_token", jsonObject.getString("access_token"));
                        //登录云信
                        LoginHelper.login(jsonObject.getString("yunxin_accid"), jsonObject.getString("yunxin_token"));
                        //登录成功，跳转到首页
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // HomeActivity is started before finishAll is called.
                        ActivityManage.finishAll();
                    }
                } catch (Exception e) {
                    // Any exception from parsing or the success path ends up here. Unlike the
                    // send-code callbacks in the other screens, this one also tells the user with
                    // a toast.
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "请求异常,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }, false).httpPost();
    }

    /**
     * Only delegates to super; the new intent is not passed to setIntent, so getIntent() still
     * returns the original one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
