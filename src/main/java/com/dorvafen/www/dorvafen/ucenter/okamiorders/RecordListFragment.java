/*
 * Shows a paged list of orders fetched with type "1", and lets the user take an order from a row
 * after confirming. Refresh and load-more callbacks set page and isRefresh before setData requests
 * a page. The response replaces or extends mOrderDataList, the same list the adapter draws, while
 * a failure goes through loadFailed to give back a load-more's page step. Taking an order posts
 * the row's order id and writes the returned status and status text into that row, redrawing it
 * alone. The refund callbacks of the shared item listener are left empty.
 */
package com.dorvafen.www.dorvafen.ucenter.okamiorders;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.EmptyTipView;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.orders.OrderDetailActivity;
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

public class RecordListFragment extends BaseFragment implements OrderItemAdapter.OnItemClickListener {

    /**
     * Handed to the adapter by reference, so it is only ever changed in place.
     */
    List<OrderData> mOrderDataList = new ArrayList<>();
    private XRecyclerView mXRecyclerView;
    private OrderItemAdapter adapter;
    private EmptyTipView empty_tip;

    /**
     * Current page, beginning at 1 and raised by each load-more.
     */
    private int page;
    /**
     * Decides whether the next successful response clears the list first; it is read when the
     * response arrives.
     */
    private boolean isRefresh = false;

    @Override
    public void initView() {
        empty_tip = getView().findViewById(R.id.empty_tip);
        // Both views come from the inflated layout, so this depends on getView() being non-null at
        // this point.
        mXRecyclerView = getView().findViewById(R.id.records_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mXRecyclerView.setLayoutManager(manager);

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                setData(page);
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page before the request; loadFailed steps back, e.g. a failed
                // page 4 leaves page at 3.
                page++;
                isRefresh = false;
                setData(page);
            }
        });

    }

    @Override
    public void initData() {
        // The initial load behaves as a refresh: page 1 and a clear before adding.
        page = 1;
        isRefresh = true;
        setData(page);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public int setLayout() {
        return R.layout.recored_list;
    }

    @Override
    public void onItemClick(int position, View view) {
        OrderDetailActivity.actionStart(getContext(), mOrderDataList.get(position).getOrder_id());
    }

    @Override
    public void onTakeOrderClick(final int position, View view) {
        // The order is taken only if the user confirms; either button closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确认要接此单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeOrder(position);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDenyDrawbackClick(int position, View view) {
    }

    @Override
    public void onTakeDrawbackClick(int position, View view) {
    }


    private void setData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Type "1" selects which orders the shared list endpoint returns.
        params.put("type", "1");
        HttpUtil.getInstance().getRequest("https://api.shop.example/v1/okami_order/lists.html", params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                // An empty body is handled like a network error, plus a retry message.
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        // Malformed text or a non-object body throws and falls into the catch,
                        // which treats it as a failed load.
                        JsonObject json = (JsonObject) new JsonParser().parse(response);
                        if (json.has("error_msg")) {
                            loadFailed();
                            handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                        } else {
                            // A missing order_lists key makes get return null and the call throw,
                            // again reaching the catch.
                            JsonArray jsonArray = json.get("order_lists").getAsJsonArray();
                            List<OrderData> list = new Gson().fromJson(jsonArray, new TypeToken<List<OrderData>>() {
                            }.getType());
                            // Only a refresh discards existing rows; a load-more appends to them.
                            if (isRefresh) {
                                mOrderDataList.clear();
                            }
                            mOrderDataList.addAll(list);
                            // The check covers the whole list, so an empty load-more page keeps
                            // the tip hidden while earlier rows remain.
                            if (mOrderDataList.isEmpty()){
                                empty_tip.setVisibility(View.VISIBLE);
                            }else {
                                empty_tip.setVisibility(View.GONE);
                            }
                            // The first success creates and attaches the adapter; after that,
                            // redraw every row. Each success ends the loading state.
                            if (adapter == null){
                                adapter = new OrderItemAdapter(mOrderDataList,getContext());
                                adapter.setOnItemClickListener(RecordListFragment.this);
                                mXRecyclerView.setAdapter(adapter);
                                mXRecyclerView.refreshComplete();
                            }else {
                                mXRecyclerView.refreshComplete();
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
        if(!isRefresh)
            page--;
    }

    private void takeOrder(final int position) {
        // Reads the order id before the request; position is kept and reused when the response
        // arrives.
        int order_id = mOrderDataList.get(position).getOrder_id();
        Map<String,String> params = new HashMap<>();
        params.put("order_id",String.valueOf(order_id));
        // On a network error only the base callback runs, so the row keeps its old status.
        HttpUtil.getInstance().postRequest("https://api.shop.example/v1/okami_order/receipt.html", params, getContext(),new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                }else {
                    try {
                        JsonObject json = (JsonObject) new JsonParser().parse(response);
                        if (json.has("error_msg")){
                            handleErrorMsg(json.get("error_msg").getAsString(),json.get("error_code").getAsInt());
                        }else {


                            toastShort(json.get("success_msg").getAsString());

                            // The server returns the new status, which replaces the row's values
                            // instead of triggering a full reload.
                            int status = json.get("status").getAsInt();
                            String statusText = json.get("status_text").getAsString();

                            mOrderDataList.get(position).setStatus(status);
                            mOrderDataList.get(position).setStatus_text(statusText);
                            // Notifies one row, at the data index plus one, e.g. position 2
                            // becomes row 3.
                            adapter.notifyItemChanged(position + 1);

                        }
                    }catch (Exception e){
                        toastShort(e.getMessage());
                    }
                }
            }
        });
    }

}
