/*
 * Builds a home screen with a banner, a horizontal skill strip, a vertical list of categories each
 * holding a two-column grid of cards, and a floating avatar. initView wires the views, then
 * initData fires three independent GET requests whose callbacks parse the JSON with Gson and
 * attach fresh adapters. The result of the third request is kept in mIndexExtendData, which later
 * drives the banner, the popup dialog and the avatar click. A pull to refresh reloads only the
 * category list, and clicks on cards, categories, the banner or the popup open other activities.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.GlideRoundedCornersTransform;
import com.dorvafen.www.dorvafen.myutils.UWebViewActivity;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.notify.demo.session.SessionHelper;
import com.dorvafen.www.dorvafen.ucenter.packet.CouponActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomeRecommendFragment extends BaseFragment implements OnBannerListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView gameListView;
    RecyclerView fourItemRecycle;
    /**
     * Replaced as a whole by each successful getOkamiSkillData response; every FourItemAdapter
     * keeps the list instance it was built with.
     */
    List<OkamiSkillData> mOkamiSkillDataList = new ArrayList<>();
    /**
     * Replaced as a whole by each successful getSkillData response and handed to a new
     * RecommendHItemAdapter.
     */
    List<SkillData> mSkillDataList = new ArrayList<>();

    private CircleImageView bear_avatar;
    private Banner banner;
    /**
     * Stays null until getExtend parses a response. onClick checks it before use, OnBannerClick
     * and showPopupDialog read it, and the banner only gets images after it is set.
     */
    private IndexExtendData mIndexExtendData;
    private SwipeRefreshLayout refreshLayout;

    /**
     * One entry of the horizontal strip, filled by Gson from the "skill_lists" array of the slide
     * request, so the field names must match the JSON keys.
     */
    class SkillData {
        private String icon;
        private String name;
        private int skill_id;

        public int getSkill_id() {
            return skill_id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * One category row: name is the row title, skill_id and name go to GameTypeActivity, and
     * okami_skill_lists feeds the nested grid. It is null when the key is absent, which
     * FourItemAdapter checks.
     */
    class OkamiSkillData {
        private String name;
        private int skill_id;
        private List<OkamiSkill> okami_skill_lists;

        public int getSkill_id() {
            return skill_id;
        }

        public String getName() {
            return name;
        }

        public List<OkamiSkill> getOkami_skill_lists() {
            return okami_skill_lists;
        }

        /**
         * One grid card; okami_skill_id is passed to OkamiSkillHpActivity on tap, and price_unit
         * and price_type are shown joined by "/".
         */
        class OkamiSkill {
            private String image;
            private String price;
            private String nickname;
            private String receipts_text;
            private String price_unit;
            private String price_type;
            private int okami_skill_id;

            public int getOkami_skill_id() {
                return okami_skill_id;
            }

            public String getPrice() {
                return price;
            }

            public String getImage() {
                return image;
            }

            public String getNickname() {
                return nickname;
            }

            public String getReceipts_text() {
                return receipts_text;
            }

            public String getPrice_unit() {
                return price_unit;
            }

            public String getPrice_type() {
                return price_type;
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.home_recommend_layout;
    }

    @Override
    public void initView() {

        // Every lookup goes through getView(), so this must run after the fragment's view has been
        // inflated.
        refreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        //设置颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        //设置显示风格为大圆样式
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // A pull calls onRefresh, which reloads only the category list.
        refreshLayout.setOnRefreshListener(this);

        gameListView = getView().findViewById(R.id.recommend_game_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gameListView.setLayoutManager(layoutManager);

        fourItemRecycle = getView().findViewById(R.id.four_item_recycle);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        fourItemRecycle.setNestedScrollingEnabled(false);  //禁用嵌套滚动
        fourItemRecycle.setLayoutManager(layoutManager1);

        bear_avatar = getView().findViewById(R.id.bear_avatar);
        bear_avatar.setOnClickListener(this);

        // 广告图
        banner = getView().findViewById(R.id.ad_img);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The cast holds because getExtend passes getActivity() to setImages, so each path
                // is an ActivityData; any other object here would throw ClassCastException.
                IndexExtendData.ActivityData data = (IndexExtendData.ActivityData) path;
                Glide.with(context).asBitmap().load(data.getImages()).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null bitmap leaves the ImageView as it was.
                        if (resource == null) {
                            return;
                        }
                        // The plain bitmap is set first, then replaced by a rounded drawable with
                        // a 16 px corner radius.
                        super.setResource(resource);
                        // 圆角图片
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        drawable.setCornerRadius(16.0f);
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播，默认为true
        banner.setDelayTime(3000);
        // 3000 is the delay between pages handed to the banner's auto-play.
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).setOnBannerListener(this);
    }

    @Override
    public void initData() {
        // The three requests don't depend on each other, and each callback fills only its own
        // view, so their answers may arrive in any order.
        getOkamiSkillData();
        getSkillData();
        getExtend();
    }

    @Override
    public void onRefresh() {
        // Only the categories are reloaded. The strip, banner and popup keep their first data.
        getOkamiSkillData();
        // The spinner is cleared as soon as the request is issued, not in the response callback,
        // so it doesn't track when loading finishes.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bear_avatar:
                // A tap before getExtend has answered does nothing, because the chat target id
                // comes from that response.
                if (mIndexExtendData == null) break;
                SessionHelper.startP2PSession(getContext(), mIndexExtendData.getBear_yunxin_accid());
                break;
            default:
                break;
        }
    }

    // 点击广告图
    @Override
    public void OnBannerClick(int position) {
        // position indexes the same activity list given to setImages, so banner pages and list
        // entries line up. Type 1 opens its url in the web view, and any other value opens the
        // coupon screen.
        int type = mIndexExtendData.getActivity().get(position).getType();
        if (type == 1) {
            // 广告跳转
            String url = mIndexExtendData.getActivity().get(position).getUrl();
            UWebViewActivity.actionStart(getContext(), url);
        } else {
            // 优惠券页面
            Intent intent = new Intent(getContext(), CouponActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Binds one category's okami_skill_lists into grid cells. The list is held by reference, not
     * copied.
     */
    class OneItemAdapter extends RecyclerView.Adapter<OneItemAdapter.ViewHolder> {
        private List<OkamiSkillData.OkamiSkill> itemList;

        public OneItemAdapter(List<OkamiSkillData.OkamiSkill> list) {
            itemList = list;
        }

        @NonNull
        @Override
        public OneItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            // 给点击添加事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION occurs while the item is being removed or the layout is pending,
                    // and such a tap is ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    OkamiSkillData.OkamiSkill item = itemList.get(position);
                    OkamiSkillHpActivity.actionStart(getContext(), item.getOkami_skill_id());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull OneItemAdapter.ViewHolder holder, int position) {
            OkamiSkillData.OkamiSkill item = itemList.get(position);

            RequestOptions options = new RequestOptions();
            //设置顶部圆角
            options.optionalTransform(new GlideRoundedCornersTransform(10.0f, GlideRoundedCornersTransform.CornerType.TOP));
            Glide.with(getContext()).load(item.getImage()).apply(options).into(holder.imageView);

            holder.prize.setText(item.getPrice());
            holder.orderNum.setText(item.getReceipts_text());
            holder.name.setText(item.getNickname());
            // For example, a unit "A" and a type "B" give "A/B"; a null field shows as the text
            // "null" through string concatenation.
            holder.price_unit.setText(item.getPrice_unit() + "/" + item.getPrice_type());
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView name;
            TextView prize;
            TextView orderNum;
            TextView price_unit;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.my_name_a);
                orderNum = itemView.findViewById(R.id.my_order_num_a);
                prize = itemView.findViewById(R.id.my_prize_a);
                price_unit = itemView.findViewById(R.id.price_unit);
                imageView = itemView.findViewById(R.id.my_img_a);
            }
        }
    }

    /**
     * One row per category, holding a title, a nested two-column grid of its cards and a "more"
     * link.
     */
    class FourItemAdapter extends RecyclerView.Adapter<FourItemAdapter.ViewHolder> {

        private List<OkamiSkillData> categoryList;

        public FourItemAdapter(List<OkamiSkillData> list) {
            categoryList = list;
        }

        @Override
        public FourItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.four_item, parent, false);
            return new FourItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FourItemAdapter.ViewHolder holder, int position) {

            OkamiSkillData data = categoryList.get(position);
            holder.gameType.setText(data.getName());


            // A new OneItemAdapter is built on every bind. Setting null when the list is missing
            // keeps a recycled row from still showing the previous category's cards.
            if (data.getOkami_skill_lists() != null) {
                // 设置列表
                OneItemAdapter myAdapter = new OneItemAdapter(data.getOkami_skill_lists());
                holder.oneItemRecycle.setAdapter(myAdapter);
            } else {
                holder.oneItemRecycle.setAdapter(null);
            }
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            RecyclerView oneItemRecycle;
            TextView gameType;
            LinearLayout game_one_more;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                oneItemRecycle = itemView.findViewById(R.id.one_recycle);
                // The grid manager is created once per holder, so a rebind only swaps the adapter.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                oneItemRecycle.setLayoutManager(layoutManager);
                oneItemRecycle.setNestedScrollingEnabled(false);

                gameType = itemView.findViewById(R.id.game_name);
                game_one_more = itemView.findViewById(R.id.game_one_more);
                game_one_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so the category matches the row's
                        // current contents. A tap during removal or layout is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        GameTypeActivity.actionStart(getContext(),categoryList.get(getAdapterPosition()).getSkill_id(),categoryList.get(getAdapterPosition()).getName());
                    }
                });
            }
        }
    }

    // 遍历所有游戏分类信息
    private void getOkamiSkillData() {
        HttpUtil httpUtil = HttpUtil.getInstance();
        String url = "https://api.dorvafen.com/v1/skill/index_rec_lists.html";
        String params = null;
        httpUtil.getRequest(url, params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // On an empty body the user gets a toast and the list keeps its previous content.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {

                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    // Any body with an "error_msg" key counts as a failure and goes to
                    // handleErrorMsg with its code. A missing "error_code" makes get() return
                    // null, and the exception is caught below.
                    if (jsonObject.has("error_msg")) {
                        // 根据状态码做出不同处理
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);
                    } else {

                        // "skill_lists" must be an array. A missing key or another shape throws,
                        // which ends in the toast below.
                        JsonArray jsonArray = jsonObject.get("skill_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        mOkamiSkillDataList = gson.fromJson(jsonArray, new TypeToken<List<OkamiSkillData>>() {
                        }.getType());

                        // A new adapter over the new list replaces the old one, so a refresh
                        // redraws every category.
                        FourItemAdapter adapter = new FourItemAdapter(mOkamiSkillDataList);
                        fourItemRecycle.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    // Any failure in parsing or binding is shown as a toast of the exception
                    // message, and the views stay as they were.
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the horizontal strip with the same empty, error and exception handling as
     * getOkamiSkillData. Its "skill_lists" array maps to SkillData instead.
     */
    private void getSkillData() {
        HttpUtil httpUtil = HttpUtil.getInstance();
        String url = "https://api.dorvafen.com/v1/skill/index_slide_lists.html";
        String params = null;
        httpUtil.getRequest(url, params, getContext(), new MyStringCallBack() {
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

                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")) {
                        // 根据状态码做出不同处理
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);
                    } else {

                        JsonArray jsonArray = jsonObject.get("skill_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        mSkillDataList = gson.fromJson(jsonArray, new TypeToken<List<SkillData>>() {
                        }.getType());

                        RecommendHItemAdapter adapter = new RecommendHItemAdapter(mSkillDataList,getContext());
                        gameListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    // 获取扩展信息
    private void getExtend() {
        HttpUtil httpUtil = HttpUtil.getInstance();
        String url = "https://api.dorvafen.com/v1/okami_skill/index_extend.html";
        String params = null;

        httpUtil.getRequest(url, params, getContext(), new MyStringCallBack() {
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
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")) {
                        // 根据状态码做出不同处理
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);
                    } else {
                        Gson gson = new Gson();
                        mIndexExtendData = gson.fromJson(response, IndexExtendData.class);

                        // The banner is filled and made visible only when activity_status is 1;
                        // otherwise it keeps its layout visibility. setImages has to come before
                        // start.
                        if (mIndexExtendData.getActivity_status() == 1) {
                            //设置图片集合
                            banner.setImages(mIndexExtendData.getActivity());
                            //banner设置方法全部调用完毕时最后调用
                            banner.start();
                            banner.setVisibility(View.VISIBLE);
                        }

                        // getExtend is called only from initData, so the popup can appear at most
                        // once per initData call.
                        if (mIndexExtendData.getPopup_status() == 1) {
                            // 显示中间弹框
                            showPopupDialog();
                        }

                        // The avatar loads whatever the two status flags are.
                        Glide.with(getContext()).load(mIndexExtendData.getBear_avatar()).into(bear_avatar);
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    // 居中弹窗
    private void showPopupDialog() {
        // Built on getActivity(), so the fragment must still be attached when the response
        // arrives.
        final Dialog myGifDialog = new Dialog(getActivity(), R.style.GifDialog);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popup_dialog, null);
        ImageView imageView = linearLayout.findViewById(R.id.gif_img);
        // Glide.with(this) ties the image load to the fragment's lifecycle.
        Glide.with(this).load(mIndexExtendData.getPopup_images()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. popup_type 1 then opens popup_h5 in the web view, and
                // any other value opens coupons, the same routing as OnBannerClick.
                myGifDialog.cancel();
                // 根据type 跳转连接
                if (mIndexExtendData.getPopup_type() == 1) {
                    String url = mIndexExtendData.getPopup_h5();
                    UWebViewActivity.actionStart(getContext(), url);

                } else {
                    Intent intent = new Intent(getContext(), CouponActivity.class);
                    startActivity(intent);
                }

            }
        });
        myGifDialog.setContentView(linearLayout);
        Window window = myGifDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // With wrap-content width and height, the centred dialog takes the size of the popup
        // image.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // A tap outside dismisses the dialog without navigating anywhere.
        myGifDialog.setCanceledOnTouchOutside(true);
        myGifDialog.show();
    }
}
