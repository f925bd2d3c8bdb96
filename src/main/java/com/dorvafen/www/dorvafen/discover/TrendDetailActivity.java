/*
 * Shows the detail screen for one post. initView builds the header views and a two-page pager,
 * with comments first and likes second. initData reads the post id from the launching intent,
 * passes it to both fragments and calls getData, which fills the header from the server. Each tap
 * on follow, like, delete or send posts one request, and its success callback updates the
 * isFollowed or isLike flag, the like count, or the pager page, then reloads the matching
 * fragment. Follow, unfollow and the like count read mDynamicDetailData, which stays null until
 * getData parses a response.
 */
package com.dorvafen.www.dorvafen.discover;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.commonutils.KeyBoardUtils;
import com.dorvafen.www.dorvafen.myutils.headScroll.HeaderScrollHelper;
import com.dorvafen.www.dorvafen.myutils.headScroll.HeaderScrollView;
import com.dorvafen.www.dorvafen.myutils.ninegrid.NineGridTestLayout;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements ScrollableContainer so the HeaderScrollView can ask this activity which inner view
 * currently scrolls under the header.
 */
public class TrendDetailActivity extends BaseActivity implements View.OnClickListener, HeaderScrollHelper.ScrollableContainer {

    private EditText mInput_comment;
    private TextView mSend;
    private ViewPager vpDetailPager;
    private FragmentPagerAdapter fAdapter;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private CommentFragment commentFragment;
    private AgreeFragment agreeFragment;
    private TabLayout tabDetailTitle;
    private HeaderScrollView scrollView;
    private ImageView menu,like_icon,clear;
    private CircleImageView headImg;
    private TextView g_like_id,position_time,trend_content,like_num;
    private TextView followButton;
    private NineGridTestLayout nineGridTestLayout;
    DrawLeftView age,level;
    /**
     * Post id taken from the intent, or 0 if the extra was absent. It is sent with the detail,
     * like, unlike, delete and comment requests, while follow and unfollow send the author's user
     * id instead.
     */
    private int mDynamic_id;
    /**
     * Parsed detail response, null until getData's first successful parse. The like callbacks
     * change its like count in place, so setLikeImage can redraw without fetching the post again.
     */
    private DynamicDetailData mDynamicDetailData;
    /**
     * Together with isLike, mirrors the server state. getData sets both from the detail response,
     * onClick reads them to choose between the add and the cancel request, and after that only
     * success callbacks change them.
     */
    private Boolean isFollowed=false;
    private Boolean isLike=false;

