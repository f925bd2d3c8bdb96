/*
 * Shows the users returned by the follow_lists endpoint as a paged list with pull-to-refresh and
 * load-more, and tapping a row opens that user's homepage. The loading listener sets page and
 * isRefresh before calling getData, while initData sets only page. The response handler then
 * replaces or appends to likeItems, which LikeItemAdapter shares by reference, and notifies the
 * adapter. Rows with follow status 1 carry a mutual-follow badge, and no follow request is sent
 * from this screen.
 */
package com.dorvafen.www.dorvafen.ucenter.friend;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FriendLikeFragment extends BaseFragment {
    /**
     * Holds every loaded row across pages. The adapter is built over this same list object, so it
     * is changed in place and never replaced.
     */
    List<FriendItemData> likeItems = new ArrayList<>();
    private XRecyclerView likeRecyclerView;
    private LikeItemAdapter adapter;
    /**
     * Last page asked for, starting at 1. It is raised before a load-more request and lowered
     * again by loadFailed if that request fails.
     */
    private int page;
    private EmptyTipView empty_tip;
    /**
     * Read when a response or failure arrives. True makes the result replace likeItems, and false
     * makes it append and lets a failure give back its page.
     */
    private boolean isRefresh = false;

    @Override
    public int setLayout() {
        return R.layout.friend_like_fragment;
    }

    @Override
    public void initView() {
        empty_tip = getView().findViewById(R.id.empty_tip);
        likeRecyclerView = getView().findViewById(R.id.friend_like_recycle_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        likeRecyclerView.setLayoutManager(manager);
        // Each callback sets page and isRefresh before calling getData, because the handlers read
        // those fields when the answer comes back.
        likeRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // For example, after page 2 a load-more asks for page 3. If it fails, page goes
                // back to 2, so the next load-more asks for page 3 again.
                page++;
                isRefresh = false;
                getData(page);
            }
        });
    }

    @Override
    public void initData() {
        // Only page is reset here; isRefresh keeps its last value. On the first load it is still
        // false, so page 1 is appended onto the empty likeItems.
        page = 1;
        getData(page);
    }

    /**
     * The parameter shadows the field: the request sends the value passed in, while loadFailed
     * adjusts the field page.
     */
    private void getData(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        HttpUtil.getInstance().getRequest("https://api.socialapp.example/v1/user_follow/follow_lists.html", map, getContext(), new MyStringCallBack() {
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
                // An "error_msg" key marks a server-side failure. The loading is ended first, then
                // the message and its "error_code" go to handleErrorMsg.
                JsonObject obj = (JsonObject) new JsonParser().parse(response);
                if (obj.has("error_msg")) {
                    loadFailed();
                    handleErrorMsg(obj.get("error_msg").getAsString(), obj.get("error_code").getAsInt());
                    return;
                }
                // On success the rows come from the "follow_lists" array, and Gson maps them onto
                // FriendItemData by field name.
                JsonArray follow_lists = obj.get("follow_lists").getAsJsonArray();
                List<FriendItemData> lists = new Gson().fromJson(follow_lists, new TypeToken<List<FriendItemData>>() {
                }.getType());
                // A refresh clears before adding, so page 1 replaces what was shown; a load-more
                // appends after the rows already held.
                if (isRefresh) {
                    likeItems.clear();
                }
                likeItems.addAll(lists);
                // The tip is chosen from the merged list, so an empty later page keeps earlier
                // rows and keeps the tip hidden.
                if (likeItems.isEmpty()) {
                    empty_tip.setVisibility(View.VISIBLE);
                } else {
                    empty_tip.setVisibility(View.GONE);
                }
                // The first successful response creates the adapter over likeItems. Every response
                // ends the refresh or load indicator; later ones notify the existing adapter.
                if (adapter == null) {
                    adapter = new LikeItemAdapter(likeItems);
                    likeRecyclerView.setAdapter(adapter);
                    likeRecyclerView.refreshComplete();
                } else {
                    likeRecyclerView.refreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        // The indicator is stopped for both kinds of failure; only a load-more failure changes
        // page.
        likeRecyclerView.refreshComplete();
        if(!isRefresh)
            page--;
    }

    /**
     * Binds FriendItemData rows to the friend_like_item layout, reading from the fragment's
     * likeItems passed in.
     */
    class LikeItemAdapter extends RecyclerView.Adapter<LikeItemAdapter.ViewHolder> {

        private List<FriendItemData> mLikersList;

        public LikeItemAdapter(List<FriendItemData> likersList) {
            mLikersList = likersList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView likeImg;
            TextView likeID;
            TextView likeConvenientTime;
            DrawLeftView age;
            DrawLeftView userGrade;
            View allView;
            TextView follow_bt;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                allView = itemView;
                likeImg = itemView.findViewById(R.id.f_like_img);
                likeID = itemView.findViewById(R.id.f_like_id);
                age = itemView.findViewById(R.id.like_age);
                userGrade = itemView.findViewById(R.id.like_level);
                likeConvenientTime = itemView.findViewById(R.id.f_like_convenientTime);
                follow_bt = itemView.findViewById(R.id.follow_bt);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.friend_like_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            FriendItemData data = mLikersList.get(position);
            Glide.with(FriendLikeFragment.this).load(data.getavatar()).into(holder.likeImg);
            holder.likeID.setText(data.getnickname());
            holder.likeConvenientTime.setText(data.getpersign());
            // Gender 1 gets the blue badge and the sex_man drawable. Any other value, including a
            // missing key read as 0, gets the other badge.
            if (data.getgender() == 1) {
                holder.age.setBG("#6da2ff");
                holder.age.setLeftDraw(R.drawable.sex_man);
            } else {
                holder.age.setBG("#e95383");
                holder.age.setLeftDraw(R.drawable.sex_girl);
            }
            holder.age.setLeftText(String.valueOf(data.getage()));
            // The grade badge takes its colour string and text straight from the server's
            // user_grade object.
            holder.userGrade.setBG(data.usergrade().getcolor());
            holder.userGrade.setLeftText(data.usergrade().getgrade());
            // Status 1 shows the button in its selected state as a mutual-follow badge; every other
            // status hides it. No click handler is set on it here.
            if (data.getFollow_status() == 1) {
                holder.follow_bt.setVisibility(View.VISIBLE);
                holder.follow_bt.setSelected(true);
                holder.follow_bt.setText("相互关注");
            } else {
                holder.follow_bt.setVisibility(View.GONE);
            }
            // Opens the homepage of the user at the position captured when this row was bound.
            holder.allView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomepageActivity.actionStart(getContext(), mLikersList.get(position).getid());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows likeItems, so it changes as soon as the fragment clears or appends
            // to that list.
            return mLikersList.size();
        }
    }
}
