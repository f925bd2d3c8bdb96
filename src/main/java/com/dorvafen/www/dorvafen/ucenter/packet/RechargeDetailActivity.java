/*
 * Lists the wallet's account records page by page in an XRecyclerView. initData loads page 1,
 * pull-to-refresh reloads page 1 and replaces the list, and load-more appends the next page. Every
 * request goes through getData, which parses account_lists into AccountData and appends the
 * entries to mAccountDataList, the one list the adapter shows. The isRefresh flag set by the
 * listener tells getData whether to clear first and tells loadFailed whether to give the page
 * back.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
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

public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView mXRecyclerView;
    private RechargeDetailAdapter adapter;
    /**
     * Shared with the adapter by reference, so clearing and appending here, followed by
     * notifyDataSetChanged, is how new pages appear.
     */
    List<AccountData> mAccountDataList = new ArrayList<>();
    /**
     * Page of the latest request, starting at 1; load-more moves it ahead and loadFailed moves it
     * back.
     */
    private int page; //记录当前请求的页数
    /**
     * Set only by the loading listener; initData leaves it false, so the first page is appended to
     * the still empty list.
     */
    private boolean isRefresh = false;  //记录是否是刷新请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView() {
        mXRecyclerView = (XRecyclerView) findViewById(R.id.recharge_detail_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1 and, on success, clears the list, dropping
                // every page loaded so far.
                page=1;
                isRefresh=true;
                getData(page);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; a failed request gives it back, so the
                // next load-more asks for the same page again.
                page++;
                isRefresh=false;
                getData(page);
            }
        });
    }

    @Override
    public void initData() {
        page=1;
        // If this first load fails, loadFailed sees isRefresh false and leaves page at 0, so the
        // next load-more asks for page 1 again.
        getData(page);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_recharge_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Shows one record per row from the list it was given; it holds the same list object as
     * mAccountDataList.
     */
    class RechargeDetailAdapter extends RecyclerView.Adapter<RechargeDetailAdapter.ViewHolder> {
        private List<AccountData> mAccountItems;

        public RechargeDetailAdapter(List<AccountData> accountItems) {
            mAccountItems = accountItems;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title, time, account;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                time = (TextView) itemView.findViewById(R.id.time);
                account = (TextView) itemView.findViewById(R.id.account);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AccountData accountData = mAccountItems.get(position);
            holder.tv_title.setText(accountData.getContent());
            holder.time.setText(accountData.getAccount_time());
            holder.account.setText(accountData.getAmount());
        }


        @Override
        public int getItemCount() {
            return mAccountItems.size();
        }
    }

    /**
     * Field names match the JSON keys of each account_lists entry so that Gson can fill them.
     */
    class AccountData {
        private String content;
        private String amount;
        private String account_time;

        public String getContent() {
            return content;
        }

        public String getAmount() {
            return amount;
        }

        public String getAccount_time() {
            return account_time;
        }
    }

    /**
     * GETs one page of account records, sending the page number and a fixed type of 0. Every
     * failure path calls loadFailed so the loading indicator stops.
     */
    private void getData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("type", "0");
        HttpUtil.getInstance().getRequest("https://api.walletshop.example/v1/user_wallet/account_lists.html", params, this, new MyStringCallBack() {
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
                } else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        if (jsonObject.has("error_msg")) {
                            loadFailed();
                            //是错误的返回信息
                            String errMsg = jsonObject.get("error_msg").getAsString();
                            int errorCode = jsonObject.get("error_code").getAsInt();
                            handleErrorMsg(errMsg, errorCode);
                        } else {
                            //是需要的数据格式
                            JsonArray accountLists = jsonObject.get("account_lists").getAsJsonArray();
                            Gson gson = new Gson();
                            List<AccountData> accountDataList = gson.fromJson(accountLists, new TypeToken<List<AccountData>>() {
                            }.getType());
                            // A refresh replaces and a load-more appends: with 10 rows loaded, a
                            // refresh returning 10 leaves 10 rows, while a load-more returning 10
                            // leaves 20.
                            if(isRefresh){
                                mAccountDataList.clear();
                            }
                            mAccountDataList.addAll(accountDataList);
                            // The first successful response creates and attaches the adapter.
                            // Every successful response ends the refresh or load-more.
                            if (adapter==null){
                                adapter = new RechargeDetailAdapter(mAccountDataList);
                                mXRecyclerView.setAdapter(adapter); //适配器只在首次请求时实例化，之后的请求只刷新数据
                                mXRecyclerView.refreshComplete();
                            }else {
                                mXRecyclerView.refreshComplete();
                                // The list object is the same one the adapter holds, so a full
                                // data-change notification is enough.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        loadFailed();
                        toastShort(e.getMessage());
                    }
                }
            }
        });
    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        mXRecyclerView.refreshComplete();
        // After a refresh the page is already 1 and stays there; only a failed load-more steps
        // back, for example from page 3 to 2.
        if(!isRefresh)
            page--;
    }
}
