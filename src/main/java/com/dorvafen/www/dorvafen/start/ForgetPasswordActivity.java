/*
 * Resets a forgotten password by SMS: the user requests a code for a valid phone number, then
 * submits phone, code and new password, each through an HttpUtils POST whose callback parses the
 * JSON reply. An eye icon toggles the password field between hidden and visible text; pwdShow
 * changes the input type and eyesShow then reads it to pick the icon, so they must run in that
 * order. On success the screen opens LoginActivity and finishes only itself. A 60-second countdown
 * on the code button is created in initView and cancelled in onDestroy.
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
import android.widget.Toast;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CountDownTimerUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.HttpUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.IHttpCallback;

import org.json.JSONObject;

/**
 * Class   :忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText forgetPhone;
    private EditText forgetCode;
    private EditText forgetPassword;
    /**
     * Countdown tied to the get-code button: 60000 ms in total, ticking every 1000 ms.
     */
    private CountDownTimerUtils timeCount;
    /**
     * Eye icon whose image eyesShow sets to match the password field's current input type.
     */
    private ImageView eyes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView() {
        forgetPhone = (EditText) findViewById(R.id.input_forget_phoneNumber);
        forgetCode = (EditText) findViewById(R.id.input_forget_code);
        forgetPassword = (EditText) findViewById(R.id.input_forget_password);
        Button getCode_bt = (Button) findViewById(R.id.get_code_bt);
        eyes=(ImageView)findViewById(R.id.forget_eyes);
        Button sure_bt = (Button) findViewById(R.id.sure_bt);
        sure_bt.setOnClickListener(this);
        getCode_bt.setOnClickListener(this);
        eyes.setOnClickListener(this);
        //计时器 60秒， 1秒
        timeCount = new CountDownTimerUtils(getCode_bt, 60000, 1000);
    }

    @Override
    public void initData() {

    }

    /**
     * Every branch validates before any request: the phone must match isMobile, then code and
     * password are checked one at a time so each empty field gets its own message. The get-code
     * branch starts the countdown before the SMS request, so it runs whatever the reply says.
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
            case R.id.forget_eyes:
                // pwdShow must come first because eyesShow reads the input type pwdShow has just
                // set; swapped, the icon would show the previous state.
                pwdShow();
                eyesShow();
                break;
            case R.id.sure_bt:
                String phoneNumber = forgetPhone.getText().toString();
                String code = forgetCode.getText().toString();
                String password = forgetPassword.getText().toString();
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
                forgotPassword(phoneNumber, code, password);
                break;

        }

    }

    /**
     * Toggles on an exact input-type match: only TEXT|PASSWORD flips to TEXT|VISIBLE_PASSWORD. Any
     * other value, VISIBLE_PASSWORD included, takes the else branch and becomes TEXT|PASSWORD.
     */
    public void pwdShow() {
        if (forgetPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 根据输入类型判断是可见还是不可见
            forgetPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            forgetPassword.setSelection(forgetPassword.getText().length());// 让光标回到最后

        } else {
            forgetPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            forgetPassword.setSelection(forgetPassword.getText().length());// 让光标回到最后
        }
    }
    /**
     * Shows a toast and icon for the state pwdShow left the field in: an open eye for visible
     * text, a closed eye for any other type.
     */
    public void eyesShow(){
        if(forgetPassword.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
        {
            Toast.makeText(ForgetPasswordActivity.this,"可见",Toast.LENGTH_SHORT).show();
            eyes.setImageResource(R.drawable.eyes_open);

        }else {
            Toast.makeText(ForgetPasswordActivity.this,"不可见",Toast.LENGTH_SHORT).show();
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
        // Example: "15912345678" and "16912345678" match, while "1591234567" (10 digits) and
        // "12912345678" (second digit 2) do not.
        return mobiles.matches("[1][3-9]\\d{9}");
    }

    private void forgotPassword(String mobile, String code, String password) {
        // The password is URL-encoded with Uri.encode; the phone holds only digits after isMobile.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/login/forgot_password.html", "mobile=" + mobile + "&password=" + Uri.encode(password) + "&code=" + code, this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_msg wins over success_msg. A reply with neither key does nothing, and
                    // one that fails to parse is only printed to the log.
                    if (jsonObject.has("error_msg")) {
                        toastShort(jsonObject.getString("error_msg"));
                    } else if (jsonObject.has("success_msg")) {
                        toastShort(jsonObject.getString("success_msg"));
                        // Returns to LoginActivity and finishes only this screen; unlike the bind
                        // and register flows, nothing is stored locally here.
                        Intent intent=new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false).httpPost();
    }

    private void smscodeSend(String mobile) {
        // Same send-code endpoint as the other screens, with type=forgot_password; only a toast
        // reports the outcome.
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/sms/send_code.html", "mobile=" + mobile + "&type=forgot_password", this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(ForgetPasswordActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("success_msg")) {
                        Toast.makeText(ForgetPasswordActivity.this, jsonObject.getString("success_msg"), Toast.LENGTH_SHORT).show();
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
