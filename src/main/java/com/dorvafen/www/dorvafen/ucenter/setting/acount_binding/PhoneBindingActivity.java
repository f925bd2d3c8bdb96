/*
 * Changes the phone number bound to the account. The current number is read through SPUtils and
 * shown. The user enters a new number, requests an SMS code, then submits the number, code and
 * current password. The send-code button starts a 60-second countdown before its request goes out,
 * and onDestroy cancels it. On success the new number is saved under "mobile" and the screen
 * closes.
 */
package com.dorvafen.www.dorvafen.ucenter.setting.acount_binding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CountDownTimerUtils;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.HttpUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.IHttpCallback;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
    private Button get_sms;
    private Button bind_button;
    private EditText sms_code;
    private EditText old_password;
    private EditText moblie_num;
    private TextView mobile_bind_show;
    /**
     * Counts down on get_sms. It is created in initData and cancelled in onDestroy, so initData
     * must run before the click handler or onDestroy touches it.
     */
    private CountDownTimerUtils timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.fg_two_phone_binding;
    }

    @Override
    public void initView() {
        mobile_bind_show = (TextView) findViewById(R.id.mobile_bind_show);
        moblie_num = (EditText) findViewById(R.id.moblie_num);
        sms_code = (EditText) findViewById(R.id.sms_code);
        old_password = (EditText) findViewById(R.id.old_password);
        get_sms = (Button) findViewById(R.id.get_sms);
        bind_button = (Button) findViewById(R.id.bind_button);
        bind_button.setOnClickListener(this);
        get_sms.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 60000 ms in total with 1000 ms ticks gives sixty one-second steps shown on the get_sms
        // button.
        timeCount = new CountDownTimerUtils(get_sms, 60000, 1000);
        // The empty default leaves the label as the layout set it when no number has been saved.
        String mobile = (String)SPUtils.get(this,"mobile","");
        if (!TextUtils.isEmpty(mobile)){
            mobile_bind_show.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_sms://获取验证码
                String mobile = moblie_num.getText().toString();
                if (isMobile(mobile)){
                    // The countdown starts before the request is sent and keeps running whatever
                    // the request's outcome.
                    timeCount.start();
                    smscodeSend(mobile);
                }else {
                    Toast.makeText(this,"手机号码格式错误，请重新输入",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bind_button://绑定
                String mob = moblie_num.getText().toString();
                String smscode = sms_code.getText().toString();
                String old_pwd = old_password.getText().toString();

                // Each check stops at its first failure via break. The old password is not checked
                // here and may be sent empty.
                if (!isMobile(mob)){
                    Toast.makeText(this,"手机号码格式错误，请重新输入",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(smscode)){
                    Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                changeBindMobile(mob,smscode,old_pwd);
                break;
        }
    }

    /**
     * 验证是否为手机号码
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {
        // Accepts exactly 11 digits, starting with 1 and followed by a digit from 3 to 9. For
        // example, 13812345678 passes, while 12812345678 and the ten-digit 1381234567 fail.
        // matches() needs the whole string to fit, so spaces or a +86 prefix also fail.
        if (TextUtils.isEmpty(str)) return false;
        else return str.matches("[1][3-9]\\d{9}");//判断手机号码是否符合要求
    }


    /**
     * 更换手机号码
     */
    private void changeBindMobile(String mobile, String code, String password){

        // The body is a hand-built form string: code and password are percent-encoded, while
        // mobile goes in as is after isMobile has limited it to digits.
        HttpUtils.getHttpUtil("https://api.service.example/v1/user/modify_mobile_bind.html",
                "mobile="+ mobile +"&code=" + encode(code) + "&password=" + encode(password),
                this, new IHttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Only success_msg stores the new number and closes the screen. Parse
                        // failures are only logged, with no toast.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("error_msg")){
                                Toast.makeText(PhoneBindingActivity.this,jsonObj.getString("error_msg"),Toast.LENGTH_SHORT).show();
                            }else if (jsonObj.has("success_msg")){
                                Toast.makeText(PhoneBindingActivity.this,jsonObj.getString("success_msg"),Toast.LENGTH_SHORT).show();
                                // Saving under the same key that initData reads means the next
                                // visit shows the new number.
                                SPUtils.put(PhoneBindingActivity.this,"mobile",mobile);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true
        ).httpPost();

    }

    /**
     * 表单参数编码，避免特殊字符破坏请求参数
     */
    private static String encode(String value){
        try {
            // For example, a&b=c becomes a%26b%3Dc, so the value cannot split into extra form
            // fields. UTF-8 is a charset every Java platform must support, so the fallback branch
            // returns the raw value only if that lookup fails.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * 发送验证码
     */
    private void smscodeSend(String mobile){

        HttpUtils.getHttpUtil("https://api.service.example/v1/sms/send_code.html",
                "mobile="+ mobile + "&type=mobile_bind",
                this, new IHttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("error_msg")){
                                Toast.makeText(PhoneBindingActivity.this,jsonObj.getString("error_msg"),Toast.LENGTH_SHORT).show();
                            }else if (jsonObj.has("success_msg")){
                                Toast.makeText(PhoneBindingActivity.this,jsonObj.getString("success_msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true
        ).httpPost();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown started from get_sms so it stops along with the screen.
        timeCount.cancel();
    }
}
