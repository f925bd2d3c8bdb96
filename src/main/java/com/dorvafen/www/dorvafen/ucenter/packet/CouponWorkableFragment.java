/*
 * Shows coupons of request type 1 in a list with pull-to-refresh and load-more, fetching one
 * server page per request. The XRecyclerView listener and initData set page and isRefresh before
 * calling setData. On success, setData adds the parsed rows to likeItems (clearing first on
 * refresh), toggles the empty tip, and creates or notifies the adapter. On any failure it calls
 * loadFailed, which stops the spinner and rolls back a load-more's page. Rows use CouponUsedItem
 * and the coupon_workable_item layout, and the adapter shares likeItems by reference.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseFragment;
import com.dorvafen.www.dorvafen.R;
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

public class CouponWorkableFragment extends BaseFragment{
    private XRecyclerView usedRecyclerView;
    private UsedItemAdapter adapter;
    /**
     * Same list object the adapter reads; setData changes it in place and then notifies.
     */
    List<CouponUsedItem> likeItems = new ArrayList<>();
    private EmptyTipView empty_tip;
    /**
     * 1-based page last requested; raised by load-more before sending, reset to 1 by refresh.
     */
    private int page;
    /**
     * Marks whether the latest request is a refresh. A refresh success clears the rows first; a
     * load-more failure steps page back. It starts false, so the first load from initData adds to
     * the empty list.
     */
    private boolean isRefresh = false;

    @Override
    public void initView() {
        // getView is null until the fragment's view has been created, so these lookups need it to
        // exist.
        empty_tip = (EmptyTipView) getView().findViewById(R.id.empty_tip);
        usedRecyclerView = getView().findViewById(R.id.coupon_workable_recycle_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        usedRecyclerView.setLayoutManager(manager);
        usedRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新
                page = 1;
                // Restarting at page 1 with the flag set makes the reply replace the rows instead
                // of extending them.
                isRefresh = true;
                setData(page);
            }

            @Override
            public void onLoadMore() {
                //加载更多
                page ++;
                // Example: with page 4 shown, this asks for 5; a failed reply returns page to 4 so
                // the next load-more asks for 5 again.
                isRefresh = false;
                setData(page);
            }
        });
    }

    @Override
    public void initData() {
        page = 1;
        setData(page);
    }
    /**
     * The page argument shadows the field: the request sends the value passed in, while loadFailed
     * changes the field.
     */
    private void setData(int page) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("page",String.valueOf(page));
        // Type 1 selects this list; CouponUsedFragment sends 2 to the same endpoint.
        params.put("type", "1");
        HttpUtil.getInstance().getRequest("https://api.wallet.example/v1/user_wallet/voucher_lists.html", params, getContext(), new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //出现异常错误输出
                super.onError(call, e, id);
                loadFailed();
            }
            @Override
            public void onResponse(String response, int id){
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {

                    JsonObject json = (JsonObject) new JsonParser().parse(response);
                    if (json.has("error_msg")) {
                        loadFailed();
                        handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                    }else {
                        JsonArray array = json.get("voucher_lists").getAsJsonArray();
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson creates
                        // CouponUsedItem objects with fields filled from same-named JSON keys.
                        List<CouponUsedItem> couponUsedItems = gson.fromJson(array,new TypeToken<List<CouponUsedItem>>(){}.getType());
                        // Example: 15 rows shown and a refresh page of 5 leaves 5; a load-more
                        // page of 5 instead leaves 20, added at the end.
                        if (isRefresh){
                            likeItems.clear();
                        }
                        likeItems.addAll(couponUsedItems);
                        // Tested on all rows so far, so an empty later page does not bring the tip
                        // back while earlier rows exist.
                        if (likeItems.isEmpty()) {
                            empty_tip.setVisibility(View.VISIBLE);
                        }else {
                            empty_tip.setVisibility(View.GONE);
                        }

                        // The first response creates and attaches the adapter; later responses
                        // notify it. Both end the refresh or load-more.
                        if (adapter == null) {
                            adapter = new UsedItemAdapter(likeItems);
                            usedRecyclerView.setAdapter(adapter);
                            usedRecyclerView.refreshComplete();
                        } else {
                            usedRecyclerView.refreshComplete();
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    // Also catches a missing voucher_lists or error_code (NullPointerException)
                    // and a body that is not a JSON object.
                    loadFailed();
                    toastShort(e.getMessage());
                }
            }
        });
    }

    /** Ends the refresh or load-more of a failed request; a failed load-more gives its page back, to be asked again. */
    private void loadFailed() {
        usedRecyclerView.refreshComplete();
        // After a refresh page is already 1, so it is left unchanged.
        if(!isRefresh)
            page--;
    }

    @Override
    public int setLayout() {
        return R.layout.coupon_workable_fragment;
    }

    /**
     * Binds each CouponUsedItem into a coupon_workable_item view, reading the shared likeItems
     * list on every bind.
     */
    public class UsedItemAdapter extends RecyclerView.Adapter<UsedItemAdapter.ViewHolder> {
        private List<CouponUsedItem> mCouponUsedItems;

        public UsedItemAdapter(List<CouponUsedItem> couponUsedItems) {
            mCouponUsedItems = couponUsedItems;
        }

        @NonNull
        @Override
        public UsedItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_workable_item,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UsedItemAdapter.ViewHolder holder, final int position) {
            // position is below getItemCount, which is the current size of the shared list.
            CouponUsedItem item = mCouponUsedItems.get(position);
            holder.textexpiry_time.setText(item.getExpiry_time());
            holder.textremarks.setText(item.getRemarks());
            holder.textname.setText(item.getName());
            holder.texttext_a.setText(item.getText_a());
            holder.texttext_b.setText(item.getText_b());
        }

        @Override
        public int getItemCount() {
            return mCouponUsedItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView textname;//名称
            TextView textremarks;//备注（适用范围）
            TextView textexpiry_time;//过期时间
            TextView texttext_b;//条件
            TextView texttext_a;//金额
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textname = itemView.findViewById(R.id.coupon_name);
                textremarks = itemView.findViewById(R.id.coupon_range);
                textexpiry_time = itemView.findViewById(R.id.coupon_deadline);
                texttext_b = itemView.findViewById(R.id.coupon_condition);
                texttext_a = itemView.findViewById(R.id.money);
            }
        }
    }
}
