/*
 * Lets the user pick one of two genders and save the choice. mGender is the one piece of state
 * shared by initData, the two row clicks and submit: 1 selects the boy row and 2 the girl row.
 * Each change shows that row's check image and hides the other. submit posts mGender as a gender
 * update and, on a reply without error_msg, returns it with result code 101 and closes.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EditSexActivity extends BaseActivity implements View.OnClickListener{

    private ImageView boy;
    private ImageView girl;

    private LinearLayout boyLayout;
    private LinearLayout girlLayout;

    /**
     * Holds 1 or 2 once initData or a row click has set it. submit sends it as text, for example
     * "2".
     */
    private int mGender;

    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_edit_sex;
    }

    @Override
    public void initView() {
        boy=findViewById(R.id.boy_choosed);
        girl=findViewById(R.id.girl_choosed);

        boyLayout=findViewById(R.id.boy_layout);
        girlLayout=findViewById(R.id.girl_layout);

        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);

        mSubmit=findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

    }

    @Override
    public void initData() {

        // A missing extra defaults to 1. Any other value, such as 0 or 3, falls to the else branch
        // and becomes 2, so exactly one check image is visible.
        int gender=getIntent().getIntExtra("gender",1);
        if (gender==1){
            boy.setVisibility(View.VISIBLE);
            girl.setVisibility(View.GONE);
            mGender=1;
        }else {
            girl.setVisibility(View.VISIBLE);
            boy.setVisibility(View.GONE);
            mGender=2;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The listeners sit on the row layouts, so tapping a row changes the choice; the check
            // images only mark it.
            case R.id.boy_layout:
                boy.setVisibility(View.VISIBLE);
                girl.setVisibility(View.GONE);
                mGender=1;
                break;
            case R.id.girl_layout:
                boy.setVisibility(View.GONE);
                girl.setVisibility(View.VISIBLE);
                mGender=2;
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // No validation step is needed here: the current mGender is sent even when it matches what
        // the caller passed in.
        Map<String, String> params = new HashMap<>();
        params.put("type", "gender");
        params.put("field", String.valueOf(mGender));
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
                    // Parsing follows the same path as the other edit screens: a non-object body
                    // or a missing key throws into the catch, and the exception message is
                    // toasted.
                    JsonObject json = (JsonObject) parser.parse(response);  //创建JsonObject对象
                    if (json.has("error_msg")) {
                        handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                    } else {
                        toastShort(json.get("success_msg").getAsString());
                        Intent intent=new Intent();
                        // The int code itself, not its text form, goes back under gender with
                        // result code 101.
                        intent.putExtra("gender",mGender);
                        setResult(101,intent);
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
