/*
 * Loads a paged list of user dynamic posts from the server into an XRecyclerView and lets the user
 * open a post or toggle its like. Pull-to-refresh and onStart request page 1 and replace the list;
 * load-more requests the next page and appends it. The isRefresh flag and the page counter are
 * shared by the loading listener, the network callbacks and loadFailed, which rolls the page back
 * when a load-more fails. Like and unlike post to the server and, on success, update the cached
 * entry's status and count locally instead of reloading the list.
 */
package com.dorvafen.www.dorvafen.home.trend;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.discover.TrendDetailActivity;
import com.dorvafen.www.dorvafen.discover.UserDynamicData;
import com.dorvafen.www.dorvafen.discover.UserDynamicListAdapter;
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

public class HomeLikeFragment extends BaseFragment implements View.OnClickListener, UserDynamicListAdapter.OnItemClickListener {

    /**
     * 可刷新的列表控件
     */
    private XRecyclerView mXRecyclerView;

    /**
     * Page number of the last list request; set to 1 on refresh and in onStart, and raised by one
     * for each load-more.
     */
    private int page;

    private EmptyTipView empty_tip;

    /**
     * Built on the first successful response and reused after that. It holds the same list object
     * as mUserDynamicList, so that list is cleared and filled in place and never reassigned.
     */
    private UserDynamicListAdapter adapter;
    //从服务端获取的数据列表
    List<UserDynamicData> mUserDynamicList = new ArrayList<>();

