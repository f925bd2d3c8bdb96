/*
 * Changes the login password. A click on submit reads the old, new and confirm fields, rejects the
 * request if any is empty, and posts all three as typed. A reply with "error_msg" goes to
 * handleErrorMsg; otherwise success_msg is toasted and the screen finishes.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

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

public class SettingChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText old_password;
    private EditText password;
    private EditText confirm_password;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        old_password = findViewById(R.id.old_password);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.confirm_password);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public int intiLayout() {
        return R.layout.fg_change_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                modifySubmit();
                break;
        }
    }

    private void modifySubmit() {
        // These locals share the field names, so the fields are reached through this.
        String old_password = this.old_password.getText().toString();
        String password = this.password.getText().toString();
        String confirm_password = this.confirm_password.getText().toString();
        // Checks only for empty text; the new password and its confirmation are not compared here,
        // and both are sent under their own keys.
        if (TextUtils.isEmpty(old_password) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm_password)) {
            toastShort("数据不完整");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("old_password", old_password);
        map.put("password", password);
        map.put("confirm_password", confirm_password);
        HttpUtil.getInstance().postRequest("https://api.sample-host.example/v1/user/modify_password.html", map, this, new MyStringCallBack() {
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
                // Parsing here sits outside any try block, unlike the other screens, so a body
                // that is not a JSON object throws from this callback.
                JsonObject result = (JsonObject) new JsonParser().parse(response);
                if (result.has("error_msg")) {
                    handleErrorMsg(result.get("error_msg").getAsString(), result.get("error_code").getAsInt());
                } else {
                    // Success needs success_msg in the reply; finish() then returns to the screen
                    // below.
                    toastShort(result.get("success_msg").getAsString());
                    finish();
                }
            }
        });

    }
}