    /**
     * Launch helper. The id travels under the "dynamic_id" extra that initData reads back.
     */
    public static void actionStart(Context context, int dynamic_id){
        Intent intent=new Intent(context,TrendDetailActivity.class);
        intent.putExtra("dynamic_id",dynamic_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only wires views, fragments and the pager, and loads no data. initData hands the id to the
     * fragments created here, so it must run after this method.
     */
    @Override
    public void initView() {

        mInput_comment = (EditText) findViewById(R.id.input_comment);
        mSend = (TextView) findViewById(R.id.send);

        mSend.setOnClickListener(this);

        // Registering the activity as the container routes the scroll view's queries to
        // getScrollableView, which picks the list of the page in front.
        scrollView=findViewById(R.id.view_hover);
        scrollView.setCurrentScrollableContainer(this);

        menu=findViewById(R.id.menu);
        like_icon=findViewById(R.id.like_icon);
        clear=findViewById(R.id.clear);
        followButton=findViewById(R.id.follow_bt);
        g_like_id=findViewById(R.id.g_like_id);
        position_time=findViewById(R.id.position_time);
        trend_content=findViewById(R.id.trend_content);
        age=findViewById(R.id.f_like_sex);
        level=findViewById(R.id.f_like_level);
        like_num=findViewById(R.id.like_num);
        headImg=findViewById(R.id.g_like_img);

        followButton.setOnClickListener(this);
        like_icon.setOnClickListener(this);
        headImg.setOnClickListener(this);

        clear.setOnClickListener(this);

        nineGridTestLayout=findViewById(R.id.layout_nine_grid);

        tabDetailTitle = (TabLayout) findViewById(R.id.tab_detail_title);
        vpDetailPager = (ViewPager) findViewById(R.id.vp_trend_detail_pager);

        //初始化各fragment
        agreeFragment = new AgreeFragment();
        commentFragment = new CommentFragment();

        //将要分页显示的View装入数组中
        list_fragment = new ArrayList<>();
        // The list order fixes the page indices: 0 is comments and 1 is likes. getScrollableView
        // and the like and comment callbacks, which switch pages by number, rely on this order.
        list_fragment.add(commentFragment);
        list_fragment.add(agreeFragment);

        //定义要显示的标题
        list_title = new ArrayList<>();
        list_title.add("评论");
        list_title.add("点赞");

        //为TabLayout添加tab名称
        tabDetailTitle.setTabMode(TabLayout.MODE_FIXED);
        // These tabs are placed by hand, but once setupWithViewPager runs, TabLayout rebuilds its
        // tabs from the adapter's getPageTitle.
        tabDetailTitle.addTab(tabDetailTitle.newTab().setText(list_title.get(0)));
        tabDetailTitle.addTab(tabDetailTitle.newTab().setText(list_title.get(1)));

        // One title list drives both the tab text and the page count, so adding a page needs both
        // a fragment and a title.
        fAdapter = new DragFragmentPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        //viewpager加载adapter
        vpDetailPager.setAdapter(fAdapter);
        vpDetailPager.setCurrentItem(0);
        //TabLayout加载viewpager
        tabDetailTitle.setupWithViewPager(vpDetailPager);
    }

    @Override
    public void initData() {
        // With no extra present, the id falls back to 0, and that value is sent to the fragments
        // and the server as is.
        mDynamic_id = getIntent().getIntExtra("dynamic_id",0);
        agreeFragment.setDynamic_id(mDynamic_id);
        commentFragment.setDynamic_id(mDynamic_id);
        // Called only after both fragments know the id. The header stays empty until the
        // asynchronous response arrives.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear:
                // Delete asks for confirmation first. Only the positive button sends the request,
                // and a successful response closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(TrendDetailActivity.this);
                builder.setMessage("要删除这一条吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dynamicDelete();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            case R.id.follow_bt:
                // Picks the request by the current flag: a followed author gets the cancel
                // request, anyone else the follow request. The flag flips only when the response
                // succeeds, not on the tap.
                if (isFollowed){
                    userCancelFollow();
                }else {
                    userFollow();
                }
                break;
            case R.id.like_icon:
                if (isLike){//已点赞 取消点赞
                    dynamicCancelLike();
                }else {
                    dynamicLike();//点赞
                }
                break;
            case  R.id.send:
                String comment = mInput_comment.getText().toString();
                // isEmpty rejects only null or zero-length text, so a comment made only of spaces
                // is still sent.
                if(TextUtils.isEmpty(comment)) {
                    toastShort("评论内容不能为空");
                    return;
                }
                commentSubmit(comment);
                // The box is cleared as soon as the request is handed off, not when the server
                // answers.
                mInput_comment.setText("");
                break;
            case R.id.g_like_img:
                // Uses the user id from the loaded detail data, so it does nothing until getData
                // has filled it.
                if(mDynamicDetailData == null) break;
                UserHomepageActivity.actionStart(TrendDetailActivity.this,mDynamicDetailData.getUser_id());
                break;
            default:
                break;
        }
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_trend_detail;
    }

    @Override
    public View getScrollableView() {
        // page 0 holds the comments, page 1 the likes
        if (vpDetailPager.getCurrentItem() == 0) {
            return commentFragment.getScrollableView();
        } else {
            return agreeFragment.getScrollableView();
        }
    }

    /**
     * Pager adapter over the lists passed in. It stores references to the activity's own lists,
     * not copies of them.
     */
    public class DragFragmentPagerAdapter extends FragmentPagerAdapter {
        private View mCurrentView;
        private List<Fragment> listFragment;
        private List<String> listTitle;

        /**
         * This constructor leaves both lists null, so getItem, getCount and getPageTitle work only
         * with the three-argument form.
         */
        public DragFragmentPagerAdapter(FragmentManager fragmanager) {
            super(fragmanager);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

        public DragFragmentPagerAdapter(FragmentManager fragmanager,
                                        List<Fragment> listFragment, List<String> listTitle) {
            super(fragmanager);
            this.listFragment = listFragment;
            this.listTitle = listTitle;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so listFragment needs at least as many
            // entries, or getItem indexes past its end.
            return listTitle.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // Records the page now in front, either as a raw View or as a Fragment's root view.
            // getPrimaryItem returns whatever was stored last, which is null before the first
            // call.
            if (object instanceof View) {
                mCurrentView = (View) object;
            } else if (object instanceof Fragment) {
                mCurrentView = ((Fragment) object).getView();
            }
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo wraps the index: with two titles, position 3 gives 3 % 2 = 1, the likes
            // title.
            return listTitle.get(position % listTitle.size());

        }
    }

    /**
     * Selected state and label both follow isFollowed: true shows a selected "已关注", false an
     * unselected "关注".
     */
    private void setFollowButton(){
        followButton.setSelected(isFollowed);
        followButton.setText(isFollowed? "已关注" : "关注");
    }

    /**
     * Redraws the icon from isLike and the count from mDynamicDetailData, so the data must be
     * loaded before this is called.
     */
    private void setLikeImage(){
        like_icon.setSelected(isLike);
        like_num.setText(String.valueOf(mDynamicDetailData.getLikes()));
    }


    private void getData(){
        Map<String,String> map = new HashMap<>();
        map.put("dynamic_id",String.valueOf(mDynamic_id));
        // GET request for the post by id. The body is either an error object carrying error_msg
        // and error_code, or the full detail JSON that Gson maps onto DynamicDetailData.
        HttpUtil.getInstance().getRequest("https://api.social-host.example/v1/user_dynamic/details.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }

                // Any exception while parsing or binding ends in a toast of its message and leaves
                // the remaining views unbound. Examples are a body that is not a JSON object,
                // which fails the cast, or a missing user_grade.
                try{
                    JsonParser jsonParser=new JsonParser();
                    JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                    if (jsonObject.has("error_msg")){
                        // Error bodies go to the inherited handler, and nothing on screen changes.
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else {
                        Gson gson = new Gson();
                        mDynamicDetailData = gson.fromJson(response, DynamicDetailData.class);

                        // Glide ties the avatar load to this activity, so the request stops with
                        // it.
                        Glide.with(TrendDetailActivity.this).load(mDynamicDetailData.getAvatar()).into(headImg);
                        g_like_id.setText(mDynamicDetailData.getNickname());
                        trend_content.setText(mDynamicDetailData.getContent());
                        position_time.setText(mDynamicDetailData.getPublish_time());
                        like_num.setText(String.valueOf(mDynamicDetailData.getLikes()));

                        // Gender 1 gets the blue badge with the male drawable. Every other value,
                        // including 0, gets the pink badge with the girl drawable.
                        if (mDynamicDetailData.getGender()==1){
                            age.setBG("#6da2ff");
                            age.setLeftDraw(R.drawable.sex_man);
                        }else {
                            age.setBG("#e95383");
                            age.setLeftDraw(R.drawable.sex_girl);
                        }
                        age.setLeftText(String.valueOf(mDynamicDetailData.getAge()));

                        level.setBG(mDynamicDetailData.getUser_grade().getColor());
                        level.setLeftText(mDynamicDetailData.getUser_grade().getGrade());
                        nineGridTestLayout.setUrlList(mDynamicDetailData.getImages_lists());


                        // me_status 2 shows the follow button in its current state, and any other
                        // value shows the delete icon instead. For example, me_status 2 with
                        // follow_status 1 sets isFollowed true and shows a selected "已关注".
                        if (mDynamicDetailData.getMe_status()==2){
                            if(mDynamicDetailData.getFollow_status()==1){
                                isFollowed=true;
                            }else {
                                isFollowed=false;
                            }
                            setFollowButton();
                            followButton.setVisibility(View.VISIBLE);
                        }else {
                            clear.setVisibility(View.VISIBLE);
                        }

                        // Only like_status 1 counts as liked, and any other value leaves the icon
                        // unselected.
                        if (mDynamicDetailData.getLike_status()==1){//点赞了
                            isLike=true;
                        }else {
                            isLike=false;
                        }
                        setLikeImage();


                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the post's author by user id. On success the server's message is toasted and the
     * flag and button switch to followed, while an error body leaves both as they were.
     */
    private void userFollow(){
        Map<String, String> map = new HashMap<>();
        map.put("follow_user_id",String.valueOf(mDynamicDetailData.getUser_id()));
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_follow/follow.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonParser jsonParser=new JsonParser();
                JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                if (jsonObject.has("error_msg")){
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                }else {
                    toastShort(jsonObject.get("success_msg").getAsString());
                    isFollowed=true;
                    setFollowButton();
                }
            }
        });

    }

    /**
     * Same flow as userFollow against the cancel endpoint, and success sets isFollowed false.
     */
    private void userCancelFollow(){
        Map<String, String> map = new HashMap<>();
        map.put("follow_user_id",String.valueOf(mDynamicDetailData.getUser_id()));
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_follow/cancel_follow.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonParser jsonParser=new JsonParser();
                JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                if (jsonObject.has("error_msg")){
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                }else {
                    toastShort(jsonObject.get("success_msg").getAsString());
                    isFollowed=false;
                    setFollowButton();
                }
            }
        });
    }

    /**
     * On success the count is bumped locally instead of fetching the post again, so 5 likes become
     * 6. The pager then jumps to page 1 and agreeFragment reloads so the new like appears in its
     * list.
     */
    private void dynamicLike(){
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id",String.valueOf(mDynamic_id));
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_dynamic/like.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try{
                    JsonParser jsonParser=new JsonParser();
                    JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                    if (jsonObject.has("error_msg")){
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else {
                        toastShort(jsonObject.get("success_msg").getAsString());
                        isLike=true;
                        mDynamicDetailData.setLikes(mDynamicDetailData.getLikes()+1);
                        setLikeImage();
                        vpDetailPager.setCurrentItem(1);
                        agreeFragment.initData();
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Reverse of dynamicLike: the count drops by one, 6 becoming 5, the icon turns unselected, and
     * the likes page comes to the front and reloads.
     */
    private void dynamicCancelLike(){
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id",String.valueOf(mDynamic_id));
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_dynamic/cancel_like.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try{
                    JsonParser jsonParser=new JsonParser();
                    JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                    if (jsonObject.has("error_msg")){
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                    }else {
                        toastShort(jsonObject.get("success_msg").getAsString());
                        isLike=false;
                        mDynamicDetailData.setLikes(mDynamicDetailData.getLikes()-1);
                        setLikeImage();
                        vpDetailPager.setCurrentItem(1);
                        agreeFragment.initData();
                    }
                }catch (Exception e){
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the post. Success toasts the server message and finish closes this screen, while an
     * error keeps the screen open.
     */
    private void dynamicDelete(){
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id",String.valueOf(mDynamic_id));
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_dynamic/del.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonParser jsonParser=new JsonParser();
                JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                if (jsonObject.has("error_msg")){
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                }else {
                    toastShort(jsonObject.get("success_msg").getAsString());
                    finish();
                }
            }
        });
    }

    /**
     * Posts the comment text with the post id. On success page 0 comes to the front,
     * commentFragment reloads to show the new entry, and the keyboard closes, while an error body
     * leaves page and keyboard as they are.
     */
    private void commentSubmit(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id", String.valueOf(mDynamic_id));
        map.put("content", content);
        HttpUtil.getInstance().postRequest("https://api.social-host.example/v1/user_dynamic/comment.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                JsonParser jsonParser=new JsonParser();
                JsonObject jsonObject= (JsonObject) jsonParser.parse(response);
                if (jsonObject.has("error_msg")){
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                }else {
                    toastShort(jsonObject.get("success_msg").getAsString());
                    vpDetailPager.setCurrentItem(0);
                    commentFragment.initData();
                    KeyBoardUtils.closeKeybord(mInput_comment,TrendDetailActivity.this);
                }
            }
        });
    }

}
