package com.dorvafen.www.dorvafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.myutils.ActivityManage;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.start.LoginActivity;

/**
 * Base of every screen: sets the layout, then finds the views, then loads the data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** error_code the backend answers when the access_token is missing or unknown */
    public static final int CODE_NOT_LOGGED_IN = 401;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManage.addActivity(this);
        setContentView(intiLayout());
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server's message; when the login has run out, clears the token and opens the login screen.
     */
    public void handleErrorMsg(String msg, int code) {
        toastShort(msg);
        if (code == CODE_NOT_LOGGED_IN) {
            SPUtils.put(this, "access_token", "");
            startActivity(new Intent(this, LoginActivity.class));
            ActivityManage.finishAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManage.removeActivity(this);
    }
}
