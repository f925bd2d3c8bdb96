/*
 * Shows the fg_selish layout as a screen that binds no views and loads no data beyond what
 * BaseActivity does with intiLayout.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import android.os.Bundle;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

public class SettingSelishActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.fg_selish;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }
}
