/*
 * Shows the about screen by inflating setting_about_fragment in onCreate and looking up five row
 * containers. Unlike the other settings screens, it extends AppCompatActivity directly rather than
 * BaseActivity.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvafen.www.dorvafen.R;

/**
 * 关于页面
 */

public class SettingAboutActivity extends AppCompatActivity implements View.OnClickListener {


    LinearLayout advice;
    LinearLayout userToKnow;
    LinearLayout versionUpdate;
    LinearLayout grade;
    LinearLayout officialHomePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before the lookups below, or findViewById would find no
        // rows.
        setContentView(R.layout.setting_about_fragment);

        advice = (LinearLayout) findViewById(R.id.advice);
        userToKnow = (LinearLayout) findViewById(R.id.user_to_know);
        versionUpdate = (LinearLayout) findViewById(R.id.version_update);
        grade = (LinearLayout) findViewById(R.id.app_grade);
        officialHomePage = (LinearLayout) findViewById(R.id.official_home_page);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
