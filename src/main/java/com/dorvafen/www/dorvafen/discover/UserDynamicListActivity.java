/*
 * Shows one user's posts in a paged pull-to-refresh list and lets the viewer like or unlike each
 * one. initData reads the user id from the launch intent and fetches page 1. The XRecyclerView
 * refresh and load-more callbacks reset or advance the shared page counter and set isRefresh
 * before calling getData. The response handler then replaces or extends mUserDynamicList, which
 * the adapter holds by reference. Row clicks open the detail screen, while like clicks send a like
 * or cancel-like request and, on success, update that item and redraw only its like views through
 * a "like" payload.
 */
package com.dorvafen.www.dorvafen.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvafen.www.dorvafen.BaseActivity;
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

public class UserDynamicListActivity extends BaseActivity implements View.OnClickListener, UserDynamicListAdapter.OnItemClickListener {

    private ImageView add_trend;
    private XRecyclerView mXRecyclerView;
    private EmptyTipView empty_tip;
    /**
     * Read from the "user_id" extra, or 0 when the extra is absent, and sent with every list
     * request.
     */
    private int mUser_id;
    /**
     * One-based number of the page last asked for: refresh sets it to 1, load-more adds 1, and a
     * failed load-more takes the 1 back in loadFailed.
     */
    private int page;
    /**
     * The adapter receives this same list instance, so clearing or appending here and then
     * notifying the adapter is what changes the rows.
     */
    List<UserDynamicData> mUserDynamicList = new ArrayList<>();
    private UserDynamicListAdapter adapter;
    /**
     * Tells the response handler whether to clear before appending, and tells loadFailed whether
     * to roll back the page. It starts false, so a failed first load drops page from 1 to 0 and
     * the next load-more asks for page 1 again.
     */
    private boolean isRefresh = false;

    /**
     * Builds the intent with the "user_id" extra that initData reads back.
     */
    public static void actionStart(Context context, int user_id) {
        Intent intent = new Intent(context, UserDynamicListActivity.class);
        intent.putExtra("user_id", user_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_my_trend;
    }

    @Override
    public void initView() {
        add_trend = (ImageView) findViewById(R.id.add_trend);
        add_trend.setOnClickListener(this);
        empty_tip = (EmptyTipView) findViewById(R.id.empty_tip);
        mXRecyclerView = (XRecyclerView) findViewById(R.id.my_trend);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        mXRecyclerView.setLayoutManager(mLayoutManager);

        // Refresh always restarts at page 1 and replaces the list; load-more asks for the next
        // page and appends, e.g. after page 3 has loaded it requests page 4.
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
        mUser_id = getIntent().getIntExtra("user_id", 0);
        page = 1;
        getData(page);
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled here; row and like clicks come through the adapter
        // listener methods below.
        switch (view.getId()) {
            case R.id.add_trend:
                startActivity(new Intent(this, PublicMyTrendActivity.class));
                break;

            default:
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // The position comes from the adapter and indexes mUserDynamicList directly.
        TrendDetailActivity.actionStart(this, mUserDynamicList.get(position).getDynamic_id());
    }

    @Override
    public void onItemLikeClick(int position, View view) {
        // Status 1 means already liked, so the click cancels; any other value sends a like, and a
        // successful cancel stores 2.
        if (mUserDynamicList.get(position).getLike_status() == 1) {
            dynamicCancelLike(position);
        } else {
            dynamicLike(position);
        }
    }

    /**
     * Sends user_id and page as string parameters in a GET request; the result arrives later in
     * the callback, which reads isRefresh and page as they are then.
     */
    private void getData(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(mUser_id));
        map.put("page", String.valueOf(page));
        HttpUtil.getInstance().getRequest("https://api.trendapp.example/v1/user_dynamic/personal_lists.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body counts as a failed load and also shows a toast.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = (JsonObject) parser.parse(response);
                    // The server reports failure with error_msg and error_code instead of a list,
                    // and the current list is left as it was.
                    if (object.has("error_msg")) {
                        loadFailed();
                        handleErrorMsg(object.get("error_msg").getAsString(),
                                object.get("error_code").getAsInt());
                    } else {
                        // A missing "dynamic_lists" key or a non-array value throws and ends up in
                        // the catch below.
                        JsonArray element = object.get("dynamic_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        List<UserDynamicData> data = gson.fromJson(element, new TypeToken<List<UserDynamicData>>() {
                        }.getType());
                        // Refresh replaces the list and load-more appends, e.g. a page of 10 added
                        // to 20 loaded items gives 30 rows.
                        if (isRefresh) {
                            mUserDynamicList.clear();
                        }
                        mUserDynamicList.addAll(data);
                        // The empty tip depends on the whole list, so a later page that returns
                        // nothing keeps the tip hidden.
                        if (mUserDynamicList.isEmpty()) {
                            empty_tip.setVisibility(View.VISIBLE);
                        } else {
                            empty_tip.setVisibility(View.GONE);
                        }
                        // The adapter is created on the first successful response and bound to the
                        // shared list; later responses only notify it.
                        if (adapter == null) {
                            adapter = new UserDynamicListAdapter(mUserDynamicList, UserDynamicListActivity.this);
                            adapter.setOnItemClickListener(UserDynamicListActivity.this);
                            mXRecyclerView.setAdapter(adapter);
                            mXRecyclerView.refreshComplete();
                        } else {
                            mXRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    // Any parse or cast failure ends the loading state like a network error and
                    // shows the exception message.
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
     * Keeps the item object, not only its position; on success that object is changed and its
     * current row is found again with indexOf.
     */
    private void dynamicLike(final int position) {
        final UserDynamicData item = mUserDynamicList.get(position);
        int dynamic_id = item.getDynamic_id();
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id", String.valueOf(dynamic_id));
        HttpUtil.getInstance().postRequest("https://api.trendapp.example/v1/user_dynamic/like.html", map, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure changes nothing, so the like state shown stays as before.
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
                    JsonObject object = (JsonObject) parser.parse(response);
                    if (object.has("error_msg")) {
                        handleErrorMsg(object.get("error_msg").getAsString(),
                                object.get("error_code").getAsInt());
                    } else {
                        toastShort(object.get("success_msg").getAsString());
                        // The count is bumped locally instead of reloading the page.
                        item.setLike_status(1);
                        item.setLikes(item.getLikes() + 1);
                        // 列表带有刷新头，适配器位置需加1
                        adapter.notifyItemChanged(mUserDynamicList.indexOf(item) + 1, "like");
                    }

                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors dynamicLike, but on success it stores status 2 and lowers the like count by one.
     */
    private void dynamicCancelLike(final int position) {
        final UserDynamicData item = mUserDynamicList.get(position);
        int dynamic_id = item.getDynamic_id();
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_id", String.valueOf(dynamic_id));
        HttpUtil.getInstance().postRequest("https://api.trendapp.example/v1/user_dynamic/cancel_like.html", map, this, new MyStringCallBack() {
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
                    JsonObject object = (JsonObject) parser.parse(response);
                    if (object.has("error_msg")) {
                        handleErrorMsg(object.get("error_msg").getAsString(),
                                object.get("error_code").getAsInt());
                    } else {
                        toastShort(object.get("success_msg").getAsString());
                        item.setLike_status(2);
                        item.setLikes(item.getLikes() - 1);
                        // The same plus-one header offset as in dynamicLike applies here.
                        adapter.notifyItemChanged(mUserDynamicList.indexOf(item) + 1, "like");
                    }

                } catch (Exception e) {
                    toastShort(e.getMessage());
                }
            }
        });
    }
}
