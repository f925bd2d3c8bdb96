/*
 * Lets the user withdraw wallet income. initView finds the views and hooks the button, initData
 * loads the user info that fills the tip list, the Alipay account, the nickname and the income,
 * and a click posts the typed amount. Both requests go through HttpUtil with a MyStringCallBack
 * whose onResponse reads the body as a JSON object. A body with "error_msg" goes to handleErrorMsg
 * together with its "error_code"; otherwise the success fields are used. The reply handlers write
 * to views that initView looks up, and parse failures or missing keys end in a short toast of the
 * exception message.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.commonutils.DensityUtils;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    //收入
    private TextView account_number;
    /**
     * Amount the user types; submit posts its text unparsed under the key withdraw_amount.
     */
    private EditText withdraw_number;
    //提交
    private Button withdraw_button;
    /**
     * Filled from withdraw_alipay_account in the user info reply.
     */
    private TextView alipay_account;
    /**
     * Filled from withdraw_alipay_name in the user info reply.
     */
    private TextView alipay_nickname;
    /**
     * Receives one TextView per withdraw tip; views are appended and never removed, so each
     * processed reply adds to what is already shown.
     */
    private LinearLayout tips_contain;

    /**
     * Opens this screen and passes the income under the "income" extra.
     */
    public static void actionStart(Context context, String income) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("income", income);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        account_number = findViewById(R.id.account_number);
        withdraw_number = findViewById(R.id.withdraw_number);
        withdraw_button = findViewById(R.id.withdraw_button);
        alipay_account = findViewById(R.id.alipay_account);
        alipay_nickname = findViewById(R.id.alipay_nickname);
        tips_contain = findViewById(R.id.tips_contain);
        //设置小控件vertical
        tips_contain.setOrientation(LinearLayout.VERTICAL);
        withdraw_button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setUserData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw_button:
                submit();
                break;

        }
    }

    /**
     * Only an empty field is rejected here; any other text, such as "abc" or "-5", is posted
     * exactly as typed. On a reply without error_msg the success_msg is toasted and finish()
     * closes this screen.
     */
    private void submit() {
        String number = withdraw_number.getText().toString();
        if (TextUtils.isEmpty(number)) {
            toastShort("金额不能为空");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("withdraw_amount", number);
        HttpUtil.getInstance().postRequest("https://api.sample-host.example/v1/user_wallet/withdraw.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    // A body that is a JSON array or primitive fails this cast with
                    // ClassCastException, which the catch below turns into a toast.
                    JsonObject object = (JsonObject) new JsonParser().parse(response);
                    if (object.has("error_msg")) {
                        // error_code must be present and numeric alongside error_msg, otherwise
                        // getAsInt or the null element throws into the catch.
                        handleErrorMsg(object.get("error_msg").getAsString(), object.get("error_code").getAsInt());
                    } else {
                        toastShort(object.get("success_msg").getAsString());
                        finish();
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 加载提现提示和支付宝账户信息
     */
    private void setUserData() {
        // Requests user info with no parameters. Gson turns the withdraw_tips array into a List of
        // strings, and each entry becomes a 12sp TextView in tips_contain. The three labels are
        // set after the loop, so if one of their keys is missing, the tips stay shown while that
        // label and any after it keep their layout text.
        HttpUtil.getInstance().getRequest("https://api.sample-host.example/v1/user/info.html", null, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject object = (JsonObject) new JsonParser().parse(response);
                    if (object.has("error_msg")) {
                        handleErrorMsg(object.get("error_msg").getAsString(), object.get("error_code").getAsInt());
                    } else {
                        JsonArray withdraw_tips = object.get("withdraw_tips").getAsJsonArray();
                        //把数组转换为List
                        Gson gson = new Gson();
                        List<String> withdraw_tipsList = gson.fromJson(withdraw_tips, new TypeToken<List<String>>() {
                        }.getType());
                        // All tip views share one LayoutParams. Left and right margins are 16dp
                        // and the top and bottom are 8dp.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DensityUtils.dp2px(WithdrawActivity.this,16),DensityUtils.dp2px(WithdrawActivity.this,8),DensityUtils.dp2px(WithdrawActivity.this,16),DensityUtils.dp2px(WithdrawActivity.this,8));
                        for (String s : withdraw_tipsList
                        ) {
                            // Each tip gets its own TextView, but all of them use the same params
                            // instance built above.
                            TextView textView = new TextView(WithdrawActivity.this);
                            textView.setTextSize(12);
                            textView.setTextColor(getResources().getColor(R.color.colorApp));
                            textView.setText(s);
                            textView.setLayoutParams(params);
                            tips_contain.addView(textView);
                        }
                        alipay_account.setText(object.get("withdraw_alipay_account").getAsString());
                        alipay_nickname.setText(object.get("withdraw_alipay_name").getAsString());
                        account_number.setText(object.get("income").getAsString());
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public int intiLayout() {
        // Layout resource for this screen, returned through the BaseActivity hook.
        return R.layout.activity_withdraw;
    }
}
