/*
 * Shows one skill listing, picked by the id in the launching intent: it fetches the listing's
 * profile into the header views and an image banner, pages its reviews into a list, toggles follow
 * state, and shares the listing to a WeChat chat. Each request goes through HttpUtil, and its
 * callback parses JSON, sends any error_msg to handleErrorMsg, and otherwise updates fields and
 * views. mOkamiSkillHpData, filled by setInfo, is read by the click handlers, the follow requests
 * and banner clicks, while page and isRefresh are shared by the loading listener, getData and
 * loadFailed. Sharing runs showShareDialog, then getShareInfo, then wxShare, which waits for the
 * thumbnail bitmap before sending.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.RatingBar;
import com.dorvafen.www.dorvafen.myutils.commonutils.ScreenUtils;
import com.dorvafen.www.dorvafen.myutils.headScroll.HeaderScrollHelper;
import com.dorvafen.www.dorvafen.myutils.headScroll.HeaderScrollView;
import com.dorvafen.www.dorvafen.myutils.imgepreviewlibrary.ImageLookManager;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.PlayMedia;
import com.dorvafen.www.dorvafen.myutils.soundrecorder.RecordingItem;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.notify.demo.session.SessionHelper;
import com.dorvafen.www.dorvafen.quick.SubmitOrderActivity;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Call;

/**
 * Implements ScrollableContainer so the HeaderScrollView set up in initView can ask
 * getScrollableView for the review list, and OnBannerListener so banner taps reach OnBannerClick.
 */
public class OkamiSkillHpActivity extends BaseActivity implements View.OnClickListener, OnBannerListener, HeaderScrollHelper.ScrollableContainer {

    private static final String WEIXIN_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI mWxApi;
    private ImageView setting_share;
    private TextView talk;
    private HeaderScrollView scrollView;
    private Banner banner;
    private ImageView receipt_image;
    private TextView receipt_status;
    private LinearLayout chat;
    private TextView order;
    private int position = 0;
    private CommentItemStartAdapter adapter;

    private DrawLeftView age;
    private DrawLeftView userGrade;
    private int countNum = 521;
    private TextView honor;//荣誉
    private TextView orders_num;//接单数量
    private TextView follow_bt;
    private TextView game_level;
    private TextView game_name;
    private CircleImageView likeImg;
    private TextView my_prize;
    private TextView like_id;
    private TextView prize_item;
    private PlayMedia voice_button;
    private ImageView label;
    private XRecyclerView mXRecyclerView;
    private EmptyTipView empty_tip;

    /**
     * Set from follow_status when setInfo succeeds, then changed only by a successful follow or
     * cancel response; onClick uses it to choose which of the two requests to send.
     */
    private Boolean isFollowed = false;
    /**
     * Read from the intent in initData, with 0 when the extra is missing; it is sent with the
     * info, review-list and share requests.
     */
    private int mOkami_skill_id;
    /**
     * One-based review page last asked for. onLoadMore raises it before the request, onRefresh
     * resets it to 1, and loadFailed lowers it again when a load-more fails.
     */
    private int page;
    private List<EvaluateData> mEvaluateDataList = new ArrayList<>();
    private OkamiSkillHpData mOkamiSkillHpData;
    /**
     * Tells the review response whether to clear the list before adding, and tells loadFailed
     * whether to give the page back. The first load from initData runs with it false, so that page
     * is appended to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Filled by getShareInfo just before it calls wxShare, whose bitmap callback reads it.
     */
    private ShareData mShareData;

