/*
 * Finishes a WeChat sign-in by tying a phone number to the account. The screen reads the access
 * token it was started with, lets the user request an SMS code, then posts phone, token, code and
 * password together. Both requests go through HttpUtils with a callback that parses the JSON reply
 * and acts on error_msg or success_msg. A successful bind saves the returned token, logs in to
 * yunxin with the returned keys, opens HomeActivity and calls ActivityManage.finishAll(). The
 * countdown built in initView is shared by the code button and onDestroy.
 */
package com.dorvafen.www.dorvafen.start;

import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Class :WeChat登录绑定手机
 *
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown on the get-code button, started in onClick and cancelled in onDestroy.
     */
    private CountDownTimerUtils timeCount;
    private EditText forgetPhone;
    private EditText forgetCode;
    private EditText mEditPassWord;

    /**
     * Token received under the extra access_token and sent with the bind request; if the extra is
     * absent it stays null, and string concatenation writes the text null into the body.
     */
    private String loginToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_wechat_login;
    }

    @Override
    public void initView() {
        forgetPhone = (EditText) findViewById(R.id.input_forget_phoneNumber);
        forgetCode = (EditText) findViewById(R.id.input_forget_code);
        mEditPassWord = (EditText) findViewById(R.id.input_password);
        Button getCode_bt = (Button) findViewById(R.id.get_code_bt);
        Button sure_bt = (Button) findViewById(R.id.sure_bt);
        sure_bt.setOnClickListener(this);
        getCode_bt.setOnClickListener(this);
        //计时器 60秒， 1秒
        timeCount = new CountDownTimerUtils(getCode_bt, 60000, 1000);
    }

    /**
     * Reads the intent extra into loginToken, so the bind request carries whatever token the
     * caller supplied.
     */
    @Override
    public void initData() {
        //获取token值
        loginToken=getIntent().getStringExtra("access_token");
    }

    /**
     * Both buttons check the phone with isMobile first. The get-code branch starts the 60-second
     * countdown before the SMS request is sent, so it keeps running even if the server answers
     * with error_msg. The confirm branch also rejects an empty code or password with one shared
     * message before posting.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.get_code_bt:
                String phoneNumber_code = forgetPhone.getText().toString();
                boolean matches = isMobile(phoneNumber_code);
                if (matches) {
                    timeCount.start();
                    smscodeSend(phoneNumber_code);
                } else {
                    Toast.makeText(this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sure_bt:
                String phoneNumber = forgetPhone.getText().toString();
                String code = forgetCode.getText().toString();
                String password = mEditPassWord.getText().toString();
                boolean mobile = isMobile(phoneNumber);
                if (!mobile) {
                    Toast.makeText(this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "验证码或密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                wxBindMobile(phoneNumber, code, password);
                break;

        }

    }

    /**
     * @param mobiles 传入手机号
     * @return 手机号格式是否正确
     */
    public static boolean isMobile(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // Whole-string match of 11 digits: 1, then one of 3 to 9, then nine more. "13812345678"
        // passes; "12812345678" and "+8613812345678" fail.
        return mobiles.matches("[1][3-9]\\d{9}");
    }

    //微信账号绑定手机号
    private void wxBindMobile(String mobile, String code, String password) {
        // Only the password goes through Uri.encode; the phone has already matched isMobile, so it
        // holds digits only.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/login/wechat_bind_mobile.html", "mobile=" + mobile + "&access_token="
                + loginToken + "&code=" + code + "&password=" + Uri.encode(password), this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_msg is tested first, so a reply with both keys counts as a failure; a
                    // reply with neither key does nothing.
                    if (jsonObject.has("error_msg")) {
                        toastShort(jsonObject.getString("error_msg"));
                    } else if (jsonObject.has("success_msg")) {
                        toastShort(jsonObject.getString("success_msg"));
                        // If access_token, yunxin_accid or yunxin_token is missing, getString
                        // throws after the success toast has shown, the catch only prints the
                        // stack trace, and the user stays on this screen.
                        SPUtils.put(BindMobileActivity.this, "access_token", jsonObject.getString("access_token"));
                        //登录云信
                        LoginHelper.login(jsonObject.getString("yunxin_accid"), jsonObject.getString("yunxin_token"));
                        // HomeActivity is started before ActivityManage.finishAll() is called.
                        Intent intent=new Intent(BindMobileActivity.this, HomeActivity.class);
                        startActivity(intent);
                        //绑定成功 销毁所有页面
                        ActivityManage.finishAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false).httpPost();
    }

    /**
     * Requests an SMS code with type=wechat_mobile_bind; the other screens send forgot_password
     * and register to the same endpoint. Only a toast reports the outcome, and a reply that fails
     * to parse is only logged.
     */
    private void smscodeSend(String mobile) {
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/sms/send_code.html", "mobile=" + mobile + "&type=wechat_mobile_bind", this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(BindMobileActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("success_msg")) {
                        Toast.makeText(BindMobileActivity.this, jsonObject.getString("success_msg"), Toast.LENGTH_SHORT).show();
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
