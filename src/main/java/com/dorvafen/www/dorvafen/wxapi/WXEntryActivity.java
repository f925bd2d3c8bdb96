/*
 * Receives WeChat's reply to an authorization request and routes it by its state: "wxlogin" posts
 * the code to the login endpoint, "wxbind" posts it to the bind endpoint, and anything else,
 * including failed or cancelled replies, just closes the screen. On both network paths, a server
 * error_msg is shown as a toast, and the screen closes once the answer is handled, whatever it
 * was. If the account already has a bound phone, login saves the access token, signs into the
 * messaging helper and moves to HomeActivity. Otherwise the token travels only in the intent to
 * BindMobileActivity.
 */
package com.dorvafen.www.dorvafen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.HomeActivity;
import com.dorvafen.www.dorvafen.myutils.ActivityManage;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.HttpUtils;
import com.dorvafen.www.dorvafen.myutils.httputils.IHttpCallback;
import com.dorvafen.www.dorvafen.notify.demo.login.LoginHelper;
import com.dorvafen.www.dorvafen.start.BindMobileActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat calls this screen back with the result of a login: the code goes to the backend, which
 * logs in a user whose phone is bound, or asks a new WeChat user to bind one.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        // handleIntent parses the WeChat extras and calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest reply when the screen is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled here; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The state is read only from a successful SendAuth reply, so an error code or another
        // reply type leaves it null and falls through to finish().
        String state = resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).state : null;
        if ("wxlogin".equals(state)) {
            wechatLogin(((SendAuth.Resp) resp).code);
        } else if ("wxbind".equals(state)) {
            wechatBind(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void wechatLogin(String code) {
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/login/wechat.html", "code=" + code, this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(WXEntryActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getInt("mobile_bind_status") == 1) {
                        SPUtils.put(WXEntryActivity.this, "access_token", jsonObject.getString("access_token"));
                        LoginHelper.login(jsonObject.getString("yunxin_accid"), jsonObject.getString("yunxin_token"));
                        startActivity(new Intent(WXEntryActivity.this, HomeActivity.class));
                        ActivityManage.finishAll();
                    } else {
                        Intent intent = new Intent(WXEntryActivity.this, BindMobileActivity.class);
                        // On this branch the token is not saved to preferences; the bind screen
                        // receives it only through this extra.
                        intent.putExtra("access_token", jsonObject.getString("access_token"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try, so a JSON error such as a missing key also closes the
                // screen, with the exception only logged.
                finish();
            }
        }, false).httpPost();
    }

    /**
     * The bind started in the settings (WeBindingActivity): the code binds this WeChat to the
     * logged-in account, and the account screen then shows it bound.
     */
    private void wechatBind(String code) {
        HttpUtils.getHttpUtil("https://api.appservice.example/v1/user/wechat_bind.html", "code=" + code, this, new IHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error_msg")) {
                        Toast.makeText(WXEntryActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WXEntryActivity.this, jsonObject.getString("success_msg"), Toast.LENGTH_SHORT).show();
                        // Storing 1 under wechat_bind_status records the bind locally; no other
                        // field of the answer is kept.
                        SPUtils.put(WXEntryActivity.this, "wechat_bind_status", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, true).httpPost();
    }
}
