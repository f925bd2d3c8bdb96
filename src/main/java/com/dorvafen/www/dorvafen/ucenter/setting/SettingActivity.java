/*
 * Runs the settings home screen. initView wires eight rows to onClick, initData shows the app
 * version name and the cache size, and onResume fetches the user's real-name status on each return
 * so the label and mUserData stay current. onClick reads mUserData to choose what the ID row does,
 * opens the other settings screens, clears the cache after a confirm dialog, logs out, or asks the
 * server whether a newer version exists. Each reply is parsed as a JSON object; "error_msg" goes
 * to handleErrorMsg, and exceptions become a short toast of their message.
 */
package com.dorvafen.www.dorvafen.ucenter.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.ActivityManage;
import com.dorvafen.www.dorvafen.myutils.UWebViewActivity;
import com.dorvafen.www.dorvafen.myutils.commonutils.AppUtils;
import com.dorvafen.www.dorvafen.myutils.commonutils.DataCleanManager;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.notify.demo.login.LogoutHelper;
import com.dorvafen.www.dorvafen.start.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;

/**
 * 设置主页
 */


public class SettingActivity extends BaseActivity implements View.OnClickListener {

    //账户设置
    LinearLayout account;
    //设置ID
    LinearLayout setting_ID;
    //修改密码
    LinearLayout changePassword;
    //隐私 协议
    LinearLayout selish;
    //清除缓存
    LinearLayout cash;
    //版本检测
    LinearLayout check_version;
    //关于
    LinearLayout about;
    //退出当前
    TextView exitCurrent;
    //认证状态
    TextView name_auth_status;

    /**
     * Shows the version name from AppUtils, set once in initData.
     */
    TextView version_text;

    //数据
    String data;

    /**
     * Shows the cache size text, and "0K" right after a confirmed clear.
     */
    TextView cacheData;
    /**
     * Latest parsed user info. It stays null until a successful reply, and the setting_ID click
     * reads it.
     */
    private UserData mUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        account = (LinearLayout) findViewById(R.id.setting_account);
        setting_ID = (LinearLayout) findViewById(R.id.setting_ID);
        changePassword = (LinearLayout) findViewById(R.id.setting_password);
        selish = (LinearLayout) findViewById(R.id.setting_selfish);
        cash = (LinearLayout) findViewById(R.id.setting_crash);
        about = (LinearLayout) findViewById(R.id.setting_about);
        check_version = (LinearLayout) findViewById(R.id.check_version);
        exitCurrent = (TextView) findViewById(R.id.setting_exit_current);
        name_auth_status = (TextView) findViewById(R.id.name_auth_status);
        cacheData = (TextView) findViewById(R.id.cacheData);
        version_text = (TextView) findViewById(R.id.version_text);

