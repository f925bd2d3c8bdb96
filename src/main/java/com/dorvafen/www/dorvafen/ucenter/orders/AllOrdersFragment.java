package com.dorvafen.www.dorvafen.ucenter.orders;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

/**
 * The buyer's purchased orders (list type 1), paged with refresh and load more. A row opens the
 * order's detail; its buttons cancel, ask for a refund, comment, appeal or finish the order after
 * the user confirms, and the row then shows the status the server answers.
 */
public class AllOrdersFragment extends BaseFragment implements OrderItemAdapter.OnItemClickListener {
    /**
     * Shared by reference with the adapter, so it is cleared and appended in place only.
     */
    List<OrderData> mOrderDataList = new ArrayList<>();
    private XRecyclerView mXRecyclerView;
    private OrderItemAdapter adapter;
    private EmptyTipView empty_tip;

    private int page;
    private boolean isRefresh = false;

    /**
     * The list type sent to the server: 1 all purchased orders, 2 refunds and complaints.
     */
    protected int listType() {
        return 1;
    }

    @Override
    public int setLayout() {
        return R.layout.recored_list;
    }

    @Override
    public void initView() {
        empty_tip = getView().findViewById(R.id.empty_tip);
        mXRecyclerView = getView().findViewById(R.id.records_list);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                setData(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                isRefresh = false;
                setData(page);
            }
        });
    }

    @Override
    public void initData() {
        page = 1;
        isRefresh = true;
        setData(page);
    }

    @Override
    public void onItemClick(int pos, View v) {
        OrderDetailActivity.actionStart(getContext(), mOrderDataList.get(pos).getOrder_id());
    }

    @Override
    public void onApplyMoneybackClick(int pos, View v) {
        confirm("确定要申请退款吗?", pos, "refund");
    }

    @Override
    public void onCommentsClick(final int pos, View v) {
        final EditText content = new EditText(getContext());
        content.setHint("说说这次陪玩的感受");
        new AlertDialog.Builder(getContext()).setTitle("评价").setView(content).setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Map<String, String> params = new HashMap<>();
                params.put("content", content.getText().toString());
                orderAction(pos, "evaluate", params);
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onCancelClick(int pos, View v) {
        confirm("确定要取消此订单吗?", pos, "cancel");
    }

    @Override
    public void onAppealClick(int pos, View v) {
        confirm("确定要投诉此订单吗?", pos, "appeal");
    }

    @Override
    public void onFinishClick(int pos, View v) {
        confirm("确认陪玩已完成吗?", pos, "finish");
    }

    /**
     * Asks before the action; it runs only on the positive button.
     */
    private void confirm(String message, final int position, final String action) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                orderAction(position, action, null);
            }
        }).setNegativeButton("取消", null).show();
    }

    private void setData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(listType()));
        HttpUtil.getInstance().getRequest("https://api.orderapp.example/v1/user_order/lists.html", params, getContext(), new Answer() {
            @Override
            void onAnswer(JsonObject json) {
                JsonArray jsonArray = json.get("order_lists").getAsJsonArray();
                List<OrderData> list = new Gson().fromJson(jsonArray, new TypeToken<List<OrderData>>() {
                }.getType());
                if (isRefresh) {
                    mOrderDataList.clear();
                }
                mOrderDataList.addAll(list);
                empty_tip.setVisibility(mOrderDataList.isEmpty() ? View.VISIBLE : View.GONE);
                if (adapter == null) {
                    adapter = new OrderItemAdapter(mOrderDataList, getContext());
                    adapter.setOnItemClickListener(AllOrdersFragment.this);
                    mXRecyclerView.setAdapter(adapter);
                    mXRecyclerView.refreshComplete();
                } else {
                    mXRecyclerView.refreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            void onFailed() {
                loadFailed();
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
     * Posts the row's order id (and the extra fields) to /v1/user_order/{action}.html and, on
     * success, copies the status the server answers onto the row.
     */
    private void orderAction(final int position, String action, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) params.putAll(extra);
        params.put("order_id", String.valueOf(mOrderDataList.get(position).getOrder_id()));
        HttpUtil.getInstance().postRequest("https://api.orderapp.example/v1/user_order/" + action + ".html", params, getContext(), new Answer() {
            @Override
            void onAnswer(JsonObject json) {
                toastShort(json.get("success_msg").getAsString());
                OrderData order = mOrderDataList.get(position);
                order.setStatus(json.get("status").getAsInt());
                order.setStatus_text(json.get("status_text").getAsString());
                order.setEvaluate_status(json.get("evaluate_status").getAsInt());
                // One past the list index: XRecyclerView's refresh header is row 0.
                adapter.notifyItemChanged(position + 1);
            }
        });
    }

    /**
     * A server answer: an empty body or an error_msg is shown, a success goes to onAnswer, and any
     * parse or binding failure is toasted. Each of these failures, and a failed request, first
     * calls onFailed.
     */
    abstract class Answer extends MyStringCallBack {
        abstract void onAnswer(JsonObject json);

        void onFailed() {
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            onFailed();
        }

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);
            if (TextUtils.isEmpty(response)) {
                onFailed();
                toastShort("请求异常,请稍后再试");
                return;
            }
            try {
                JsonObject json = (JsonObject) new JsonParser().parse(response);
                if (json.has("error_msg")) {
                    onFailed();
                    handleErrorMsg(json.get("error_msg").getAsString(), json.get("error_code").getAsInt());
                } else {
                    onAnswer(json);
                }
            } catch (Exception e) {
                onFailed();
                toastShort(e.getMessage());
            }
        }
    }
}
