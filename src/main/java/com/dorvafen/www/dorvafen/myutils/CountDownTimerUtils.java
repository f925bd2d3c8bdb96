package com.dorvafen.www.dorvafen.myutils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "get code" button and keeps it disabled until the time is up.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Button button;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        button.setText(millisUntilFinished / 1000 + "秒后可重新发送");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setClickable(true);
    }
}
