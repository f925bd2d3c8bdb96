/*
 * Shows a paged, pull-to-refresh list of visit records fetched from the server, each row opening
 * that user's homepage when tapped. initView wires the XRecyclerView's refresh and load-more
 * callbacks, initData asks for page 1, and every request goes through getData, whose callback
 * parses the visit_lists array into likeItems. That one list is shared with LikeItemAdapter, which
 * is created on the first successful reply, so later pages only need notifyDataSetChanged. page
 * and isRefresh are set before each request and read later, in its callback and in loadFailed.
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

public class FriendTracksFragment extends BaseFragment {
    private LikeItemAdapter adapter;
    private XRecyclerView likeRecyclerView;
    /**
     * Rows in display order, where a refresh replaces them and a load-more appends to them. The
     * adapter holds this same list object, so it is changed in place; assigning a new list here
     * would leave the adapter showing the old one.
     */
    List<VistItemData> likeItems = new ArrayList<>();
    private int page;//请求的页数
    private EmptyTipView empty_tip;
    private boolean isRefresh = false;//是否刷新，否则加载


    @Override
    public void initView() {
        empty_tip = getView().findViewById(R.id.empty_tip);
        likeRecyclerView = getView().findViewById(R.id.friend_tracks_recycle_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        likeRecyclerView.setLayoutManager(manager);
        likeRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 and marks the coming reply to clear the
                // list before adding.
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page. For example, after pages 1 and 2 it asks for
                // 3; if that fails, loadFailed puts page back to 2, so the next pull asks for 3
                // again.
                page += 1;
                isRefresh = false;
                getData(page);
            }
        });

    }

    @Override
    public void initData() {
        // The first load leaves isRefresh as it is, false on a new fragment, so page 1 is appended
        // onto the empty list.
        page = 1;
        getData(page);
    }

    private void getData(int pageNumber) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(pageNumber));
        // The page number is the only query parameter. The callback reads isRefresh when the reply
        // arrives, not when the request was sent.
        HttpUtil.getInstance().getRequest("https://api.sample-social.example/v1/user_visit/visit_lists.html", map, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body shows a toast and ends the loading as a failure. The list and the
                // views stay as they were.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                } else {
                    // A server error comes back as an object with error_msg and error_code; that
                    // path keeps the list unchanged and passes both values to handleErrorMsg.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                    if (jsonObject.has("error_msg")) {
                        loadFailed();
                        handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    } else {
                        JsonArray jsonArray = jsonObject.get("visit_lists").getAsJsonArray();
                        List<VistItemData> data = new Gson().fromJson(jsonArray, new TypeToken<List<VistItemData>>() {
                        }.getType());
                        // Only a refresh clears the list; the first load and load-more append. For
                        // example, 10 rows plus a second page of 10 gives 20.
                        if (isRefresh) likeItems.clear();
                        likeItems.addAll(data);
                        // The empty tip follows the whole list, not this page alone, so an empty
                        // load-more page keeps the rows and keeps the tip hidden.
                        if (likeItems.isEmpty()) {
                            empty_tip.setVisibility(View.VISIBLE);
                        } else {
                            empty_tip.setVisibility(View.GONE);
                        }
                        // The adapter is made once, around likeItems itself. Both branches end the
                        // XRecyclerView's refresh or load-more indicator.
                        if (adapter == null) {
                            adapter = new LikeItemAdapter(likeItems);
                            likeRecyclerView.setAdapter(adapter);
                            likeRecyclerView.refreshComplete();
                        } else {
                            likeRecyclerView.refreshComplete();/*刷新完成*/
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });

    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        likeRecyclerView.refreshComplete();
        if(!isRefresh)
            page--;
    }

    @Override
    public int setLayout() {
        return R.layout.friend_tracks_fragment;
    }

    private class LikeItemAdapter extends RecyclerView.Adapter<LikeItemAdapter.ViewHolder> {
        private List<VistItemData> mLikersList;

        public LikeItemAdapter(List<VistItemData> likersList) {
            mLikersList = likersList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.track_item, parent, false);//加载布局
            return new ViewHolder(view);//创建ViewHolder
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Fills one track_item row from its VistItemData: avatar, nickname, signature, a label
            // built around the visit count, and the last visit time.
            VistItemData data = mLikersList.get(position);
            // Glide.with(this fragment) ties the image load to the fragment's lifecycle.
            Glide.with(FriendTracksFragment.this).load(data.getavatar()).into(holder.likeImg);
            holder.likeID.setText(data.getnickname());
            holder.likeConvenientTime.setText(data.getpersign());
            holder.vistTime.setText("第" + data.getVisits() + "访问");
            holder.stateText.setText(data.getLast_visit_time());
            // Gender 1 picks one badge color and the sex_man icon. Any other value, including 0
            // when the field is absent, picks the other color and sex_girl.
            if (data.getgender() == 1) {
                holder.age.setBG("#6da2ff");
                holder.age.setLeftDraw(R.drawable.sex_man);//图片
            } else {
                holder.age.setBG("#e95383");
                holder.age.setLeftDraw(R.drawable.sex_girl);//图片
            }
            holder.age.setLeftText(String.valueOf(data.getage()));
            // The grade's color and text come from the server as strings and are passed to the
            // badge as they are.
            holder.userGrade.setBG(data.usergrade().getcolor());
            holder.userGrade.setLeftText(data.usergrade().getgrade());
            // The whole row is the click target. The position captured at bind time is used to
            // read the user id from the list at the moment of the click.
            holder.allView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomepageActivity.actionStart(getContext(), mLikersList.get(position).getid());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLikersList.size();
        }

        /**
         * Keeps the view lookups of one row, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View allView;/*内容整个布局*/
            CircleImageView likeImg;
            TextView likeID;
            DrawLeftView age;//年龄
            DrawLeftView userGrade;//等级
            TextView likeConvenientTime;
            TextView vistTime;//访问次数
            TextView stateText;//最近访问时间

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                allView = itemView;
                likeImg = itemView.findViewById(R.id.f_like_img);
                likeID = itemView.findViewById(R.id.f_like_id);
                age = itemView.findViewById(R.id.like_age);
                userGrade = itemView.findViewById(R.id.like_level);
                likeConvenientTime = itemView.findViewById(R.id.f_like_convenientTime);
                stateText = itemView.findViewById(R.id.state_text);
                vistTime = itemView.findViewById(R.id.vist_time);
            }
        }
    }
}
