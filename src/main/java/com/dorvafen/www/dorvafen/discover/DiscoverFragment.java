/*
 * Shows a paged feed of user posts in a pull-to-refresh list and lets the user open a post or like
 * and unlike it. The loading listener sets page and isRefresh, and getData sends the request. Its
 * callback replaces or extends mUserDynamicList, which the adapter shares by reference. Failures
 * go through loadFailed, which ends the spinner and gives back the page of a failed load-more. A
 * like tap picks dynamicLike or dynamicCancelLike from the entry's like_status, and each changes
 * the entry and its row only after the server reports success.
 */
package com.dorvafen.www.dorvafen.discover;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.home.PublicMyTrendActivity;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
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

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, UserDynamicListAdapter.OnItemClickListener {

    private XRecyclerView mXRecyclerView;
    private UserDynamicListAdapter adapter;
    /**
     * Last page asked for, starting at 1; load-more raises it before the request and loadFailed
     * lowers it again if that request fails.
     */
    private int page;
    /**
     * getData replaces or appends entries here, and the like handlers update the tapped entry in
     * place.
     */
    List<UserDynamicData> mUserDynamicList = new ArrayList<>();
    /**
     * True for an initial load or pull-to-refresh, false for load-more; getData's callback reads
     * it to choose between replacing and appending, and loadFailed reads it to decide whether to
     * give back the page.
     */
    private boolean isRefresh = false;
    private EmptyTipView empty_tip;
    private ImageView add_trend;

    @Override
    public int setLayout() {
        return R.layout.bar_discover_fragment;
    }

    @Override
    public void initView() {
        empty_tip = (EmptyTipView)getView().findViewById(R.id.empty_tip);
        add_trend = (ImageView)getView().findViewById(R.id.add_trend);
        add_trend.setOnClickListener(this);
        mXRecyclerView = (XRecyclerView)getView().findViewById(R.id.d_trend_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, so the list is rebuilt rather
                // than extended.
                page = 1;
                isRefresh = true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request: from page 2 this asks for 3, and if that fails
                // loadFailed puts page back to 2, so the next load-more asks for 3 again.
                ++page;
                isRefresh = false;
                getData(page);
            }
        });
    }

    @Override
    public void initData() {
        isRefresh = true;
        page = 1;
        getData(page);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.add_trend:
                startActivity(new Intent(getContext(), PublicMyTrendActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // Opens the detail screen for the tapped entry by its dynamic id.
        TrendDetailActivity.actionStart(getContext(), mUserDynamicList.get(position).getDynamic_id());
    }

    @Override
    public void onItemLikeClick(int position, View view) {
        // Status 1 sends a cancel; any other value sends a like.
        if(mUserDynamicList.get(position).getLike_status() == 1){//已点赞
            dynamicCancelLike(position);
        }else{
            dynamicLike(position);
        }
    }

    /**
     * Fetches one page, sending the page number as the only parameter, and merges the result into
     * mUserDynamicList according to isRefresh.
     */
    private void getData(int page) {
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String url = "https://api.social-feed.example/v1/user_dynamic/lists.html";
        HttpUtil.getInstance().getRequest(url, params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body counts as a failure, so the spinner stops and a load-more page is
                // given back.
                if(TextUtils.isEmpty(response)){
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject mJsonObject = (JsonObject)new JsonParser().parse(response);
                    // The server reports an error by including error_msg in the JSON; its text and
                    // error_code go to the base class handler.
                    if(mJsonObject.has("error_msg")){
                        loadFailed();
                        handleErrorMsg(mJsonObject.get("error_msg").getAsString(), mJsonObject.get("error_code").getAsInt());
                    }else{
                        JsonArray dynamicLists = mJsonObject.get("dynamic_lists").getAsJsonArray();
                        // Gson maps each array element onto UserDynamicData by field name.
                        List<UserDynamicData> lists = new Gson().fromJson(dynamicLists, new TypeToken<List<UserDynamicData>>(){}.getType());
                        // Old entries are dropped only on refresh, so a refresh that returns an
                        // empty array leaves the list empty and shows the empty tip.
                        if(isRefresh)
                            mUserDynamicList.clear();
                        mUserDynamicList.addAll(lists);
                        if(mUserDynamicList.isEmpty()){
                            empty_tip.setVisibility(View.VISIBLE);
                        }else{
                            empty_tip.setVisibility(View.GONE);
                        }
                        // The adapter is made on the first successful response and holds
                        // mUserDynamicList itself, so later loads only change the list and call
                        // notifyDataSetChanged.
                        if(adapter == null){
                            adapter = new UserDynamicListAdapter(mUserDynamicList, getContext());
                            adapter.setOnItemClickListener(DiscoverFragment.this);
                            mXRecyclerView.setAdapter(adapter);
                            mXRecyclerView.refreshComplete();
                        }else{
                            mXRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                  // A parse or cast problem, such as a body that is not a JSON object or a missing
                  // dynamic_lists key, is handled like a failed request, and its message is shown.
                  loadFailed();
                  toastShort(e.getMessage());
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

    private void dynamicLike(int position) {
        // The entry is captured so the callback changes this object even if positions shift while
        // the request runs.
        final UserDynamicData item = mUserDynamicList.get(position);
        int dynamic_id = item.getDynamic_id();
        Map<String,String> params = new HashMap<>();
        params.put("dynamic_id", String.valueOf(dynamic_id));
        String url = "https://api.social-feed.example/v1/user_dynamic/like.html";
        HttpUtil.getInstance().postRequest(url, params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if(TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject mJsonObject = (JsonObject)new JsonParser().parse(response);
                    if(mJsonObject.has("error_msg")){
                        handleErrorMsg(mJsonObject.get("error_msg").getAsString(), mJsonObject.get("error_code").getAsInt());
                    }else{
                        toastShort(mJsonObject.get("success_msg").getAsString());
                        // Local state changes only on success: the entry is marked liked (1) and
                        // its count goes up by one, without reloading the page.
                        item.setLike_status(1);
                        item.setLikes(item.getLikes() + 1);
                        // The row is found again by identity and its index shifted by one before
                        // notifying, with the payload "like".
                        adapter.notifyItemChanged(mUserDynamicList.indexOf(item) + 1, "like");
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    private void dynamicCancelLike(int position) {
        final UserDynamicData item = mUserDynamicList.get(position);
        int dynamic_id = item.getDynamic_id();
        Map<String,String> params = new HashMap<>();
        params.put("dynamic_id", String.valueOf(dynamic_id));
        String url = "https://api.social-feed.example/v1/user_dynamic/cancel_like.html";
        HttpUtil.getInstance().postRequest(url, params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if(TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject mJsonObject = (JsonObject)new JsonParser().parse(response);
                    if(mJsonObject.has("error_msg")){
                        handleErrorMsg(mJsonObject.get("error_msg").getAsString(), mJsonObject.get("error_code").getAsInt());
                    }else{
                        toastShort(mJsonObject.get("success_msg").getAsString());
                        // Status 2 marks the entry as not liked, so the next tap on it sends a
                        // like again, and the count drops by one.
                        item.setLike_status(2);
                        item.setLikes(item.getLikes() - 1);
                        adapter.notifyItemChanged(mUserDynamicList.indexOf(item) + 1, "like");
                    }
                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }


}