        account.setOnClickListener(this);
        setting_ID.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        selish.setOnClickListener(this);
        cash.setOnClickListener(this);
        exitCurrent.setOnClickListener(this);
        about.setOnClickListener(this);
        check_version.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String versionName = AppUtils.getVersionName(this);
        version_text.setText(versionName);
        String totalCacheSize = "";
        try {
            totalCacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            toastShort(e.getMessage());
        }
        cacheData.setText(totalCacheSize);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Gson maps the success reply into UserData by the field names name_auth_text and
        // name_auth_status.
        HttpUtil.getInstance().getRequest("https://api.sample-host.example/v1/user/info.html", null, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    // A body that is not a JSON object, or has "error_msg" without "error_code",
                    // ends in the catch below.
                    JsonObject result = (JsonObject) new JsonParser().parse(response);
                    if (result.has("error_msg")) {
                        handleErrorMsg(result.get("error_msg").getAsString(), result.get("error_code").getAsInt());
                    } else {
                        Gson gson = new Gson();
                        mUserData = gson.fromJson(result, UserData.class);
                        int authStatus = mUserData.getName_auth_status();
                        // 100 未认证, 1 认证通过, 2 审核中, 3 认证失败
                        switch (authStatus) {
                            // Only statuses 2 and 3 set a text colour, while 100 and 1 change the
                            // text alone; a value outside these four, including 0 when the key is
                            // absent, leaves the label untouched.
                            case 100:
                                name_auth_status.setText("未认证");
                                break;
                            case 2:
                                name_auth_status.setText("审核中");
                                name_auth_status.setTextColor(getResources().getColor(R.color.colorApp));
                                break;
                            case 1:
                                name_auth_status.setText("认证通过");
                                break;
                            case 3:
                                name_auth_status.setText("认证失败");
                                name_auth_status.setTextColor(getResources().getColor(R.color.prize_color));
                                break;
                        }
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_account:
                //账户管理
                Intent intent = new Intent(this, SettingAcountActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_ID:
                // A tap before the first user info reply, or after a failed one, is ignored.
                if (mUserData == null) {
                    break;
                }
                int authStatus = mUserData.getName_auth_status();
                // 100 opens SettingIDActivity, 1 and 2 toast the server's name_auth_text, and 3
                // asks in a dialog before reopening SettingIDActivity; any other status does
                // nothing.
                switch (authStatus) {
                    case 100:
                        startActivity(new Intent(this, SettingIDActivity.class));
                        break;
                    case 2:
                        toastLong(mUserData.getName_auth_text());
                        break;
                    case 1:
                        toastLong(mUserData.getName_auth_text());
                        break;
                    case 3:
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("重新认证").setMessage(mUserData.getName_auth_text()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(SettingActivity.this, SettingIDActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();

                        break;
                }


                break;
            case R.id.setting_password:
                //修改密码
                startActivity(new Intent(SettingActivity.this, SettingChangePasswordActivity.class));
                break;
            case R.id.setting_selfish:
                //隐私协议
                startActivity(new Intent(this, SettingSelishActivity.class));
                break;
            case R.id.setting_crash:
                // The cache is cleared only from the positive button, and the negative button just
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定清除缓存?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        // The label is set to a fixed "0K" rather than read again from
                        // DataCleanManager.
                        cacheData.setText("0K");
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();
                break;
            case R.id.setting_exit_current:
                // Logout clears every SPUtils value, including the mobile and wechat_bind_status
                // read by the account screen, then starts LoginActivity before
                // ActivityManage.finishAll() is called.
                LogoutHelper.logout();
                SPUtils.clear(this);

                startActivity(new Intent(this, LoginActivity.class));

                ActivityManage.finishAll();

                break;
            case R.id.setting_about:
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.check_version:
                //检查版本
                checkversion();
                break;
        }
    }

    /**
     * Gson target for the user info reply, holding only the two real-name fields that this screen
     * reads.
     */
    class UserData {

        /**
         * name_auth_text :
         * name_auth_status : 100
         */

        private String name_auth_text;
        /**
         * Stays 0 when the reply has no name_auth_status, and 0 matches no case in either switch.
         */
        private int name_auth_status;

        public int getName_auth_status() {
            return name_auth_status;
        }

        public String getName_auth_text() {
            return name_auth_text;
        }
    }

    /**
     * 检查版本
     */

    private void checkversion() {
        // Asks for the Android version state with no parameters. If is_update is 2, a toast says
        // the version is current; any other number, such as 1, opens update_h5 in
        // UWebViewActivity.
        HttpUtil.getInstance().getRequest("https://api.sample-host.example/v1/version_update/android.html", null, this, new MyStringCallBack() {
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
                    JsonObject result = (JsonObject) new JsonParser().parse(response);

                    if (result.has("error_msg")) {
                        handleErrorMsg(result.get("error_msg").getAsString(), result.get("error_code").getAsInt());
                    } else {
                        if (result.get("is_update").getAsInt() == 2) {
                            toastShort("当前为最新版本");
                            return;
                        }
                        // update_h5 must be present as a string once is_update is not 2; otherwise
                        // the catch shows the exception message.
                        String url = result.get("update_h5").getAsString();

                        UWebViewActivity.actionStart(SettingActivity.this, url);
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_setting;
    }
}
