/*
 * Shows account binding state and links to the phone and WeChat binding screens. The labels are
 * refreshed in onResume from values stored through SPUtils, so changes saved by a binding screen
 * appear when the user comes back.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.ucenter.setting.acount_binding.PhoneBindingActivity;
import com.dorvafen.www.dorvafen.ucenter.setting.acount_binding.WeBindingActivity;

/**
 * 设置里面的账户管理
 */

public class SettingAcountActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout phone;
    LinearLayout we;
    LinearLayout qq;

    String data;

    /**
     * Shows the stored mobile number; left at its layout text while no number is stored.
     */
    private TextView mmobilebindshow;
    private TextView mwebindshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        phone = (LinearLayout) findViewById(R.id.phone_set);
        we = (LinearLayout) findViewById(R.id.we_set);

        mmobilebindshow = (TextView) findViewById(R.id.mobile_bind_show);
        mwebindshow = (TextView) findViewById(R.id.we_bind_show);

        phone.setOnClickListener(this);
        we.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        String mobile = (String) SPUtils.get(this, "mobile", "");
        int is_bind = (int) SPUtils.get(this, "wechat_bind_status", 1);
        if (!TextUtils.isEmpty(mobile)) {
            mmobilebindshow.setText(mobile);
        }
        // Status 1 means bound and any other value means unbound; with no stored key, the default
        // of 1 makes the label read bound.
        if (is_bind == 1) {
            mwebindshow.setText("已绑定");
        } else {
            mwebindshow.setText("未绑定");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_set:
                startActivity(new Intent(this, PhoneBindingActivity.class));
                break;
            case R.id.we_set:
                startActivity(new Intent(this, WeBindingActivity.class));
                break;
        }
    }

    @Override
    public int intiLayout() {
        return R.layout.fg_acount;
    }
}
