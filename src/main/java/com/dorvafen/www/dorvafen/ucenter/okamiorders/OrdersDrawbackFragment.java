/*
 * Shows a paged list of orders fetched with type "2", and lets the user refuse or agree to a
 * refund on a row after a confirmation dialog. The refresh and load-more callbacks set page and
 * isRefresh, then setData sends the list request. Its callback either replaces or appends to
 * mOrderDataList, which the adapter reads directly, or calls loadFailed to undo the page step.
 * Refund actions post the order id of the tapped row. On success they write the returned status
 * and status text into that same list entry and redraw only its row.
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

public class OrdersDrawbackFragment extends BaseFragment implements OrderItemAdapter.OnItemClickListener{
    /**
     * The adapter is built on this very list and holds it by reference, so callbacks change its
     * contents with clear and addAll rather than replacing it.
     */
    List<OrderData> mOrderDataList = new ArrayList<>();
    private XRecyclerView mXRecyclerView;
    private OrderItemAdapter adapter;
    private EmptyTipView empty_tip;


    /**
     * Page last asked of the server, starting at 1; load-more raises it before the request, and
     * loadFailed lowers it again if that request fails.
     */
    private int page;
    /**
     * True while the latest request is a refresh, so its result replaces the list instead of being
     * added to it. The flag is read when a response arrives, not when the request is sent.
     */
    private boolean isRefresh = false;

    @Override
    public void initView() {
        // Views are looked up from getView(), so this must run after the layout from setLayout has
        // been inflated.
        empty_tip = getView().findViewById(R.id.empty_tip);
        mXRecyclerView = getView().findViewById(R.id.records_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mXRecyclerView.setLayoutManager(manager);

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, however far the user had scrolled.
                page = 1;
                isRefresh = true;
              setData(page);
            }

            @Override
            public void onLoadMore() {
                // Advances before sending, e.g. from page 2 to 3; a failed request brings it back
                // to 2.
                page++;
                isRefresh = false;
                setData(page);
            }
        });

    }

    @Override
    public void initData() {
        // The first load uses the same path as a pull-to-refresh, so the list starts empty and
        // gets page 1.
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
        // Opens the detail screen for the order id at the tapped data index.
        OrderDetailActivity.actionStart(getContext(),mOrderDataList.get(position).getOrder_id());
    }

    @Override
    public void onTakeOrderClick(int position, View view) {

    }

    @Override
    public void onDenyDrawbackClick(final int position, View view) {
        // Asks for confirmation first; only the positive button calls denyDrawback, and both
        // buttons dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要执行此操作吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                denyDrawback(position);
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
    public void onTakeDrawbackClick(final int position, View view) {
        // Same confirmation flow as onDenyDrawbackClick, but the positive button calls
        // takeDrawback.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要执行此操作吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeDrawback(position);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends a GET for one page of the list. The parameter shadows the field, so the value sent is
     * whatever the caller passed, which here is always the field itself.
     */
    private void setData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page",String.valueOf(page));
        // Selects which orders the server returns; the record list asks the same endpoint for type
        // "1".
        params.put("type","2");
        HttpUtil.getInstance().getRequest("https://api.shop.example/v1/okami_order/lists.html", params, getContext(),new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                // An empty body counts as a failure: the page step is undone and the user is told
                // to retry.
                if (TextUtils.isEmpty(response)){
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                }else {
                    try {
                        // Parse throws on malformed text, and the cast throws if the body is valid
                        // JSON but not an object; both end in the catch below, which also calls
                        // loadFailed.
                        JsonObject json = (JsonObject) new JsonParser().parse(response);
                        // A body with error_msg is a server-side failure even though the HTTP call
                        // succeeded; error_code is expected alongside it.
                        if (json.has("error_msg")){
                            loadFailed();
                            handleErrorMsg(json.get("error_msg").getAsString(),json.get("error_code").getAsInt());
                        }else {
                            // Gson turns the order_lists array into OrderData objects; a missing
                            // key makes get return null and the call throw, which the catch
                            // handles.
                            JsonArray jsonArray = json.get("order_lists").getAsJsonArray();
                            List<OrderData> list = new Gson().fromJson(jsonArray,new TypeToken<List<OrderData>>() {}.getType());
                            // Refresh replaces the list; load-more appends, e.g. 10 rows plus a
                            // page of 10 gives 20.
                            if (isRefresh){
                                mOrderDataList.clear();
                            }
                            mOrderDataList.addAll(list);
                            // Emptiness is checked on the combined list, so a load-more that
                            // returns nothing leaves earlier rows showing, keeps the tip hidden
                            // and keeps page advanced.
                            if (mOrderDataList.isEmpty()){
                                empty_tip.setVisibility(View.VISIBLE);
                            }else {
                                empty_tip.setVisibility(View.GONE);
                            }
                            // The adapter is created on the first successful response; later
                            // responses redraw all rows. Each ends the refresh or load-more state.
                            if (adapter == null){
                                adapter = new OrderItemAdapter(mOrderDataList,getContext());
                                adapter.setOnItemClickListener(OrdersDrawbackFragment.this);
                                mXRecyclerView.setAdapter(adapter);
                                mXRecyclerView.refreshComplete();
                            }else {
                                mXRecyclerView.refreshComplete();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception e){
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

    private void denyDrawback(final int position) {
        // The order id is read now, before the request, from the row the user confirmed; position
        // itself is reused when the response arrives.
        int order_id = mOrderDataList.get(position).getOrder_id();
        Map<String,String> params = new HashMap<>();
        params.put("order_id",String.valueOf(order_id));
        // POSTs the refusal for that order id; network errors go only to the base callback, so the
        // row stays as it was.
        HttpUtil.getInstance().postRequest("https://api.shop.example/v1/okami_order/refuse_refund.html", params, getContext(),new MyStringCallBack(){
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
                            // On success the server sends a message plus the new status, and the
                            // local row is updated from it instead of reloading the whole list.
                            toastShort(json.get("success_msg").getAsString());

                            int status = json.get("status").getAsInt();
                            String statusText = json.get("status_text").getAsString();

                            mOrderDataList.get(position).setStatus(status);
                            mOrderDataList.get(position).setStatus_text(statusText);
                            // Redraws only this row; the index passed is one past the data index,
                            // e.g. the order at position 0 is notified as row 1.
                            adapter.notifyItemChanged(position + 1);

                        }
                    }catch (Exception e){
                        // Parse or missing-field errors are shown as a toast and leave the row
                        // unchanged.
                        toastShort(e.getMessage());
                    }
                }
            }
        });
    }

    private void takeDrawback(final int position) {
        // Mirrors denyDrawback, differing only in the endpoint, which agrees to the refund.
        int order_id = mOrderDataList.get(position).getOrder_id();
        Map<String,String> params = new HashMap<>();
        params.put("order_id",String.valueOf(order_id));
        HttpUtil.getInstance().postRequest("https://api.shop.example/v1/okami_order/agree_refund.html", params, getContext(),new MyStringCallBack(){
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


                            int status = json.get("status").getAsInt();
                            String statusText = json.get("status_text").getAsString();

                            mOrderDataList.get(position).setStatus(status);
                            mOrderDataList.get(position).setStatus_text(statusText);
                            // Same one-row offset as in denyDrawback: data index 4 is notified as
                            // row 5.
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
