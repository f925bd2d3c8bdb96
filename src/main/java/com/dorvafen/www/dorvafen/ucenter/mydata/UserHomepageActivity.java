/*
 * Shows one user's profile page for the user_id passed through actionStart. initView binds the
 * views, wires the clicks and sets up the banner and the two lists, and initData reads the id and
 * calls setInfo. setInfo GETs the profile JSON, maps it into mUserData and fills the header,
 * follow and chat controls, dynamic area, banner and skill list. The click handlers read
 * mUserData, so they depend on that response having been parsed. userFollow and userCancelFollow
 * POST the change, then flip isFollowed and adjust the cached fan count locally instead of
 * reloading the profile.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.discover.UserDynamicListActivity;
import com.dorvafen.www.dorvafen.home.PublicMyTrendActivity;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.notify.demo.session.SessionHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UserHomepageActivity extends BaseActivity implements View.OnClickListener,
        OnBannerListener {
    /**
     * Puts the id under the "user_id" extra; initData reads it back with a default of 0, so a
     * missing extra requests user_id 0.
     */
    public static void actionStart(Context context, int user_id) {
        Intent intent = new Intent(context, UserHomepageActivity.class);
        intent.putExtra("user_id", user_id);
        context.startActivity(intent);
    }

    ImageView back;
    ImageView edit;

    /**
     * Shows gender as a background color and icon, with the age as its text; all are set in
     * setInfo.
     */
    private DrawLeftView age;
    private DrawLeftView userGrade;
    private Banner banner;
    private TextView s_user_name;
    private TextView zl_id;
    private TextView zl_name;
    private TextView zl_xz;
    private TextView fans_num;
    private TextView talk;
    private TextView follow_bt;
    /**
     * Empty-state text, made visible when dynamic_status is 100; its wording depends on me_status.
     */
    private TextView no_content;
    //information
    private TextView dt_content;
    private TextView dt_time;
    private LinearLayout trend_text;
    //images
    private LinearLayout trend_layout;
    //skill
    private RecyclerView mskillList;
    private RecyclerView mtrendList;

    private LinearLayout talk_layout;

    /**
     * Stays null until setInfo's success branch assigns it; the follow, chat and empty-state
     * handlers and both follow requests read from it.
     */
    private UserHomepageData mUserData;
    private int mUser_id;
    /**
     * Seeded from follow_status when the profile loads, then flipped only after a follow or
     * unfollow request succeeds; onClick uses it to choose which request to send.
     */
    private Boolean isFollowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        back = findViewById(R.id.setting_back);
        edit = findViewById(R.id.setting_edit);
        //user information
        s_user_name = findViewById(R.id.s_user_name);
        fans_num = findViewById(R.id.fans_num);
        zl_name = findViewById(R.id.zl_name);
        zl_id = findViewById(R.id.zl_id);
        zl_xz = findViewById(R.id.zl_xz);
        //trend information
        dt_content = findViewById(R.id.dt_content);
        dt_time = findViewById(R.id.dt_time);
        follow_bt = findViewById(R.id.follow_bt);
        no_content = findViewById(R.id.no_content);
        //user image trend
        trend_layout = findViewById(R.id.trend_layout);
        trend_text = findViewById(R.id.trend_text);

        age = findViewById(R.id.sex_age);
        banner = findViewById(R.id.my_data_banner);
        //privatechat
        talk = findViewById(R.id.talk);
        talk_layout = findViewById(R.id.talk_layout);

        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        trend_layout.setOnClickListener(this);
        follow_bt.setOnClickListener(this);
        talk.setOnClickListener(this);
        no_content.setOnClickListener(this);

        mskillList = findViewById(R.id.skill_recycle);
        // Turning nested scrolling off stops the skill list from handling scroll on its own, so it
        // moves together with the enclosing scrollable page.
        mskillList.setNestedScrollingEnabled(false);
        mskillList.setLayoutManager(new LinearLayoutManager(this));
        mtrendList = findViewById(R.id.trend_recycle);
        // Image dynamics are laid out four per row.
        mtrendList.setLayoutManager(new GridLayoutManager(this, 4));
        //Banner properties initialization
        banner.setBannerStyle(1);
        //loading image
        banner.setImageLoader(new MyLoader());
        //动画效果
        banner.setBannerAnimation(Transformer.Default);
        //经测试这里传的是毫秒值
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        // setIndicatorGravity returns the banner, so the listener is attached in the same chain;
        // taps arrive in OnBannerClick.
        banner.setIndicatorGravity(6).setOnBannerListener(this);
    }

    @Override
    public void initData() {
        // The id must be read before setInfo, because setInfo sends it as the request parameter.
        mUser_id = getIntent().getIntExtra("user_id", 0);
        setInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_edit:
                startActivity(new Intent(this, EditMyDataActivity.class));
                break;
            case R.id.trend_layout:
                UserDynamicListActivity.actionStart(this, mUser_id);
                break;
            case R.id.no_content:
                // Opening the publish screen is limited to me_status 1.
                if (mUserData.getMe_status() == 1) {
                    startActivity(new Intent(this, PublicMyTrendActivity.class));
                }
                // This runs whatever me_status is, so after one tap on the empty-state text,
                // trend_layout no longer responds to taps.
                trend_layout.setClickable(false);
                break;
            case R.id.follow_bt:
                // isFollowed changes only inside the request callbacks, so the button keeps
                // sending the same request until a response succeeds.
                if (isFollowed) {
                    userCancelFollow();
                } else {
                    userFollow();
                }
                break;
            case R.id.talk:
                // Starts a one-to-one chat using the account id from the loaded profile.
                SessionHelper.startP2PSession(UserHomepageActivity.this, mUserData.getYunxin_accid());
                break;
            default:
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Banner taps are only logged with their position.
        Log.i("tag", "你点了第" + position + "张轮播图");
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_user_setting_v2;
    }

    /**
     * The banner passes each entry of getFocus here; the cast to String matches focus being a list
     * of strings, which Glide loads into the slide.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * The selected state mirrors isFollowed, so a state-based background can restyle the button,
     * and the label is picked from the same flag.
     */
    private void setFollowButton() {
        follow_bt.setSelected(isFollowed);
        follow_bt.setText(isFollowed ? "已关注" : "关注");
    }

    /**
     * Loads the profile for mUser_id and fills every data-driven view from a single response.
     */
    private void setInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(mUser_id));
        HttpUtil.getInstance().getRequest("https://api.app.example/v1/user/personal.html", params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body shows a toast and returns, leaving the views as the layout defines
                // them.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonParser parser = new JsonParser();
                    // The body is parsed once as a tree only to look for error_msg; if the top
                    // level is not an object, the cast throws and the catch below shows the
                    // message.
                    JsonObject jsonObject = (JsonObject) parser.parse(response);
                    if (jsonObject.has("error_msg")) {
                        // error_code is read together with error_msg, and both go to
                        // handleErrorMsg.
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    } else {
                        Gson gson = new Gson();
                        // Gson fills fields whose names match the JSON keys directly, e.g.
                        // "me_status" into me_status.
                        mUserData = gson.fromJson(response, UserHomepageData.class);
                        s_user_name.setText(mUserData.getNickname());
                        //user information
                        fans_num.setText(String.valueOf(mUserData.getFans()));
                        zl_name.setText(mUserData.getNickname());
                        zl_id.setText(String.valueOf(mUserData.getUser_id()));
                        zl_xz.setText(mUserData.getConstellation());
                        // Only gender 1 gets the first color and icon; 0 or any other value gets
                        // the second pair.
                        if (mUserData.getGender() == 1) {
                            age.setBG("#6da2ff");
                            age.setLeftDraw(R.drawable.sex_man);
                        } else {
                            age.setBG("#e95383");
                            age.setLeftDraw(R.drawable.sex_girl);
                        }
                        age.setLeftText(String.valueOf(mUserData.getAge()));
                        //关注状态
                        if (mUserData.getMe_status() == 2) {
                            if (mUserData.getFollow_status() == 1) {
                                isFollowed = true;
                            } else {
                                isFollowed = false;
                            }
                            setFollowButton();
                            follow_bt.setVisibility(View.VISIBLE);
                            talk_layout.setVisibility(View.VISIBLE);
                        } else {
                            // Every me_status other than 2 shows the edit button.
                            edit.setVisibility(View.VISIBLE);
                        }
                        //trend layout: 100 = no trends, 1 = text trend, 2 = image trend
                        switch (mUserData.getDynamic_status()) {
                            case 100:
                                no_content.setVisibility(View.VISIBLE);
                                if (mUserData.getMe_status() == 1) {
                                    no_content.setText("还没有任何动态,快去发布一条吧~~");
                                } else {
                                    no_content.setText("TA还没有任何动态~~");
                                }
                                break;
                            case 1:
                                trend_text.setVisibility(View.VISIBLE);
                                dt_content.setText(mUserData.getDynamic_text());
                                dt_time.setText(mUserData.getDynamic_text_publish_time());
                                break;
                            case 2:
                                mtrendList.setVisibility(View.VISIBLE);
                                // trend_layout is passed to the adapter together with the image
                                // list.
                                TrendImageAdapter trendAdapter = new TrendImageAdapter(mUserData.getDynamic_images_lists(),
                                        UserHomepageActivity.this, trend_layout);
                                mtrendList.setAdapter(trendAdapter);
                                break;
                            default:
                                break;
                        }

                        //banner
                        banner.setImages(mUserData.getFocus());
                        banner.start();
                        //skillinfo
                        SettingMySkillAdapter adapter = new SettingMySkillAdapter(mUserData.getOkami_skill_lists(), UserHomepageActivity.this);
                        mskillList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    private void userFollow() {
        Map<String, String> params = new HashMap<>();
        // Uses the id from the loaded profile, not mUser_id, so this needs mUserData to be set.
        params.put("follow_user_id", String.valueOf(mUserData.getUser_id()));
        HttpUtil.getInstance().postRequest("https://api.app.example/v1/user_follow/follow.html", params, this, new MyStringCallBack() {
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
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) parser.parse(response);
                    if (jsonObject.has("error_msg")) {
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    } else {
                        toastShort(jsonObject.get("success_msg").getAsString());
                        // The counter changes locally, e.g. fans 10 becomes 11, without a new
                        // profile request.
                        isFollowed = true;
                        setFollowButton();
                        mUserData.setFans(mUserData.getFans() + 1);
                        fans_num.setText(String.valueOf(mUserData.getFans()));
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    private void userCancelFollow() {
        Map<String, String> params = new HashMap<>();
        params.put("follow_user_id", String.valueOf(mUserData.getUser_id()));
        HttpUtil.getInstance().postRequest("https://api.app.example/v1/user_follow/cancel_follow.html", params, this, new MyStringCallBack() {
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
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) parser.parse(response);
                    if (jsonObject.has("error_msg")) {
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    } else {
                        // Same flow as userFollow, but it clears isFollowed and lowers the count,
                        // e.g. 11 becomes 10.
                        toastShort(jsonObject.get("success_msg").getAsString());
                        isFollowed = false;
                        setFollowButton();
                        mUserData.setFans(mUserData.getFans() - 1);
                        fans_num.setText(String.valueOf(mUserData.getFans()));
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }
}
