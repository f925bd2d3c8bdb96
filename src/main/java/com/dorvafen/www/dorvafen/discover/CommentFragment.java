/*
 * Shows a paged list of comments on one dynamic, loaded from the comment_lists endpoint into
 * mCommentDataList and drawn by CommentItemAdapter. First load and pull-to-refresh request page 1
 * and replace the rows; load-more requests the next page and appends, with loadFailed undoing the
 * page step when it fails. setDynamic_id must be called before initData because each request sends
 * mDynamic_id. Tapping a comment's avatar opens that commenter's homepage.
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

public class CommentFragment extends BaseFragment implements View.OnClickListener, HeaderScrollHelper.ScrollableContainer {
    private XRecyclerView mXRecyclerView;
    /**
     * Shared by reference with the adapter, so changes here become visible after
     * notifyDataSetChanged.
     */
    List<CommentData> mCommentDataList = new ArrayList<>();
    /**
     * Checked in the response callback, so it holds the value set by the most recent refresh or
     * load-more, not the one in force when the request was sent.
     */
    private boolean isRefresh = false;
    private int page;
    /**
     * Defaults to 0 when setDynamic_id has not been called.
     */
    private int mDynamic_id;
    private EmptyTipView empty_tip;
    private CommentItemAdapter adapter;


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
        empty_tip=(EmptyTipView)getView().findViewById(R.id.empty_tip);
        // Needs the fragment's view to exist, since getView() is dereferenced directly.
        mXRecyclerView = (XRecyclerView) getView().findViewById(R.id.content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // Page is raised before asking; e.g. after pages 1 and 2 have loaded, this asks
                // for 3, and if that fails loadFailed sets page back to 2.
                page++;
                isRefresh = false;
                getData(page);
            }
        });
    }

    @Override
    public void initData() {
        // The first load counts as a refresh, so a success replaces the list and a failure does
        // not change page.
        isRefresh = true;
        page = 1;
        getData(page);
    }

    @Override
    public int setLayout() {
        return R.layout.comment_fg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public View getScrollableView() {
        // Handed to the header scroll container as this tab's scrollable view.
        return mXRecyclerView;
    }

    private void getData(int mpage) {
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_id", String.valueOf(mDynamic_id));
        params.put("page", String.valueOf(mpage));
        HttpUtil.getInstance().getRequest("https://api.app.example/v1/user_dynamic/comment_lists.html", params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body ends the indicator, rolls back a load-more page and shows a toast.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                // Assumes the body parses to a JSON object.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                // A body with error_msg is treated as a failure; its error_code is read as an int
                // and both are passed to handleErrorMsg.
                if (jsonObject.has("error_msg")) {
                    loadFailed();
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                } else {
                    JsonArray jsonArray = jsonObject.get("comment_lists").getAsJsonArray();
                    // Gson fills each CommentData by field name from the entry's user_id,
                    // nickname, avatar, content and comment_time keys.
                    List<CommentData> commentDatas = new Gson().fromJson(jsonArray, new TypeToken<List<CommentData>>() {
                    }.getType());
                    // Refresh clears old rows before adding, so page 1 replaces the list;
                    // load-more keeps them and appends.
                    if (isRefresh)
                        mCommentDataList.clear();
                    mCommentDataList.addAll(commentDatas);
                    // Tested after merging, so the empty tip shows only when no comments are held
                    // at all.
                    if (mCommentDataList.isEmpty()){
                        empty_tip.setVisibility(View.VISIBLE);
                    }else{
                        empty_tip.setVisibility(View.GONE);
                    }
                    // The first successful response creates and attaches the adapter over
                    // mCommentDataList; later ones only notify it.
                    if (adapter == null) {
                        adapter = new CommentItemAdapter(mCommentDataList);
                        mXRecyclerView.setAdapter(adapter);
                        mXRecyclerView.refreshComplete();
                    } else {
                        // refreshComplete ends the pull or load indicator.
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
     * Binds each CommentData to a comment_item row.
     */
    public class CommentItemAdapter extends RecyclerView.Adapter<CommentItemAdapter.ViewHolder> {

        private List<CommentData> itemList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView commit_name;
            TextView commit_content;
            TextView address;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.avatar);
                commit_name = itemView.findViewById(R.id.commit_name);
                commit_content = itemView.findViewById(R.id.commit_content);
                address = itemView.findViewById(R.id.address);
            }
        }

        public CommentItemAdapter(List<CommentData> itemList) {
            this.itemList = itemList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final CommentData item = itemList.get(position);
            viewHolder.commit_name.setText(item.getNickname());
            Glide.with(getContext()).load(item.getAvatar()).into(viewHolder.avatar);
            viewHolder.commit_content.setText(item.getContent());
            // The address view shows the comment's comment_time value.
            viewHolder.address.setText(item.getComment_time());
            // Only the avatar is clickable; item is captured as final, so the listener opens the
            // homepage of the user bound to this row.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Gson target for one comment_lists entry, filled only by deserialisation.
     */
    class CommentData {
        private int user_id;
        private String nickname,avatar,content,comment_time;

        public int getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getComment_time() {
            return comment_time;
        }
    }
}
