/*
 * Loads one order's details from the server and shows them on a detail screen. actionStart puts
 * the order id in the launch Intent, initData reads it back, and setData sends it as the order_id
 * request parameter. The response callback either passes a server error to handleErrorMsg or maps
 * the body to OrderInfoData and fills the views that initView looked up, so those lookups must be
 * done before a response arrives. Status 10 reveals the appeal section, discount_status 1 reveals
 * the coupon row, and status 2 starts a cancel countdown that onDestroy stops.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Filled by initView and written only by the response callback in setData.
     */
    private TextView count_down_time, status_text, status_describe, skill_name, price, duration, actual_amount, order_sn,
            order_time,okami_nickname, appeal_qqgroup_text,appeal_qqgroup, discount_amount;

    private CircleImageView okami_avatar;
    /**
     * Read from the launch Intent and sent as the order_id request parameter.
     */
    private int mSubmitOrderid;//订单编号
    /**
     * Holds the last parsed response and is replaced on each successful load.
     */
    private OrderInfoData mOrderInfoData;
    /**
     * This class only ever makes these visible, so until a matching response arrives their
     * visibility is whatever the layout declares.
     */
    private LinearLayout appeal_layout, coupon;
    /**
     * Created only for status 2 orders, and kept as a field so onDestroy can cancel it and onTick
     * stops writing to this screen's views.
     */
    CountDownTimer timer;
    /**
     * Uses the same "order_id" key that initData reads.
     */
    public static void actionStart(Context context, int order_id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView() {
        count_down_time = findViewById(R.id.count_down_time);
        status_text = findViewById(R.id.status_text);
        status_describe = findViewById(R.id.status_describe);
        skill_name = findViewById(R.id.skill_name);
        price = findViewById(R.id.price);
        duration = findViewById(R.id.duration);
        actual_amount = findViewById(R.id.actual_amount);
        order_sn = findViewById(R.id.order_sn);
        order_time = findViewById(R.id.order_time);
        okami_nickname = findViewById(R.id.okami_nickname);
        okami_avatar = findViewById(R.id.okami_avatar);
        appeal_qqgroup_text = findViewById(R.id.appeal_qqgroup_text);
        appeal_qqgroup = findViewById(R.id.appeal_qqgroup);
        discount_amount = findViewById(R.id.discount_amount);
        appeal_layout = findViewById(R.id.appeal_layout);
        coupon = findViewById(R.id.coupon);
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        // With no extra present, 1 is used as the order id.
        mSubmitOrderid = intent.getIntExtra("order_id", 1);
        setData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null for every status except 2, because setData creates the timer only in that case.
        if (timer != null){
            timer.cancel();
        }
    }
    /**
     * Turns milliseconds into mm:ss and pads each part below 10 with a zero. For example, 125500
     * ms becomes 125 s, so m=2 and s=5, giving "02:05". Integer division drops the part-second,
     * and minutes are not capped, so 6000000 ms gives "100:00".
     */
    public String formatTime(long millisecond) {
        long second = millisecond / 1000;
        int m = (int) (second / 60);
        int s = (int) (second % 60);
        String time = "";
        if (m < 10) {
            if (s < 10) {
                time = "0" + m + ":0" + s;
            } else {
                time = "0" + m +":"+ s;
            }
        } else {
            if (s < 10){
                time = m + ":0" + s;
            }else {
                time = m +":"+ s;
            }
        }
        return time;
    }
    private void setData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", String.valueOf(mSubmitOrderid));
        // GET request carrying the single order_id parameter; the two callbacks below receive the
        // outcome.
        HttpUtil.getInstance().getRequest("https://api.orderapp.example/v1/user_order/info.html", params, this, new MyStringCallBack() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);


            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body produces only a toast and leaves the screen unchanged.
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    // The cast expects a top-level JSON object; any other shape throws and ends in
                    // the catch below.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    // A present error_msg key marks a failure, and error_code is read alongside it
                    // for handleErrorMsg.
                    if (jsonObject.has("error_msg")){
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg,error_code);
                    } else {
                        Gson gson = new Gson();
                        // The whole body is mapped by field name onto OrderInfoData.
                        mOrderInfoData = gson.fromJson(response, OrderInfoData.class);
                        status_text.setText(mOrderInfoData.getStatus_text());
                        status_describe.setText(mOrderInfoData.getStatus_describe());
                        skill_name.setText(mOrderInfoData.getSkill_name());
                        price.setText(mOrderInfoData.getPrice());
                        duration.setText(mOrderInfoData.getDuration());
                        actual_amount.setText(mOrderInfoData.getActual_amount());
                        order_sn.setText(mOrderInfoData.getOrder_sn());
                        order_time.setText(mOrderInfoData.getOrder_time());
                        okami_nickname.setText(mOrderInfoData.getOkami_nickname());
                        Glide.with(OrderDetailActivity.this).load(mOrderInfoData.getOkami_avatar()).into(okami_avatar);
                        // Status 10 is the complaint state listed in OrderInfoData.
                        if (mOrderInfoData.getStatus() == 10){
                            appeal_qqgroup_text.setText(mOrderInfoData.getAppeal_qqgroup_text());
                            appeal_qqgroup.setText(mOrderInfoData.getAppeal_qqgroup());
                            appeal_layout.setVisibility(View.VISIBLE);
                        }
                        // Any other discount_status leaves the coupon row as the layout declares
                        // it.
                        if (mOrderInfoData.getDiscount_status() == 1){//1使用
                            discount_amount.setText(mOrderInfoData.getDiscount_amount());
                            coupon.setVisibility(View.VISIBLE);
                        }
                        if (mOrderInfoData.getStatus() == 2){
                            count_down_time.setVisibility(View.VISIBLE);
                            // cancel_count_down is in seconds, so it is multiplied into
                            // milliseconds, with a tick every second. For example, 90 becomes
                            // 90000 ms, and the first tick shows about "01:30".
                            timer  = new CountDownTimer(mOrderInfoData.getCancel_count_down()*1000, 1000){

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    count_down_time.setText("剩余："+formatTime(millisUntilFinished));//显示倒计时
                                }

                                @Override
                                public void onFinish() {
                                }
                            };
                            timer.start();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or view error is shown to the user as its exception message.
                    toastShort(e.getMessage());
                }
            }
        });

    }
}