    /**
     * Starts this screen for one listing; the id is the only extra, and initData reads it back
     * under the same key.
     */
    public static void actionStart(Context context, int okami_skill_id) {
        Intent intent = new Intent(context, OkamiSkillHpActivity.class);
        intent.putExtra("okami_skill_id", okami_skill_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_game_data;
    }

    @Override
    public void initView() {
        scrollView = findViewById(R.id.view_hover);
        scrollView.setCurrentScrollableContainer(this);

        likeImg = findViewById(R.id.likeImg);
        like_id = findViewById(R.id.like_id);
        game_name = findViewById(R.id.game_name);
        prize_item = findViewById(R.id.prize_item);
        game_level = findViewById(R.id.game_level);
        follow_bt = findViewById(R.id.follow_bt);
        orders_num = findViewById(R.id.orders_num);
        honor = findViewById(R.id.honor);
        order = findViewById(R.id.order);
        age = findViewById(R.id.f_like_sex);
        userGrade = findViewById(R.id.f_like_level);
        banner = findViewById(R.id.banner);
        chat = findViewById(R.id.chat);
        voice_button = findViewById(R.id.voice_button);
        my_prize = findViewById(R.id.my_prize);
        setting_share = findViewById(R.id.setting_share);//分享
        receipt_status = findViewById(R.id.receipt_status);//预约状态
        talk = findViewById(R.id.talk);//聊天
        empty_tip = findViewById(R.id.empty_tip);//没有评价时
        label = findViewById(R.id.label);//标签icon
        receipt_image = findViewById(R.id.receipt_image);//icon旗帜

        setting_share.setOnClickListener(this);
        follow_bt.setOnClickListener(this);
        likeImg.setOnClickListener(this);
        voice_button.setOnClickListener(this);
        talk.setOnClickListener(this);
        order.setOnClickListener(this);

        // Makes the banner square: its height is set to the screen width, so a 1080-pixel-wide
        // screen gets a 1080-pixel-tall banner.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int windowWidth = ScreenUtils.getScreenWidth(this);
        params.height = windowWidth;
        banner.setLayoutParams(params);

        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        // Three seconds between automatic slides.
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).setOnBannerListener(this);


        mXRecyclerView = findViewById(R.id.comment_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mXRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh asks page 1 again and marks the reply to replace the list; load-more
        // asks the next page and marks the reply to append. With pages 1 and 2 shown, load-more
        // asks page 3, and if it fails loadFailed sets page back to 2.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                isRefresh = false;
                getData(page);

            }
        });


    }

    @Override
    public void initData() {
        // The app is registered with the WeChat API here, ahead of any sendReq in wxShare.
        mWxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        //将应用的appId注册到微信
        mWxApi.registerApp(WEIXIN_APP_ID);
        mOkami_skill_id = getIntent().getIntExtra("okami_skill_id", 0);
        // The profile request and the first review request run at the same time and may answer in
        // either order; they update different views.
        setInfo();
        page = 1;
        getData(page);
    }

    /**
     * The size check compares the output's length in KB against the limit. The first pass is
     * PNG, then JPEG at quality 100, 90, ... down to 20. After the pass at 20, options becomes 10
     * and the loop stops whether or not the size fits. So at most nine JPEG passes run, and the
     * result may still be larger than the limit.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        // KB is found by integer division, so with maxKb 30 an output of 31,743 bytes counts as 30
        // KB and ends the loop, while 31,744 bytes counts as 31 and triggers another pass.
        while (baos.toByteArray().length / 1024 > maxKb && options != 10) {
            // Each pass replaces the previous output instead of appending to it, so the length
            // check measures one encoding only.
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The likeImg, order and talk cases read mOkamiSkillHpData. It is set only by a
            // successful setInfo response; talk shows only after it.
            case R.id.likeImg:
                if (mOkamiSkillHpData == null) break;
                UserHomepageActivity.actionStart(this, mOkamiSkillHpData.getOkami_user_id());
                break;
            case R.id.order:
                if (mOkamiSkillHpData == null) break;
                SubmitOrderActivity.actionStart(OkamiSkillHpActivity.this, mOkamiSkillHpData.getOkami_skill_id());
                break;
            case R.id.voice_button:
                // Plays the recording that setInfo attached to this view.
                voice_button.onPlay();
                break;
            case R.id.setting_share:
                showShareDialog();
                break;
            case R.id.follow_bt:
                // follow_bt is made visible only when setInfo gets me_status 2. The button flips
                // state only after the server confirms, so until a reply arrives each tap sends
                // the same request again.
                if (isFollowed) {
                    userCancelFollow();
                } else {
                    userFollow();
                }
                break;
            case R.id.talk:
                SessionHelper.startP2PSession(this, mOkamiSkillHpData.getYunxin_accid());
                break;
        }
    }

    @Override
    public View getScrollableView() {
        return this.mXRecyclerView;
    }

    /**
     * Loads each banner URL twice: once sharp into the image itself, and once blurred and set as
     * the view's background behind it. The path is cast to String, so banner images must be URL
     * strings, as the focus list passed to setImages supplies.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            String url = (String) path;
            Glide.with(context).load(url).into(imageView);

            // 模糊后的图片作为背景
            RequestOptions options = new RequestOptions();
            // BlurTransformation takes a blur radius of 10 and a sampling factor of 10, shrinking
            // the image tenfold before blurring.
            options.transform(new BlurTransformation(10, 10)); // 模糊强度
            Glide.with(context).load(url)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setBackground(resource);
                        }
                    });
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Opens the image preview over the whole focus list, starting at the tapped slide's index.
        ImageLookManager.imageListLook(position, mOkamiSkillHpData.getFocus(), this);
    }

    //关注
    private void setFollowButton() {
        // The selected state drives the button's look, and the text switches between its followed
        // and not-followed labels.
        follow_bt.setSelected(isFollowed);
        follow_bt.setText(isFollowed ? "已关注" : "关注");
    }

    //    获取游戏
    private void setInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        // Fetches the listing's profile; on success every header view, the voice clip, the follow
        // button and the banner are filled from it.
        HttpUtil.getInstance().getRequest("https://api.playmate.example/v1/okami_skill/info.html", map, OkamiSkillHpActivity.this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body shows a toast and changes nothing, so mOkamiSkillHpData stays
                // null.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonParser parser = new JsonParser();
                    // A body that is not a JSON object fails this cast; the catch below then shows
                    // the exception message.
                    JsonObject jsonObj = (JsonObject) parser.parse(response);
                    // The API reports failure by including error_msg; both error_msg and
                    // error_code are read and passed to handleErrorMsg.
                    if (jsonObj.has("error_msg")) {
                        handleErrorMsg(jsonObj.get("error_msg").getAsString(), jsonObj.get("error_code").getAsInt());
                    } else {
                        Gson gson = new Gson();
                        mOkamiSkillHpData = gson.fromJson(response, OkamiSkillHpData.class);
                        String audio = mOkamiSkillHpData.getAudio();
                        // The duration is turned from seconds to milliseconds for the recording
                        // item, so 15 becomes 15000.
                        long duration = mOkamiSkillHpData.getAudio_duration() * 1000;
                        RecordingItem item = new RecordingItem();
                        item.setFilePath(audio);
                        item.setLength((int) duration);
                        item.setType(1);
                        voice_button.setRecordingItem(item);
                        like_id.setText(mOkamiSkillHpData.getNickname());
                        game_name.setText(mOkamiSkillHpData.getSkill_name());
                        // A grade of "0" leaves game_level as the layout has it; any other value
                        // makes it visible and shows the grade text.
                        if (!mOkamiSkillHpData.getSkill_grade().equals("0")) {
                            game_level.setVisibility(View.VISIBLE);
                            game_level.setText(mOkamiSkillHpData.getSkill_grade());
                        }
                        orders_num.setText(mOkamiSkillHpData.getReceipts_text());
                        honor.setText(mOkamiSkillHpData.getPraise());
                        // The price line joins price and unit with no space, then a slash and the
                        // price type, so "10", "coins" and "hour" show as "10coins/hour".
                        my_prize.setText(mOkamiSkillHpData.getPrice() + mOkamiSkillHpData.getPrice_unit() + "/" + mOkamiSkillHpData.getPrice_type());
                        Glide.with(OkamiSkillHpActivity.this).load(mOkamiSkillHpData.getAvatar()).into(likeImg);
                        // The tag text and its icon appear only when tags is non-empty.
                        if (!TextUtils.isEmpty(mOkamiSkillHpData.getTags())) {
                            prize_item.setText(mOkamiSkillHpData.getTags());
                            label.setVisibility(View.VISIBLE);
                        }
                        // Gender 1 gets the blue background and male icon; every other value,
                        // including 0, gets the pink background and female icon.
                        if (mOkamiSkillHpData.getGender() == 1) {
                            age.setBG("#6da2ff");
                            age.setLeftDraw(R.drawable.sex_man);

                        } else {
                            age.setBG("#e95383");
                            age.setLeftDraw(R.drawable.sex_girl);
                        }
                        age.setLeftText(String.valueOf(mOkamiSkillHpData.getAge()));
                        userGrade.setBG(mOkamiSkillHpData.getUser_grade().getColor());
                        userGrade.setLeftText(mOkamiSkillHpData.getUser_grade().getGrade());

                        // Color.parseColor throws on a string it can't read; the catch below shows
                        // the message, and the follow button and banner further down are then
                        // never set.
                        int status_color = Color.parseColor(mOkamiSkillHpData.getReceipt_status_group().getColor());//预约的状态颜色
                        String status_text = mOkamiSkillHpData.getReceipt_status_group().getText();//预约状态
                        receipt_status.setTextColor(status_color);
                        receipt_status.setText(status_text);
                        receipt_image.setColorFilter(status_color);

                        // Only me_status 2 shows the follow button and chat bar. Any other value
                        // leaves them as the layout has them.
                        if (mOkamiSkillHpData.getMe_status() == 2) {
                            if (mOkamiSkillHpData.getFollow_status() == 1) {
                                isFollowed = true;
                            } else {
                                isFollowed = false;
                            }
                            setFollowButton();
                            follow_bt.setVisibility(View.VISIBLE);//是否关注了她
                            chat.setVisibility(View.VISIBLE);
                        }


                        // Images are handed to the banner before start, so autoplay begins with
                        // the listing's focus images.
                        banner.setImages(mOkamiSkillHpData.getFocus());
                        banner.start();

                    }
                } catch (Exception e) {
                    // Any parse or view error shows its message as a toast; views already filled
                    // before the error keep their new values.
                    toastShort(e.getMessage());
                }
            }
        });

    }

    //    关注
    private void userFollow() {
        Map<String, String> map = new HashMap<>();
        // The listing owner's user id comes from mOkamiSkillHpData, which is set by then because
        // the follow button only shows after setInfo succeeds.
        map.put("follow_user_id", String.valueOf(mOkamiSkillHpData.getOkami_user_id()));
        HttpUtil.getInstance().postRequest("https://api.playmate.example/v1/user_follow/follow.html", map, OkamiSkillHpActivity.this, new MyStringCallBack() {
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
                    JsonObject jsonObj = (JsonObject) parser.parse(response);
                    if (jsonObj.has("error_msg")) {
                        handleErrorMsg(jsonObj.get("error_msg").getAsString(), jsonObj.get("error_code").getAsInt());
                    } else {
                        // On success the server's success_msg is shown, and the local state flips
                        // to followed.
                        toastShort(jsonObj.get("success_msg").getAsString());
                        isFollowed = true;
                        setFollowButton();
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });

    }

    //    取消关注
    private void userCancelFollow() {
        Map<String, String> map = new HashMap<>();
        map.put("follow_user_id", String.valueOf(mOkamiSkillHpData.getOkami_user_id()));
        HttpUtil.getInstance().postRequest("https://api.playmate.example/v1/user_follow/cancel_follow.html", map, OkamiSkillHpActivity.this, new MyStringCallBack() {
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
                    JsonObject jsonObj = (JsonObject) parser.parse(response);
                    if (jsonObj.has("error_msg")) {
                        handleErrorMsg(jsonObj.get("error_msg").getAsString(), jsonObj.get("error_code").getAsInt());
                    } else {
                        // On success the server's success_msg is shown, and the local state flips
                        // back to not followed.
                        toastShort(jsonObj.get("success_msg").getAsString());
                        isFollowed = false;
                        setFollowButton();
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });

    }

    //    获取评论列表
    private void getData(int page) {
        // The page argument, not the field, goes into the request, and the callback reads
        // isRefresh when the reply arrives.
        Map<String, String> map = new HashMap<>();
        map.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        map.put("page", String.valueOf(page));

        HttpUtil.getInstance().getRequest("https://api.playmate.example/v1/okami_skill/evaluate_lists.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObj = (JsonObject) parser.parse(response);
                    if (jsonObj.has("error_msg")) {
                        loadFailed();
                        handleErrorMsg(jsonObj.get("error_msg").getAsString(), jsonObj.get("error_code").getAsInt());
                    } else {
                        // Reviews arrive under evaluate_lists and are mapped to EvaluateData
                        // through a TypeToken, because a generic List type can't be passed as a
                        // class literal.
                        JsonArray evaluateArray = jsonObj.get("evaluate_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<EvaluateData>>() {
                        }.getType();
                        List<EvaluateData> EvaluateList = gson.fromJson(evaluateArray, type);
                        // A refresh swaps in the new page; a load-more appends, so after pages 1
                        // and 2 the list holds both.
                        if (isRefresh) {
                            mEvaluateDataList.clear();
                        }
                        mEvaluateDataList.addAll(EvaluateList);
                        //对没有评论的情况进行处理
                        if (mEvaluateDataList.isEmpty()) {
                            // The empty tip follows the whole list, not the latest page, so an
                            // empty page 3 after two full pages leaves the tip hidden.
                            empty_tip.setVisibility(View.VISIBLE);
                        } else {

                            empty_tip.setVisibility(View.GONE);
                        }
                        // The adapter keeps a reference to mEvaluateDataList itself rather than a
                        // copy, so clear and addAll above show up after notifyDataSetChanged.
                        // Replacing the list object would leave the adapter bound to the old one.
                        // Both branches end a refresh or load-more.
                        if (adapter == null) {
                            adapter = new CommentItemStartAdapter(mEvaluateDataList);
                            mXRecyclerView.setAdapter(adapter);
                            mXRecyclerView.refreshComplete();
                        } else {
                            mXRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    loadFailed();
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        mXRecyclerView.refreshComplete();
        // Only load-more failures roll back: if the first load from initData fails, page drops
        // from 1 to 0, and the next load-more asks page 1 again.
        if(!isRefresh)
            page--;
    }


    /**
     * Shows one review per row, reading from the list the activity passes in, so changes to
     * mEvaluateDataList appear on the next notify.
     */
    public class CommentItemStartAdapter extends RecyclerView.Adapter<CommentItemStartAdapter.ViewHolder> {

        private List<EvaluateData> itemList;

        public CommentItemStartAdapter(List<EvaluateData> itemList) {
            this.itemList = itemList;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_start_item, viewGroup, false);
            final ViewHolder holder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return holder;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Kept final so the avatar listener can capture it; each bind sets a new listener, so
            // a recycled row opens the profile of the review it now shows.
            final EvaluateData evaluateData = itemList.get(position);
            Glide.with(OkamiSkillHpActivity.this).load(evaluateData.getAvatar()).into(viewHolder.avatar);
            viewHolder.name.setText(evaluateData.getNickname());
            viewHolder.content.setText(evaluateData.getContent());
            viewHolder.time.setText(evaluateData.getEvaluate_time());
            // The review score goes straight to the custom RatingBar's star count.
            viewHolder.start.setStar(evaluateData.getScore());
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomepageActivity.actionStart(OkamiSkillHpActivity.this, evaluateData.getUser_id());
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the row count follows clear and addAll in getData.
            return itemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView name;
            TextView time;
            TextView content;
            RatingBar start;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.commit_name);
                time = itemView.findViewById(R.id.address_time);
                content = itemView.findViewById(R.id.commit_content);
                start = itemView.findViewById(R.id.start);


            }

        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // PlayMedia's teardown runs on every pause, not only when the activity ends.
        voice_button.onDestroy();
    }

    private void wxShare() {
        // The share waits for Glide to load the thumbnail as a Bitmap; the message is built and
        // sent only inside onResourceReady, so if the image never loads nothing is sent.
        Glide.with(this)
                .asBitmap()
                .load(mShareData.getAvatar())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        //初始化WXWebpageObject，填写网页的Url
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = mShareData.getH5();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = mShareData.getTitle();
                        msg.description = mShareData.getDescribe();
                        // 把图片转为数组作为缩略图
                        msg.thumbData = bitmap2Bytes(resource, 30);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;

                        // WXSceneSession sends the link to a chat chosen in WeChat instead of
                        // posting it to the timeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mWxApi.sendReq(req);
                    }
                });
    }

    private void showShareDialog() {

        final Dialog shareDialog = new Dialog(this, R.style.bottom_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's own layout size is dropped; the window size is
        // set by hand below.
        LinearLayout localLayout = (LinearLayout) inflater.inflate(R.layout.share_dialog, null);

        TextView cancel = (TextView) localLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.cancel();

            }


        });
        LinearLayout shareWXF = localLayout.findViewById(R.id.share_contain);
        shareWXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.cancel();
                // The dialog closes first, then the share data is fetched; the actual share
                // happens later, when the thumbnail has loaded.
                getShareInfo();
            }
        });


        shareDialog.setContentView(localLayout);
        Window localWindow = shareDialog.getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setWindowAnimations(R.style.dialog_style);
        WindowManager.LayoutParams layoutParams = localWindow.getAttributes();
        WindowManager windowManager = this.getWindowManager();
        layoutParams.x = 0;
        // With bottom gravity, y moves the dialog up from the bottom edge: by the navigation bar
        // height when soft keys take screen space, otherwise the dialog shifts 20 pixels down.
        if (hasSoftKeys(windowManager)) {
            layoutParams.y = getDaoHangHeight(this);
        } else {
            layoutParams.y = -20;
        }
        // Full screen width, with the height set below to what the content measures.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Measuring with 0 for both specs means unspecified, so the measured height is just what
        // the content needs.
        localLayout.measure(0, 0);
        Display display = windowManager.getDefaultDisplay();
        layoutParams.height = localLayout.getMeasuredHeight();
        layoutParams.alpha = 9.0f;
        localWindow.setAttributes(layoutParams);
        // 设置点击外围解散
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * The navigation bar height comes from the system's navigation_bar_height dimension. This
     * happens only when the config_showNavigationBar bool resource exists; its value is not read,
     * and 0 is returned when it is missing.
     */
    private int getDaoHangHeight(Context context) {
        int resourceId = 0;
        int rid = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid != 0) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        } else
            return 0;
    }

    /**
     * getRealMetrics needs API 17. The real size covers the whole display, while getMetrics leaves
     * out space taken by system bars, so any gap in width or height counts as soft keys: a real
     * height of 2340 against a usable 2214 returns true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Fetches the title, description, page link and image for this listing; on success it stores
     * them in mShareData and starts wxShare.
     */
    private void getShareInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("okami_skill_id", String.valueOf(mOkami_skill_id));
        HttpUtil.getInstance().getRequest("https://api.playmate.example/v1/share/android_h5_okami_skill.html", map, OkamiSkillHpActivity.this, new MyStringCallBack() {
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
                    JsonObject jsonObj = (JsonObject) parser.parse(response);
                    if (jsonObj.has("error_msg")) {
                        handleErrorMsg(jsonObj.get("error_msg").getAsString(), jsonObj.get("error_code").getAsInt());
                    } else {
                        Gson gson = new Gson();
                        mShareData = gson.fromJson(response, ShareData.class);
                        wxShare();
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });

    }

    /**
     * Gson fills this share data by field name, so title, describe, h5 and avatar must match the
     * share response's JSON keys.
     */
    class ShareData {
        private String title;// 标题,
        private String describe;// 描述,
        private String h5;// H5地址,
        private String avatar;// 图片地址

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }

        public String getH5() {
            return h5;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
