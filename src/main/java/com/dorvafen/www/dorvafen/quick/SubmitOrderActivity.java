/*
 * Lets the user order one skill, identified by an int id in the launching intent. On start it
 * fetches order info and fills the header, the price and the duration choices. A bottom wheel
 * dialog picks the duration, a bottom list dialog picks a voucher fetched for that duration, and
 * tappable rows pick the pay method. The duration, voucher index, displayed total and pay index
 * live in fields that the dialog handlers write and paysubmit reads. Submitting posts these values
 * and then either opens the order detail or hands a prepared request to the WeChat SDK.
 */
package com.dorvafen.www.dorvafen.quick;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.PickerItem;
import com.dorvafen.www.dorvafen.myutils.WheelView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.orders.OrderDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Shared state: mSubmitDuration starts at 1 and only the time dialog changes it. mSelCouponIndex
 * is null when no voucher is chosen; otherwise it indexes mUsableCouponDataList. mSelectPayIndex
 * is also the index into selectedImgList. mOrderInfoData stays null until setData's reply parses.
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener, CouponDialogItemAdapter.OnItemClickListener {
    //    选择的大神的标记
    private int mOkami_skill_id;
//    请求到的大神信息
    private OrderInfoData mOrderInfoData;
//    大神的从业状态
    private static final String[] list = {"空闲", "忙碌"};
//    选择时间弹框中的数据
    private List<PickerItem> mPickerItemList =  new ArrayList<>();

//    服务时间选择
    private TextView time;
//    可用优惠券选择
    private TextView coupon;
//    服务总费用
    private TextView cast;
//    选择时间和卡券的区域
    private LinearLayout timeChooseLayout, couponChooseLayout;

    //    用来装图标
    private List<ImageView> selectedImgList;
    //    提交按钮
    private Button submit;

    //   选择时间弹框
    Dialog mTimeDialog;
    //  可用优惠券列表
    private List<UsableCouponData> mUsableCouponDataList;
    //    选择卡券的弹窗
    Dialog mCouponDialog;

    //    选择服务时间的wheel
    private WheelView wva;
//    优惠券的空白提示
    private EmptyTipView empty_tip;
//    优惠券弹框的适配器
    private CouponDialogItemAdapter dialogItemAdapter;
//    顾露支付，支付宝支付，微信支付
    private LinearLayout guluLayout, zhifubaoLayout, weiLayout;
//    服务时长 默认为1
    private int mSubmitDuration = 1;
//    选择的可用优惠券下标
    private Integer mSelCouponIndex = null;
//    提交的时候显示的总计费用
    private float mSubmitPrice = 0;
//    大神名字显示
    private TextView okami_user_nickname;
//    所选服务名称
    private TextView skill_name;
//    大神头像显示
    private CircleImageView okami_user_avatar;
//    余额
    private TextView balance;
//    选择支付方式的标记 0为顾露支付，1为支付宝支付，2为微信支付
    private int mSelectPayIndex = 0;
    //    微信支付API
    private IWXAPI msgApi;

    /**
     * Opens this screen for one skill. The extra key must match the one initData reads back.
     */
    public static void actionStart(Context context, int okamiSkillId) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        intent.putExtra("okami_skill_id", okamiSkillId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        guluLayout = findViewById(R.id.gulu_pay);
        zhifubaoLayout = findViewById(R.id.zhifubao_pay);
        weiLayout = findViewById(R.id.wei_pay);
        timeChooseLayout = findViewById(R.id.time_choose_layout);
        couponChooseLayout = findViewById(R.id.coupon_choose_layout);
        timeChooseLayout.setOnClickListener(this);
        couponChooseLayout.setOnClickListener(this);
        time = findViewById(R.id.time);
        coupon = findViewById(R.id.coupon);
        cast = findViewById(R.id.cast);
    // 装图标
        selectedImgList = new ArrayList<>();
        ImageView guluSelected = findViewById(R.id.gulu_selected);
        ImageView zhiufubaoSelected = findViewById(R.id.zhifubao_selected);
        ImageView weiSelected = findViewById(R.id.wei_selected);
        // The order of adding fixes each check mark's index (0 gulu, 1 zhifubao, 2 wei), which is
        // the same numbering mSelectPayIndex and selectPay use.
        selectedImgList.add(guluSelected);
        selectedImgList.add(zhiufubaoSelected);
        selectedImgList.add(weiSelected);

        guluLayout.setOnClickListener(this);
        zhifubaoLayout.setOnClickListener(this);
        weiLayout.setOnClickListener(this);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        okami_user_nickname = findViewById(R.id.okami_user_nickname);
        skill_name = findViewById(R.id.skill_name);
        balance = findViewById(R.id.balance);
        okami_user_avatar = findViewById(R.id.okami_user_avatar);
    }

    /**
     * Creates and registers the WeChat API object, so msgApi is ready before any pay reply reaches
     * sendReq. Then it reads the skill id and starts the order-info request.
     */
    @Override
    public void initData() {
        //        微信支付API
        msgApi  = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");

        // getIntExtra returns 0 when the activity was started without the extra, and that 0 is
        // then sent as okami_skill_id.
        mOkami_skill_id = getIntent().getIntExtra("okami_skill_id", 0);
        setData();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_submit_order;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_choose_layout:
                // Both dialogs price from mOrderInfoData, so they wait until setData has filled it.
                if (mOrderInfoData == null) break;
                getCouponList();
                break;
            case R.id.gulu_pay:
                mSelectPayIndex = 0;
                selectPay(0);
                break;
            case R.id.time_choose_layout:
                if (mOrderInfoData == null) break;
                showTimeDialog();
                break;
            case R.id.submit:
                // The button stays disabled until the pay request answers, so a second tap can't
                // post a second order meanwhile. Both callbacks in paysubmit turn it back on.
                submit.setClickable(false);
                paysubmit();
                break;
            case R.id.wei_pay:
                mSelectPayIndex = 2;
                selectPay(2);
                break;
        }
    }

    /**
     * 选择支付方式
     * 0为顾露支付，1为支付宝支付，2为微信支付
     */
    private void selectPay(int index) {
        // Hides every check mark and then shows the one at index, so exactly one is visible. The
        // index must be 0 to 2, following the order in which initView filled the list.
        for (int i = 0; i < selectedImgList.size(); i++) {
            selectedImgList.get(i).setVisibility(View.INVISIBLE);
        }
        selectedImgList.get(index).setVisibility(View.VISIBLE);
    }

    /**
     * 显示选择时间的弹框
     */
    private void showTimeDialog() {
        // A fresh Dialog is built on every open, so wva is rebound to the new wheel each time. Its
        // items come from mPickerItemList, which setData fills.
        mTimeDialog = new Dialog(this, R.style.bottom_dialog);

        LinearLayout buttom_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.one_picker, null);
        buttom_layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeDialog.cancel();
            }
        });
        buttom_layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen item's id is the duration number setData stored in it, and its text
                // is the duration name. For example, a unit price of 30 and an item with id 2 make
                // mSubmitPrice 60.
                time.setText(wva.getSeletedItem().getText());
                mSubmitDuration = wva.getSeletedItem().getId();
                mSubmitPrice = mSubmitDuration * mOrderInfoData.getPrice();
                // The voucher list is fetched for a given duration, so changing the duration drops
                // any chosen voucher and shows the undiscounted total.
                mSelCouponIndex = null;
                coupon.setText("请选择");
                cast.setText(mSubmitDuration * mOrderInfoData.getPrice()+mOrderInfoData.getPrice_unit());
                mTimeDialog.cancel();
            }
        });
        wva = buttom_layout.findViewById(R.id.state_dialog);
        wva.setOffset(1);
        wva.setItems(mPickerItemList);

        mTimeDialog.setContentView(buttom_layout);
        Window dialogWindow = mTimeDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        // The dialog spans the full screen width and sits at the bottom through the gravity set
        // above.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, and that becomes the window height.
        buttom_layout.measure(0, 0);
        lp.height = buttom_layout.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mTimeDialog.setCanceledOnTouchOutside(true);
        mTimeDialog.show();
    }

    private void showCouponDialog() {
        // Only getCouponList's reply calls this, right after it replaces mUsableCouponDataList, so
        // the list here belongs to the current mSubmitDuration.
        mCouponDialog = new Dialog(this, R.style.bottom_dialog);

        RelativeLayout buttom_layout2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.coupon_dialog, null);
        empty_tip = buttom_layout2.findViewById(R.id.empty_tip);
        RecyclerView coupon_list = buttom_layout2.findViewById(R.id.coupon_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        coupon_list.setLayoutManager(layoutManager);
        // An empty voucher list still opens the dialog, but shows the empty tip.
        if (mUsableCouponDataList.isEmpty()) {
            empty_tip.setVisibility(View.VISIBLE);
        } else {
            empty_tip.setVisibility(View.GONE);
        }
        dialogItemAdapter = new CouponDialogItemAdapter(mUsableCouponDataList);
        dialogItemAdapter.setOnItemClickListener(this);
        coupon_list.setAdapter(dialogItemAdapter);

        TextView couponCancel = buttom_layout2.findViewById(R.id.cancel);
        couponCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling drops any earlier voucher choice and puts the undiscounted total,
                // duration times unit price, back on screen.
                mCouponDialog.cancel();
                mSelCouponIndex = null;
                coupon.setText("请选择");
                cast.setText(mSubmitDuration * mOrderInfoData.getPrice()+mOrderInfoData.getPrice_unit());
            }
        });

        Button button = buttom_layout2.findViewById(R.id.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCouponDialog.cancel();
                // With an empty list there is nothing to index, so confirming only closes the
                // dialog.
                if (mUsableCouponDataList.size() > 0) {
                    // The adapter's current index becomes the stored selection, and
                    // calculationPrice then reads the same index.
                    mSelCouponIndex = dialogItemAdapter.getCurrentIndex();
                    coupon.setText(mUsableCouponDataList.get(mSelCouponIndex).getText());
                    calculationPrice();
                }
            }
        });
        mCouponDialog.setContentView(buttom_layout2);
        Window dialogWindow = mCouponDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        buttom_layout2.measure(0, 0);
        // The height is fixed at 60% of the display height, for example 1152 px on a 1920 px
        // display, instead of the measured content height.
        lp.height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.6) ;

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCouponDialog.setCanceledOnTouchOutside(true);
        mCouponDialog.show();
    }

    @Override
    public void onItemClick(int position, View view) {

    }

    /**
     * 获取下单信息
     */
    private void setData() {
        Map<String, String> params = new HashMap<>();
        params.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        // This GET carries only the skill id. Its reply fills mOrderInfoData, which both choice
        // dialogs need before onClick lets them open.
        HttpUtil.getInstance().getRequest("https://api.shop.example/v1/order/store.html", params, this, new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body gets a generic retry toast instead of being parsed.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JsonParser parser = new JsonParser();
                        // A reply that parses to something other than a JSON object throws
                        // ClassCastException here. Like any other failure in this block, it ends
                        // in the catch that toasts the exception message.
                        JsonObject jsonObject = (JsonObject)parser.parse(response);
                        // An error_msg key takes precedence over the data. The reply must then
                        // also carry an integer error_code, and both go to handleErrorMsg.
                        if (jsonObject.has("error_msg")) {
                            // 错误处理
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        } else {
                            Gson gson = new Gson();
                            mOrderInfoData = gson.fromJson(response, OrderInfoData.class);
                            cast.setText(mOrderInfoData.getPrice()+mOrderInfoData.getPrice_unit());
                            okami_user_nickname.setText(mOrderInfoData.getOkami_user_nickname());
                            skill_name.setText(mOrderInfoData.getSkill_name());
                            balance.setText("余额（" + mOrderInfoData.getBalance() + "）");
                            Glide.with(SubmitOrderActivity.this).load(mOrderInfoData.getOkami_user_avatar()).into(okami_user_avatar);

                            // Each duration becomes a wheel item, with the duration as its id and
                            // the name as its text. The time dialog later reads that id back as
                            // mSubmitDuration. The list is only appended to, so it relies on this
                            // reply being handled once.
                            for (OrderInfoData.Duration duration :
                                    mOrderInfoData.getDuration_lists()) {
                                PickerItem item = new PickerItem(duration.getDuration(),duration.getName());
                                mPickerItemList.add(item);
                            }
                            // The first duration's name is shown, and mSubmitPrice starts at one
                            // unit price, in line with the default mSubmitDuration of 1. An empty
                            // duration list throws at get(0) and ends in the toast.
                            time.setText(mOrderInfoData.getDuration_lists().get(0).getName());
                            mSubmitPrice = mOrderInfoData.getPrice();
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }
                } else {
                    toastShort("请求异常,请稍后再试");
                }
            }
        });
    }

    private void getCouponList() {
        Map<String, String> params = new HashMap<>();
        params.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        // The current duration is sent along with the skill id, so the vouchers offered belong to
        // the duration now shown.
        params.put("duration", String.valueOf(mSubmitDuration));
        HttpUtil.getInstance().getRequest("https://api.shop.example/v1/order/voucher_lists.html", params, this, new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = (JsonObject)parser.parse(response);
                        if (jsonObject.has("error_msg")) {
                            // 错误处理
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        } else {
                            JsonArray voucher_lists = jsonObject.get("voucher_lists").getAsJsonArray();
                            Gson gson = new Gson();
                            // Each reply replaces the whole list before the dialog opens, so the
                            // dialog always shows this reply's vouchers.
                            mUsableCouponDataList  = gson.fromJson(voucher_lists, new TypeToken<List<UsableCouponData>>() {}.getType());
                            showCouponDialog();
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }
                } else {
                    toastShort("请求异常,请稍后再试");
                }
            }
        });
    }

    /**
     * 优惠之后进行的计价
     */
    private void calculationPrice() {
        // mSelCouponIndex must be non-null and within the list. With a unit price of 50 and a
        // duration of 2, type 1 or type 3 with calc_number 20 gives 100 − 20 = 80, and type 2 with
        // calc_number 8 gives 100 × 8 / 10 = 80. Any other type leaves mSubmitPrice unchanged but
        // still refreshes the text. The pay request sends the duration and voucher id, not this
        // price.
        switch (mUsableCouponDataList.get(mSelCouponIndex).getType()) {
            case 1:
                mSubmitPrice = mSubmitDuration * mOrderInfoData.getPrice() - mUsableCouponDataList.get(mSelCouponIndex).getCalc_number();
                break;
            case 2:
                // 折扣券
                mSubmitPrice = mSubmitDuration * mOrderInfoData.getPrice() * mUsableCouponDataList.get(mSelCouponIndex).getCalc_number() / 10;
                break;
            case 3:
                //    满减
                mSubmitPrice = mSubmitDuration * mOrderInfoData.getPrice() - mUsableCouponDataList.get(mSelCouponIndex).getCalc_number();
                break;
        }
        // mSubmitPrice is a float, so the text reads, for example, "80.0" followed by the unit.
        cast.setText(mSubmitPrice+mOrderInfoData.getPrice_unit());
    }

    /**
     * 提交订单并支付
     */
    private void paysubmit() {
        String pay = "balance";
        // The selected row becomes the type parameter: "balance" for index 0 and "wechat" for
        // index 2.
        switch (mSelectPayIndex) {
            case 0:
                pay = "balance";
                break;
            case 1:
                // 支付宝支付
                break;
            case 2:
                pay = "wechat";
                break;
        }

        Map<String, String> params = new HashMap<>();
        params.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        params.put("duration", String.valueOf(mSubmitDuration));
        // user_voucher_id is sent only when a voucher is chosen. It comes from the same list entry
        // whose discount was shown.
        if (mSelCouponIndex != null)
            params.put("user_voucher_id", String.valueOf(mUsableCouponDataList.get(mSelCouponIndex).getVoucher_id()));
        params.put("type", pay);
        HttpUtil.getInstance().postRequest("https://api.shop.example/v1/order/pay.html", params, this, new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                submit.setClickable(true);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The button is re-enabled before parsing, so it comes back even when the reply
                // holds an error or fails to parse.
                submit.setClickable(true);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = (JsonObject)parser.parse(response);
                        if (jsonObject.has("error_msg")) {
                            // 错误处理
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        } else {
                            // This branches on the pay index as it stands when the reply arrives,
                            // not as it was when submit was tapped.
                            switch (mSelectPayIndex) {
                                case 0:
                                    // The reply must carry success_msg and order_id. A missing key
                                    // makes get return null, and the next call throws into the
                                    // catch.
                                    toastShort(jsonObject.get("success_msg").getAsString());
                                    OrderDetailActivity.actionStart(SubmitOrderActivity.this, jsonObject.get("order_id").getAsInt());
                                    break;
                                case 1:
                                    // 支付宝支付
                                    break;
                                case 2:
//                                    微信支付
                                    if (jsonObject.get("pay_status").getAsInt() == 1) {
                                        toastShort(jsonObject.get("success_msg").getAsString());
                                        OrderDetailActivity.actionStart(SubmitOrderActivity.this, jsonObject.get("order_id").getAsInt());
                                    } else {
                                        // The reply's signed fields are copied into the PayReq as
                                        // they arrive, and order_id rides along in extData.
                                        // msgApi, registered in initData, sends the request.
                                        PayReq req = new PayReq();
                                        req.appId			= jsonObject.get("appid").getAsString();
                                        req.partnerId		= jsonObject.get("partnerid").getAsString();// 商户id
                                        req.prepayId		= jsonObject.get("prepayid").getAsString();// 预付款订单号
                                        req.nonceStr		= jsonObject.get("noncestr").getAsString();// 随机字符串
                                        req.timeStamp		= jsonObject.get("timestamp").getAsString();
                                        req.packageValue	= jsonObject.get("package").getAsString();
                                        req.sign			= jsonObject.get("sign").getAsString();
                                        req.extData			= jsonObject.get("order_id").getAsString(); // 可选
                                        msgApi.sendReq(req);
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }
                } else {
                    toastShort("请求异常,请稍后再试");
                }
            }
        });
    }
}