    /**
     * 是否是下拉,默认不是
     */
    private boolean isRefresh = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }


    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        empty_tip = (EmptyTipView) getView().findViewById(R.id.empty_tip);
        mXRecyclerView = (XRecyclerView) getView().findViewById(R.id.god_trend_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mXRecyclerView.setLayoutManager(layoutManager);
        // Both callbacks set isRefresh before calling getData, because the response handler reads
        // the flag to choose between replacing the list and appending to it.
        mXRecyclerView
                .setLoadingListener(new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        page = 1;
                        isRefresh = true;
                        getData(page);
                    }

                    @Override
                    public void onLoadMore() {
                        // If loading page 3 fails, loadFailed turns the counter back to 2, so the
                        // next load-more asks for page 3 again.
                        page++;
                        isRefresh = false;
                        getData(page);
                    }
                });

    }

    @Override
    public int setLayout() {
        return R.layout.home_trend_layout;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so coming back to it reloads from page 1 and drops
        // any further pages already shown.
        isRefresh = true;
        page = 1;
        getData(page);
    }

    @Override
    public void onItemClick(int position, View view) {

        //动态点击,跳去动态详情
        TrendDetailActivity.actionStart(getContext(), mUserDynamicList.get(position).getDynamic_id());
    }

    @Override
    public void onItemLikeClick(int position, View view) {
        // A status of 1 is what a successful like stores, so it sends an unlike; any other value,
        // such as the 2 stored after an unlike, sends a like.
        if (mUserDynamicList.get(position).getLike_status() == 1) {
            // 取消点赞
            dynamicCancelLike(position);
        } else {
            // 点赞动态
            dynamicLike(position);
        }


    }

    /*
    * 动态列表
    * */
    private void getData(final int page) {
        //使用Map封装请求参数

        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        HttpUtil.getInstance().getRequest("https://api.app.example/v1/user_dynamic/follow_lists.html", params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {

                super.onResponse(response, id);

                // An empty body ends the refresh or load-more and shows a toast. The list stays as
                // it was.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }

                try {
                    JsonParser jsonParser = new JsonParser();
                    // A body that is not a JSON object fails this cast and ends up in the catch
                    // block below.
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(response);


                    // The server reports failure by including error_msg, with error_code beside
                    // it; loadFailed runs first so the spinner stops and the page is rolled back
                    // before the error is handled.
                    if (jsonObject.has("error_msg")) {
                        loadFailed();

                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);

                    } else {
                        // On success the posts sit under dynamic_lists, and Gson turns them into
                        // UserDynamicData objects using the generic type captured by the
                        // TypeToken.
                        JsonArray dynamic_lists = jsonObject.get("dynamic_lists").getAsJsonArray();
                        List<UserDynamicData> list = new Gson().fromJson(dynamic_lists, new TypeToken<List<UserDynamicData>>() {
                        }.getType());

                        // A refresh replaces the list, and a load-more appends the new page to
                        // what is already shown.
                        if (isRefresh) {
                            mUserDynamicList.clear();
                        }

                        mUserDynamicList.addAll(list);


                        // The empty tip follows the whole list, so a load-more that returns no
                        // posts keeps it hidden while earlier posts remain.
                        if (mUserDynamicList.isEmpty()) {
                            empty_tip.setVisibility(View.VISIBLE);
                        } else {
                            empty_tip.setVisibility(View.GONE);
                        }


                        // On the first success the adapter is built and this fragment is
                        // registered for item and like taps; later responses only notify it that
                        // the data changed. In both branches refreshComplete ends the refresh or
                        // load-more in progress.
                        if (adapter == null) {
                            adapter = new UserDynamicListAdapter(mUserDynamicList, getContext());
                            adapter.setOnItemClickListener(HomeLikeFragment.this);
                            mXRecyclerView.setAdapter(adapter);
                            mXRecyclerView.refreshComplete();
                        } else {
                            mXRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (Exception e) {
                    // A parse failure is handled like a network error, and then the exception
                    // message is shown as a toast.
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


    /**
     * 动态点赞
     */
    private void dynamicLike(final int position) {

        // The id comes from the cached entry, and the callback later updates the entry at the same
        // position captured here.
        int dynamic_id = mUserDynamicList.get(position).getDynamic_id();

        //使用Map封装请求参数

        Map<String, String> params = new HashMap<>();

        params.put("dynamic_id", String.valueOf(dynamic_id));

        HttpUtil.getInstance().postRequest("https://api.app.example/v1/user_dynamic/like.html", params, getContext(), new MyStringCallBack() {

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
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(response);

                    // Errors come back under error_msg with error_code; on success, success_msg is
                    // shown and the cached entry is updated.
                    if (jsonObject.has("error_msg")) {
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);
                    } else {
                        String success_msg = jsonObject.get("success_msg").getAsString();

                        toastShort(success_msg);

                        // Marks the entry liked and adds one to its count locally instead of
                        // fetching the list again, then passes the like payload to
                        // notifyItemChanged for that row.
                        mUserDynamicList.get(position).setLike_status(1);
                        mUserDynamicList.get(position).
                                setLikes(mUserDynamicList.get(position).getLikes() + 1);

                        //刷新列表
                        adapter.notifyItemChanged(position + 1, "like");

                    }


                } catch (Exception e) {
                    toastShort(e.getMessage());

                }

            }

        });

    }

    /**
     * 取消动态点赞
     */
    private void dynamicCancelLike(final int position) {

        // Works like dynamicLike but calls the cancel endpoint, with the same handling of an empty
        // body and of error_msg.
        int dynamic_id = mUserDynamicList.get(position).getDynamic_id();

        //使用Map封装请求参数

        Map<String, String> params = new HashMap<>();

        params.put("dynamic_id", String.valueOf(dynamic_id));

        HttpUtil.getInstance().postRequest("https://api.app.example/v1/user_dynamic/cancel_like.html", params, getContext(), new MyStringCallBack() {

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
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(response);

                    if (jsonObject.has("error_msg")) {
                        String error_msg = jsonObject.get("error_msg").getAsString();
                        int error_code = jsonObject.get("error_code").getAsInt();
                        handleErrorMsg(error_msg, error_code);
                    } else {

                        String success_msg = jsonObject.get("success_msg").getAsString();
                        toastShort(success_msg);

                        // Status 2 marks the entry unliked and the count drops by one, so a count
                        // of 5 becomes 4 without a reload.
                        mUserDynamicList.get(position).setLike_status(2);
                        mUserDynamicList.get(position)
                                .setLikes(mUserDynamicList
                                        .get(position).getLikes() - 1);


                        //刷新列表
                        adapter.notifyItemChanged(position + 1, "like");
                    }


                } catch (Exception e) {
                    toastShort(e.getMessage());
                }

            }

        });

    }
}
