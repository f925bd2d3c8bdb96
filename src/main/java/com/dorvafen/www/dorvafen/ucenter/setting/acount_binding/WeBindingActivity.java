/*
 * Toggles the account's WeChat binding. initData registers the app with the WeChat open SDK and
 * reads the saved status: 1 means bound, and the button then offers unbinding, while any other
 * value offers binding. Unbinding posts to the server and, on success, saves status 2. Binding
 * sends an authorization request to WeChat and closes the screen at once.
 */
package com.dorvafen.www.dorvafen.ucenter.setting.acount_binding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

/**
 * 微信绑定
 */
public class WeBindingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initData; the click handler branches on this cached value, not on a fresh read
     * from storage.
     */
    private int wechat_bind_status;

    private Button submit;

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return  R.layout.fg_two_we_binding;
    }

    @Override
    public void initView() {
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //微信api注册
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // A missing key defaults to 1, so with nothing saved the button reads as unbind.
        wechat_bind_status = (int) SPUtils.get(this,"wechat_bind_status",1);
        if (wechat_bind_status == 1){
            submit.setText("解绑");
        }else {
            submit.setText("绑定");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:

                if (wechat_bind_status == 1){//解绑
                    removeSubmit();
                }else {

                    // scope snsapi_userinfo requests user-info authorization. The state value
                    // wxbind is returned with WeChat's reply, which marks it as a binding request.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wxbind";
                    api.sendReq(req);
                    // The screen finishes right after sendReq, without waiting for WeChat's reply.
                    finish();
                }
                break;
        }
    }

    private void removeSubmit() {

        // The params map is null, so the request carries no form fields of its own.
        HttpUtil.getInstance().postRequest("https://api.service.example/v1/user/wechat_remove_bind.html", null, this, new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response,id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;//无返回值判断
                }

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = (JsonObject) jsonParser.parse(response);
                if (jsonObj.has("error_msg")){//判断错误信息
                    String errorMsg = jsonObj.get("error_msg").getAsString();
                    int errorCode = jsonObj.get("error_code").getAsInt();
                    handleErrorMsg(errorMsg,errorCode);
                }else {
                    String successMsg = jsonObj.get("success_msg").getAsString();
                    toastShort(successMsg);
                    //更新绑定状态
                    SPUtils.put(WeBindingActivity.this,"wechat_bind_status",2);
                }
                // Reached after both the error and the success branch, so the screen closes either
                // way; only an empty response returns earlier and keeps it open.
                finish();
            }
        });

    }
}
