/*
 * Shows a paged list of users who liked one dynamic, fetched from the like_lists endpoint and
 * drawn by an inner adapter. initData and pull-to-refresh load page 1 and replace the list;
 * load-more asks for the next page and appends. The page and isRefresh fields are shared between
 * the loading listener, getData's callback and loadFailed, which rolls a failed load-more back.
 * setDynamic_id has to be called before initData, since every request sends mDynamic_id. Tapping a
 * row opens that user's homepage.
 */
package com.dorvafen.www.dorvafen.discover;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.headScroll.HeaderScrollHelper;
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

public class AgreeFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {
    private XRecyclerView mXRecyclerView;
    /**
     * Owned by the fragment and handed to the adapter by reference, so clearing or appending here
     * and then calling notifyDataSetChanged is how the adapter sees new rows.
     */
    List<LikeData> mLikeDataList = new ArrayList<>();
    /**
     * Read when a response or error arrives, not captured per request, so it reflects the latest
     * refresh or load-more call.
     */
    private boolean isRefresh = false;
    /**
     * Page last asked for; set to 1 on the first load and on each refresh.
     */
    private int page;
    /**
     * Stays 0 until setDynamic_id is called.
     */
    private int mDynamic_id;
    private EmptyTipView empty_tip;
    private AgreeItemAdapter adapter;

    /**
     * 设置传递的活动id
     *
     * @param dynamic_id
     */
    public void setDynamic_id(int dynamic_id) {
        mDynamic_id = dynamic_id;
    }

    @Override
    public void initView() {
        // getView() is dereferenced directly, so this must run only once the fragment's view
        // exists.
        empty_tip=(EmptyTipView)getView().findViewById(R.id.empty_tip);
        mXRecyclerView = (XRecyclerView) getView().findViewById(R.id.agree_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and sets isRefresh so the next successful response
                // clears the list before adding rows.
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request; a failed load-more gives it back,
                // so the same page is asked again.
                page++;
                isRefresh = false;
                getData(page);
            }
        });
    }

    @Override
    public void initData() {
        // The first load is treated like a refresh: page 1 with isRefresh true, so a success
        // replaces any rows and a failure leaves page at 1.
        isRefresh = true;
        page = 1;
        getData(page);
    }

    @Override
    public int setLayout() {
        return R.layout.agree_fg;
    }

    @Override
    public View getScrollableView() {
        // Returned to the header scroll container as this tab's scrollable view.
        return mXRecyclerView;
    }

    /**
     * Every response goes through here. An empty body shows a toast, and an error_msg body
     * goes to handleErrorMsg. Otherwise the rows are appended to the list, or replace it on
     * refresh.
     */
    private void getData(int mpage) {
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_id", String.valueOf(mDynamic_id));
        params.put("page", String.valueOf(mpage));
        HttpUtil.getInstance().getRequest("https://api.app.example/v1/user_dynamic/like_lists.html", params, getContext(), new MyStringCallBack() {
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
                // The cast assumes the body parses to a JSON object.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                if (jsonObject.has("error_msg")) {
                    loadFailed();
                    // An error body is expected to carry an integer error_code alongside
                    // error_msg; both go to handleErrorMsg.
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                } else {
                    JsonArray jsonArray = jsonObject.get("like_lists").getAsJsonArray();
                    // Gson fills LikeData by field name, so each entry's user_id, nickname and
                    // avatar keys map onto the matching fields.
                    List<LikeData> likeDatas = new Gson().fromJson(jsonArray, new TypeToken<List<LikeData>>() {
                    }.getType());
                    if (isRefresh)
                        mLikeDataList.clear();
                    mLikeDataList.addAll(likeDatas);
                    // Checked after merging, so the empty tip shows only when the whole list, not
                    // just this page, has no rows.
                    if (mLikeDataList.isEmpty()){
                        empty_tip.setVisibility(View.VISIBLE);
                    }else{
                        empty_tip.setVisibility(View.GONE);
                    }
                    // The adapter is created on the first successful response; later responses
                    // reuse it and only notify, since it already holds mLikeDataList.
                    if (adapter == null) {
                        adapter = new AgreeItemAdapter(mLikeDataList);
                        mXRecyclerView.setAdapter(adapter);
                        mXRecyclerView.refreshComplete();
                    } else {
                        mXRecyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        mXRecyclerView.refreshComplete();
        if(!isRefresh)
            page--;
    }

    /**
     * Binds each LikeData to an agree_item row showing avatar and nickname.
     */
    class AgreeItemAdapter extends RecyclerView.Adapter<AgreeItemAdapter.ViewHolder> {

        private List<LikeData> itemList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView name;
            View view;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.name);
            }
        }

        public AgreeItemAdapter(List<LikeData> itemList) {
            this.itemList = itemList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agree_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AgreeItemAdapter.ViewHolder viewHolder, int position) {
            final LikeData item = itemList.get(position);
            Glide.with(getContext()).load(item.getAvatar()).into(viewHolder.avatar);
            viewHolder.name.setText(item.getNickname());
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final, so the click listener uses the row bound at this moment and
                    // opens the liker's homepage by user_id.
                    UserHomepageActivity.actionStart(getContext(), item.getUser_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }

    /**
     * Gson target for one like_lists entry; its fields are set only by deserialisation.
     */
    class LikeData {
        private int user_id;
        private String nickname,avatar;

        public int getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

}
