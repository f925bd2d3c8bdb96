/*
 * Shows the activity_success_order layout and nothing else; its view and data hooks are empty, so
 * it binds no views and loads no data.
 */
package com.dorvafen.www.dorvafen.quick;

import android.os.Bundle;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

public class SuccessOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_success_order;
    }
}
