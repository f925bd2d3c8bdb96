/*
 * Screen where the user enters a payment account and a real name and sends both to the wallet
 * service. initView hooks the bind button to onClick, which calls submit. submit stops with a
 * toast if either field is empty; otherwise it posts both values and reads the JSON reply. A reply
 * with error_msg goes to handleErrorMsg along with error_code. Any other reply shows success_msg
 * and replaces this screen with WithdrawActivity. Any exception while reading the reply is caught
 * and its message is toasted.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 绑定支付宝账户
 */
public class AccountBindingActivity extends BaseActivity implements View.OnClickListener{
    private Button binding;//绑定按钮
    private EditText ali_pay,//支付账号
            real_name;//真实姓名
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_account_binding;
    }

    public void initView() {
        binding = findViewById(R.id.bind_button);
        // Registering the activity as the listener sends the tap to onClick, which picks the
        // action by view id.
        binding.setOnClickListener(this);
        ali_pay = findViewById(R.id.ali_pay);
        real_name = findViewById(R.id.real_name);
    }

    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //绑定按钮点击
            case R.id.bind_button:
                submit();
                break;
        }
    }
    //支付宝账号，真实姓名提交服务器
    private void submit(){
        String account = ali_pay.getText().toString();
        String name = real_name.getText().toString();
        //验证数据是否为空
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            toastShort("数据不能为空");
            return;
        }
        //创建String 键值对集合
        Map<String,String> params = new HashMap<String, String>();
        // Watch the pairing: the real-name field goes under alipay_name and the account field
        // under alipay_account.
        params.put("alipay_name",name);
        params.put("alipay_account",account);
        //调用封装的okhttp postRequest方法
        HttpUtil.getInstance().postRequest("https://api.wallet.example/v1/user_wallet/bind_withdraw_account.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //出现异常错误输出
                super.onError(call, e, id);
            }
            @Override
            public void onResponse(String response, int id){
                super.onResponse(response, id);
                // An empty body is treated as a failed request and is not parsed.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    // If the body parses to something other than a JSON object, the cast throws
                    // ClassCastException, and the catch below turns it into a toast.
                    JsonObject json = (JsonObject) new JsonParser().parse(response);
                    // Only the presence of error_msg decides failure. error_code must then exist
                    // too, or get returns null and getAsInt throws into the catch.
                    if (json.has("error_msg")) {
                        handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                    }else {
                        toastShort(json.get("success_msg").getAsString());
                        Intent intent = new Intent(AccountBindingActivity.this,WithdrawActivity.class);
                        startActivity(intent);
                        // finish takes this form off the back stack, so Back from WithdrawActivity
                        // does not come back to it.
                        AccountBindingActivity.this.finish();
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }
}
