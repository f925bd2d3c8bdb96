/*
 * Shows the signed-in user's profile header and a menu of entries, and reloads the profile from
 * the server each time the fragment resumes. initView binds every view and registers this fragment
 * as the one click listener. onResume calls setUserInfo, which parses the JSON into a UserData
 * kept in mUserData and fills the header. For okami_status 1 it also reveals extra entries and may
 * show a GIF dialog, whose tap posts to a claim endpoint. onClick dispatches by view id to
 * activities or web pages, and its web-page cases read mUserData, so they depend on a response
 * having arrived first.
 */
package com.dorvafen.www.dorvafen.ucenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.DrawTopView;
import com.dorvafen.www.dorvafen.myutils.UWebViewActivity;
import com.dorvafen.www.dorvafen.myutils.UcenterItem;
import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.applyin.SkillResistTwoActivity;
import com.dorvafen.www.dorvafen.ucenter.crown.CrownMemberActivity;
import com.dorvafen.www.dorvafen.ucenter.friend.MyFriendsActivity;
import com.dorvafen.www.dorvafen.ucenter.mydata.EditMyDataActivity;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.dorvafen.www.dorvafen.ucenter.okamiorders.OrderRecordsActivity;
import com.dorvafen.www.dorvafen.ucenter.okamiorderset.GetOrderSettingActivity;
import com.dorvafen.www.dorvafen.ucenter.orders.OrdersActivity;
import com.dorvafen.www.dorvafen.ucenter.packet.PacketActivity;
import com.dorvafen.www.dorvafen.ucenter.setting.SettingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.Call;

/**
 * 我的Fragment
 */

