/*
 * Lets the user edit their nickname. initData fills the input from the launching intent's nickname
 * extra, and the clear icon empties it. submit posts the text as a modify_profile request with
 * type nickname. Only a reply without error_msg closes the screen, handing the name back with
 * result code 100; on any other reply finish is not called here.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {

    // 编辑框内的清除按钮
    private ImageView clear;
    // 输入昵称 edittext
    private EditText inputName;
    // 提交按钮
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void initView() {

        clear = findViewById(R.id.clear_icon);
        // 输入昵称
        inputName = findViewById(R.id.input_name);
        // 提交按钮
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        clear.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // setSelection with the text length puts the cursor after the last character, for example
        // at index 4 for a four-character name, so typing appends. This relies on initView having
        // already bound inputName.
        String name=getIntent().getStringExtra("nickname");
        inputName.setText(name);
        inputName.setSelection(name.length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_icon:
                // Clearing only empties the field; nothing is sent until submit is pressed.
                inputName.setText("");
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Kept final so the callback returns exactly the text that was sent, even if the field is
        // edited before the reply arrives.
        final String userName = inputName.getText().toString();

        // An empty name never reaches the server, but a name made only of spaces is not empty and
        // is sent as is.
        if (TextUtils.isEmpty(userName)) {
            toastShort("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // type names the profile attribute and field carries the new value, the same pair shape
        // the gender and signature screens send.
        params.put("type", "nickname");
        params.put("field", userName);
        HttpUtil.getInstance().postRequest("https://api.app.example/v1/user/modify_profile.html", params, this, new MyStringCallBack() {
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
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    // The cast assumes the body is a JSON object; an array or a bare value throws
                    // ClassCastException, which the catch below shows as a toast.
                    JsonObject json = (JsonObject) parser.parse(response);  //创建JsonObject对象
                    if (json.has("error_msg")) {
                        // Only the presence of error_msg decides failure, and error_code is then
                        // read as an int alongside it.
                        handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                    } else {
                        toastShort(json.get("success_msg").getAsString());
                        Intent intent=new Intent();
                        intent.putExtra("userName",userName);
                        // Result code 100 with the userName extra carries the new value back to
                        // the screen that started this one, then finish closes it.
                        setResult(100,intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastShort(e.getMessage());
                }
            }
        });

    }
}
