/*
 * Shows the activity_quick_order_detail layout through the BaseActivity intiLayout override.
 * initView and initData are empty, so no views or data are wired here.
 */
package com.dorvafen.www.dorvafen.quick;

import android.os.Bundle;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

public class QuickOrderDetailActivity extends BaseActivity {
    @Override
    public int intiLayout() {
        return R.layout.activity_quick_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }
}
