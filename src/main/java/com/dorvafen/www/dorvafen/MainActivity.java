/*
 * Shows a start screen with a remote image and a five-second countdown, then opens the login or
 * home screen depending on whether an access token is stored. The countdown finishing and a tap on
 * the countdown label both call startApp, and isStartApp lets only the first of those calls
 * launch.
 */
package com.dorvafen.www.dorvafen;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.myutils.commonutils.CrashHandler;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.start.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainActivity extends BaseActivity {
    CountDownTimer timer;
    private ImageView pass2;
    private TextView pass;
    /**
     * Set true after the first startApp call, so a tap followed by the timer finishing starts only
     * one activity.
     */
    private Boolean isStartApp=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        pass=(TextView)findViewById(R.id.pass);
        pass2=(ImageView)findViewById(R.id.pass2);
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();
                isStartApp=true;
            }
        });
    }
    @Override
    public void initData() {
        CrashHandler.getInstance().init(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage("https://img.app.example/app/start/1.png",pass2);
        // Ticks each second for 5000 ms; integer division shows, e.g., 3999 ms left as 3. It
        // writes to pass, so initView must have run first.
        timer = new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                pass.setText("跳过 "+millisUntilFinished/1000);
            }
            @Override
            public void onFinish() {
                startApp();
                isStartApp=true;
            }
        };
        timer.start();
    }

    private void startApp() {
        if (isStartApp)
            return;
        // An empty token, or none (default ""), goes to LoginActivity; anything else goes to
        // HomeActivity.
        if(TextUtils.isEmpty(SPUtils.get(this,"access_token","").toString()))
            startActivity(new Intent(this,LoginActivity.class));
        else
            startActivity(new Intent(this,HomeActivity.class));
        MainActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and onFinish once the activity is gone.
        timer.cancel();
    }
}