public class UcenterFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Clickable counter containers in the header; onClick maps each one to a MyFriendsActivity tab
     * with a fixed title and index.
     */
    LinearLayout myLikeLayout;
    LinearLayout myFansLayout;
    LinearLayout eyeLayout;

    /**
     * my_gulu and u_apply_group are only ever switched to VISIBLE, in the okami_status 1 branch of
     * setUserInfo; their starting visibility comes from the layout.
     */
    RelativeLayout my_gulu;
    LinearLayout tracksLayout;
    LinearLayout u_apply_group;

    LinearLayout ucenterHeadBarLayout;

    /**
     * Menu rows. uOrders is bound to R.id.u_order_setting, and onClick sends that id to
     * OrdersActivity.
     */
    UcenterItem uApply;
    UcenterItem uOrders;
    UcenterItem uWallet;
    UcenterItem uCrown;
    UcenterItem uCode;
    UcenterItem uService;
    UcenterItem uSetting;
    UcenterItem u_connection;

    /**
     * Header views that setUserInfo fills from the parsed UserData.
     */
    private DrawLeftView userGrade;
    private DrawLeftView age;
    private TextView u_my_like;
    private TextView u_my_fans;
    private CircleImageView user_avator;
    private TextView user_id;
    private TextView my_gulu_level;
    private TextView nickName;
    private DrawTopView u_g_o_record;
    private DrawTopView u_apply_s;
    private DrawTopView u_g_order_setting;
    private ImageView gulu_icon;

    /**
     * getView() must already return the inflated layout, so this has to run after the fragment's
     * view exists. The callback in setUserInfo writes into these fields and would throw
     * NullPointerException if they were still unbound when onResume fires.
     */
    @Override
    public void initView() {
        ucenterHeadBarLayout = (LinearLayout) getView().findViewById(R.id.ucenter_head_container);
        myLikeLayout = (LinearLayout) getView().findViewById(R.id.u_mylike_container);
        myFansLayout = (LinearLayout) getView().findViewById(R.id.u_myfans_container);
        eyeLayout = (LinearLayout) getView().findViewById(R.id.u_eye_container);
        my_gulu = (RelativeLayout) getView().findViewById(R.id.my_gulu);
        tracksLayout = (LinearLayout) getView().findViewById(R.id.u_tracks_container);
        u_apply_group = (LinearLayout) getView().findViewById(R.id.u_apply_group);
        uApply = (UcenterItem) getView().findViewById(R.id.u_apply);
        uOrders = (UcenterItem) getView().findViewById(R.id.u_order_setting);
        uWallet = (UcenterItem) getView().findViewById(R.id.u_wallet);
        uCrown = (UcenterItem) getView().findViewById(R.id.u_crown);
        uCode = (UcenterItem) getView().findViewById(R.id.u_code);
        uService = (UcenterItem) getView().findViewById(R.id.u_service);
        uSetting = (UcenterItem) getView().findViewById(R.id.u_setting);
        u_connection = (UcenterItem) getView().findViewById(R.id.u_connection);
        gulu_icon = (ImageView) getView().findViewById(R.id.gulu_icon);

        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by id. A new entry needs both a registration here and a case there.
        ucenterHeadBarLayout.setOnClickListener(this);
        myLikeLayout.setOnClickListener(this);
        myFansLayout.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);
        tracksLayout.setOnClickListener(this);
        my_gulu.setOnClickListener(this);
        uApply.setOnClickListener(this);
        uOrders.setOnClickListener(this);
        uWallet.setOnClickListener(this);
        uCrown.setOnClickListener(this);
        uCode.setOnClickListener(this);
        uService.setOnClickListener(this);
        uSetting.setOnClickListener(this);
        u_connection.setOnClickListener(this);


        //头部信息显示
        nickName = (TextView) getView().findViewById(R.id.user_nickname);
        my_gulu_level = (TextView) getView().findViewById(R.id.my_gulu_level);
        age = (DrawLeftView) getView().findViewById(R.id.age);
        userGrade = (DrawLeftView) getView().findViewById(R.id.user_grade);
        u_my_like = (TextView) getView().findViewById(R.id.u_my_like);
        u_my_fans = (TextView) getView().findViewById(R.id.u_my_fans);
        user_id = (TextView) getView().findViewById(R.id.user_id);
        user_avator = (CircleImageView) getView().findViewById(R.id.user_avator);
        u_g_o_record = (DrawTopView) getView().findViewById(R.id.u_g_o_record);
        u_apply_s = (DrawTopView) getView().findViewById(R.id.u_apply_s);
        u_g_order_setting = (DrawTopView) getView().findViewById(R.id.u_g_order_setting);

        // The three DrawTopView shortcuts also go through onClick, to the order-record,
        // order-setting and apply pages.
        u_g_o_record.setOnClickListener(this);
        u_apply_s.setOnClickListener(this);
        u_g_order_setting.setOnClickListener(this);


    }

    /**
     * Set from the response just before the avatar is loaded, and not read anywhere else in this
     * class.
     */
    private String user_avator_url;

    /**
     * Because the profile reloads on every resume, coming back from pages such as
     * EditMyDataActivity shows fresh data. Each resume starts a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();

    }

    /**
     * Sends a GET for the user profile and handles the reply in one of three ways. An empty body
     * shows a toast. A body with error_msg goes to handleErrorMsg with its error_code. Anything
     * else is mapped by Gson into UserData and drawn into the header.
     */
    private void setUserInfo() {
        //用户信息
        Map<String, String> map = null;
        // Passes a null parameter map to HttpUtil; the callback's onResponse does all the UI work.
        HttpUtil.getInstance().getRequest("https://api.sample.example/v1/user/info.html", map, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // TextUtils.isEmpty treats both a null and a zero-length response as failure here.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        //转json
                        JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response);
                        // When error_msg is present, error_code must be present too. Otherwise get
                        // returns null, getAsInt throws, and the catch handles it.
                        if (asJsonObject.has("error_msg")) {
                            handleErrorMsg( asJsonObject.get("error_msg").getAsString(), asJsonObject.get("error_code").getAsInt());
                        } else {
                            Gson gson = new Gson();
                            // mUserData is replaced only on this success path, so onClick keeps
                            // seeing the last good profile after a failed reload.
                            mUserData = gson.fromJson(response, UserData.class);
                            nickName.setText(mUserData.getNickname());
                            // Only gender 1 gets the blue male badge. Any other value, including 0
                            // when the key is absent, gets the pink badge.
                            if (mUserData.getGender() == 1) {
                                age.setBG("#6da2ff");
                                age.setLeftDraw(R.drawable.sex_man);

                            } else {
                                age.setBG("#e95383");
                                age.setLeftDraw(R.drawable.sex_girl);
                            }
                            // An int field, so a missing age shows as "0".
                            age.setLeftText(String.valueOf(mUserData.getAge()));

                            // A missing user_grade object makes getUser_grade() return null. The
                            // NullPointerException is caught and toasted, and the header stays
                            // half filled.
                            userGrade.setBG(mUserData.getUser_grade().getColor());
                            userGrade.setLeftText(mUserData.getUser_grade().getGrade());

                            // 我的关注
                            u_my_like.setText(String.valueOf(mUserData.getFollows()));
                            // 我的粉丝
                            u_my_fans.setText(String.valueOf(mUserData.getFans()));
                            // 用户id
                            user_id.setText("ID " + mUserData.getUser_id());
                            // 显示狼头还是熊头
                            switch (mUserData.getOkami_status()){
                                // Only status 1 changes anything. Other values leave the views as
                                // the layout or an earlier response left them, since nothing here
                                // hides them again.
                                case 1:
                                    my_gulu_level.setText(mUserData.getBear_name());
                                    Glide.with(UcenterFragment.this).load(mUserData.getBear_image()).into(gulu_icon);
                                    u_apply_group.setVisibility(View.VISIBLE);
                                    my_gulu.setVisibility(View.VISIBLE);
                                    uCode.setVisibility(View.VISIBLE);
                                    u_connection.setVisibility(View.VISIBLE);

                                    // Status 2 opens the GIF dialog. Because this runs on every
                                    // resume, the dialog appears again each time the server still
                                    // reports 2.
                                    if (mUserData.getBear_get_status()==2){
                                        showGIFDialog(mUserData.getBear_gif());
                                    }

                                    break;
                                // Non-1 statuses need no work.
                                default:
                            }

                            user_avator_url = mUserData.getAvatar();
                            Glide.with(UcenterFragment.this).load(user_avator_url).into(user_avator);

                            //缓存mobile
                            SPUtils.put(getContext(), "mobile", mUserData.getMobile());
                            // Stored as an int next to the mobile string, for other screens to
                            // read through SPUtils.
                            SPUtils.put(getContext(), "wechat_bind_status", mUserData.getWechat_bind_status());

                        }
                    } catch (Exception e) {
                        // Covers parse, cast and mapping failures from the block above; the
                        // exception's message is shown as the toast.
                        toastShort(e.getMessage());
                    }
                }
            }

        });
    }


    /**
     * 用户个人信息,
     */
    class UserData {

        /**
         * Gson fills these fields by matching JSON keys to the field names exactly, so renaming a
         * field breaks its mapping silently and leaves the default value.
         */
        private int gender;//性别,1:男性
        private String nickname;
        private int user_id;
        private int follows;//关注数量
        private int fans;//粉丝数量
        private int age;//年龄
        private String avatar;//用户头像
        private String mobile;//绑定手机号
        private String profile_text;//完善资料文案
        private int profile_status;//完善资料状态
        private int name_auth_status;//实名认证状态
        private int mobile_bind_status;
        private int wechat_bind_status;//微信绑定状态
        private String name_auth_text;//实名认证提示语,
        /**
         * Nested JSON object whose color string goes straight to DrawLeftView.setBG and whose
         * grade string becomes the badge text.
         */
        private UserGrade user_grade;//用户等级
        private String bear_name;//熊称谓
        private String bear_image;//熊头像
        private String okami_freeze_text;//狼冻结提示
        private int okami_status;//狼商家状态,1时展示“我的谷露”
        private String my_bear_h5;//我的熊/狼H5页链接
        private String inviter_h5;//邀请码页面
        private String connection_h5;//羁绊
        /**
         * The value 2 is what setUserInfo checks before calling showGIFDialog.
         */
        private int bear_get_status;//熊领取状态
        private String bear_gif;//熊动态图链接




        /**
         * Gson builds this from the user_grade object. Both fields stay null if their keys are
         * absent.
         */
        class UserGrade {
            public String getGrade() {
                return grade;
            }

            public String getColor() {
                return color;
            }

            private String color;
            private String grade;
        }

        public String getBear_image() {
            return bear_image;
        }

        /**
         * Read by the my_gulu case in onClick as the web page URL.
         */
        public String getMy_bear_h5() {
            return my_bear_h5;
        }

        /**
         * Read by the u_code case in onClick.
         */
        public String getInviter_h5() {
            return inviter_h5;
        }

        /**
         * Read by the u_connection case in onClick.
         */
        public String getConnection_h5() {
            return connection_h5;
        }

        public int getBear_get_status() {
            return bear_get_status;
        }

        public String getBear_gif() {
            return bear_gif;
        }

        /**
         * Used both for the "ID" label and as the argument to UserHomepageActivity.actionStart.
         */
        public int getUser_id() {
            return user_id;
        }


        public int getGender() {
            return gender;
        }

        public int getFollows() {
            return follows;
        }

        public int getFans() {
            return fans;
        }

        public int getAge() {
            return age;
        }

        public int getOkami_status() {
            return okami_status;
        }

        public int getWechat_bind_status() {
            return wechat_bind_status;
        }

        public int getName_auth_status() {
            return name_auth_status;
        }

        public String getName_auth_text() {
            return name_auth_text;
        }

        public int getMobile_bind_status() {
            return mobile_bind_status;
        }

        public int getProfile_status() {
            return profile_status;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getBear_name() {
            return bear_name;
        }


        public String getProfile_text() {
            return profile_text;
        }

        public String getOkami_freeze_text() {
            return okami_freeze_text;
        }

        public UserGrade getUser_grade() {
            return user_grade;
        }

    }
    /**
     * Null until the first successful profile response, then replaced on each later success.
     */
    private UserData mUserData;

    /**
     * The cases that read mUserData rely on setUserInfo having finished once. Until then mUserData
     * is null, and the header and apply taps do nothing.
     */
    @Override
    public void onClick(View view) {
        // Counter taps need no profile data; the header, apply and web-page cases read mUserData.
        switch (view.getId()) {
            case R.id.ucenter_head_container:
                if (mUserData == null) break;
                UserHomepageActivity.actionStart(getContext(),mUserData.getUser_id());
                break;
            // The four counters open MyFriendsActivity with index 0 to 3 and a matching title,
            // through StartFriend.
            case R.id.u_mylike_container:
                data = "关注";
                position=0;
                StartFriend(position,data);
                break;
            case R.id.u_myfans_container:
                data = "粉丝";
                position=1;
                StartFriend(position,data);
                break;
            case R.id.u_eye_container:
                data = "来访";
                position=2;
                StartFriend(position,data);
                break;
            case R.id.u_tracks_container:
                data = "足迹";
                position=3;
                StartFriend(position,data);
                break;
            // This entry only becomes visible after a response with okami_status 1 has set
            // mUserData.
            case R.id.my_gulu:
                //跳到webview页
                String my_bear_h5 = mUserData.getMy_bear_h5();
                UWebViewActivity.actionStart(getContext(), my_bear_h5);
                break;
            case R.id.u_apply:
                // 跳转到申请资质页
                if (mUserData == null) break;

                // profile_status 1 opens the apply page directly. Any other value shows a dialog
                // whose message is the server-supplied profile_text.
                if (mUserData.getProfile_status() == 1) {
                    Intent applyIntent = new Intent(view.getContext(), SkillResistTwoActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is added on the rows started from the view's context;
                    // the DrawTopView shortcuts start without it.
                    applyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(applyIntent);
                } else {
                    //弹窗提示完善资料
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(mUserData.getProfile_text())
                            .setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //跳到编辑资料页
                                    Intent intent = new Intent(getContext(), EditMyDataActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("再等等", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }


                break;
            // Started from view.getContext() rather than the fragment, which is why the intent
            // carries FLAG_ACTIVITY_NEW_TASK.
            case R.id.u_order_setting:
                // 跳转到我的订单页
                Intent ordersIntent = new Intent(view.getContext(), OrdersActivity.class);
                ordersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(ordersIntent);
                break;
            case R.id.u_wallet:
                // 跳转到我的钱包页面
                Intent walletIntent = new Intent(view.getContext(), PacketActivity.class);
                walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(walletIntent);
                break;
            // Like my_gulu, u_connection and uCode are made visible only in the okami_status 1
            // branch, which also sets mUserData.
            case R.id.u_connection:
                //跳到webview页
                String connection_h5 = mUserData.getConnection_h5();
                UWebViewActivity.actionStart(getContext(), connection_h5);
                break;
            case R.id.u_code:
                //跳到webview页
                String inviter_h5 = mUserData.getInviter_h5();
                UWebViewActivity.actionStart(getContext(), inviter_h5);
                break;
            case R.id.u_setting:
                // 跳转到设置页
                Intent settingIntent = new Intent(view.getContext(), SettingActivity.class);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(settingIntent);
                break;
            case R.id.u_crown:
                // 跳转到皇冠用户页
                Intent crownIntent = new Intent(view.getContext(), CrownMemberActivity.class);
                crownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(crownIntent);
                break;
            // These three shortcuts start their activities from the fragment with no extras.
            case R.id.u_g_o_record:
                //订单记录
                startActivity(new Intent(getContext(), OrderRecordsActivity.class));
                break;
            case R.id.u_g_order_setting:
                //接单设置
                startActivity(new Intent(getContext(), GetOrderSettingActivity.class));
                break;
            case R.id.u_apply_s:
                //申请记录
                startActivity(new Intent(getContext(), SkillResistTwoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Scratch fields overwritten on each counter tap before being passed to StartFriend. position
     * starts at -1 until the first tap.
     */
    String data;
    int position=-1;
    /**
     * Opens MyFriendsActivity from the host activity with the extras "title" and "index".
     */
    private void StartFriend(int index,String title) {
        Intent intent = new Intent(getActivity(), MyFriendsActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("index",index);
        startActivity(intent);
    }


    /**
     * Supplies the layout resource id for BaseFragment to use for this fragment.
     */
    @Override
    public int setLayout() {
        return R.layout.bar_ucenter_fragment;
    }

    /**
     * Builds a Dialog with the GifDialog style around the gif_dialog layout, loads the animated
     * image into it with Glide, and shows it centered at wrap-content size.
     */
    private void showGIFDialog(String bear_gif){
        //获取dialog 用户自定义的style
        final Dialog myGifDialog = new Dialog(getActivity(), R.style.GifDialog);
        //填充对话框的布局
        LinearLayout mInflate = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.gif_dialog, null);

        ImageView gif_img = (ImageView) mInflate.findViewById(R.id.gif_img);

        Glide.with(UcenterFragment.this).load(bear_gif).into(gif_img);

        // Tapping the image is the only path to getBear. Dismissing the dialog by touching outside
        // it sends no claim, so the dialog returns on a later resume.
        gif_img.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                myGifDialog.cancel();
                getBear();
            }

        });

        //将自定义的布局文件设置给dialog
        myGifDialog.setContentView(mInflate);

        //获取dialog对话框的窗口对象
        Window window = myGifDialog.getWindow();
        //获取窗口对象中的布局属性
        WindowManager.LayoutParams params = window.getAttributes();
        //设置对话框布局为居中
        params.gravity = Gravity.CENTER;
        // WRAP_CONTENT for both sides lets the loaded image decide the dialog's size.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        window.setAttributes(params);
        // Lets a touch outside the dialog close it without sending the claim.
        myGifDialog.setCanceledOnTouchOutside(true);//dialog意外的位置可以消除
        myGifDialog.show();//显示对话框
    }

    /**
     * POSTs to the claim endpoint with a null parameter map and does nothing with the reply beyond
     * the base callback. The header only reflects the change after the next setUserInfo.
     */
    private void getBear() {
        Map<String, String> map = null;
        HttpUtil.getInstance().postRequest("https://api.sample.example/v1/okami/get_bear.html", map, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }

        });
    }
    /**
     * Left empty; all loading happens in onResume through setUserInfo.
     */
    @Override
    public void initData() {


    }
}
