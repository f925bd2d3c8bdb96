/*
 * Shows a four-second countdown and then opens ChooseOneActivity. If the user taps cancel first,
 * it opens CancelOrderActivity instead and stops the timer. Both that tap and onDestroy cancel the
 * timer, so onFinish can't start the next screen afterwards.
 */
package com.dorvafen.www.dorvafen.quick;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

public class WaitActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView countDown;
    private Button cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        countDown = findViewById(R.id.count_down);
        cancel = findViewById(R.id.cancel_bt);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_bt:
                Intent intent = new Intent(this,CancelOrderActivity.class);
                startActivity(intent);
                timer.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * The timer is a field started during construction. start() only posts to the main-thread
     * handler, so the first onTick runs after onCreate has bound countDown. Integer division shows
     * whole seconds, for example 2980 ms shows 2.
     */
    final CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countDown.setText("倒计时："+ millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(WaitActivity.this, ChooseOneActivity.class);
            startActivity(intent);
        }
    }.start();

}
