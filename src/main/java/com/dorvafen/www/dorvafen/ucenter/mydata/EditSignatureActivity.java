/*
 * Edits the user's personal signature in a single text field, prefilled from the sign extra of the
 * launching intent. submit rejects empty text, posts the rest as a per_sign update, and on a reply
 * without error_msg returns the text under signature with result code 103, then finishes.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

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

public class EditSignatureActivity extends BaseActivity implements View.OnClickListener {

    // 输入签名 edittext
    private EditText input_signature;
    // 提交按钮

    private Button mSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_edit_signature;
    }

    @Override
    public void initView() {
        input_signature=findViewById(R.id.input_signature);
        mSubmit=findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);


    }

    @Override
    public void initData() {

        String sign=getIntent().getStringExtra("sign");

        input_signature.setText(sign);
        // Moves the cursor after the last character, for example to index 6 for a six-character
        // signature. This needs input_signature to be bound first by initView.
        input_signature.setSelection(sign.length());


    }

    @Override
    public void onClick(View v) {
        // Only the submit button gets this listener, so every other id falls through to default.
        switch (v.getId()){
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }

    }

    private void submit() {
        // Kept final so the callback hands back exactly the text that was posted.
        final String signature = input_signature.getText().toString();

        // Empty text is stopped here, but whitespace-only text passes and is sent.
        if (TextUtils.isEmpty(signature)) {
            toastShort("请输入签名");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "per_sign");
        params.put("field", signature);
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
                    // A body that is not a JSON object, or a reply lacking success_msg, throws
                    // into the catch instead of finishing.
                    JsonObject json = (JsonObject) parser.parse(response);  //创建JsonObject对象
                    if (json.has("error_msg")) {
                        handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                    } else {
                        toastShort(json.get("success_msg").getAsString());
                        Intent intent=new Intent();
                        intent.putExtra("signature",signature);
                        // Result code 103 with the signature extra carries the saved text back to
                        // the caller before the screen closes.
                        setResult(103,intent);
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
