/*
 * Shows the user's income total and a paged, filterable list of income entries. onStart fetches
 * user info, which fills the income total and the bind status that the recharge button reads. The
 * list is loaded by setData: the type spinner and pull-to-refresh call it with page 1, and
 * load-more calls it with the next page. The fields page, isRefresh and mSubmitType are shared
 * state: each trigger sets them before the request, and the response handler and loadFailed read
 * them to decide whether to replace or append rows and whether to roll the page back. Received
 * rows go into mIncomeDataList, the same list object the adapter renders.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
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

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView my_income;
    private ImageView backIcon;
    private Button recharge;
    private XRecyclerView mRecyclerView;
    private PacketIncomeAdapter adapter;
    private String mIncome;
    private EmptyTipView empty_tip;
    /**
     * Spinner position, sent to the server as the list's type filter; 0 is the first spinner
     * entry.
     */
    private int mSubmitType = 0;
    /**
     * Handed to PacketIncomeAdapter by reference, so the adapter sees every clear and addAll made
     * here once it is notified.
     */
    private List<IncomeData> mIncomeDataList = new ArrayList<>();
    /**
     * 1-based page of the latest list request. Load-more raises it before asking, and loadFailed
     * lowers it again when that request fails.
     */
    private int page=1;
    /**
     * True when the current list request should replace the rows (refresh or a new filter), false
     * when it appends them (load more).
     */
    private boolean isRefresh=false;
    /**
     * Filled from the user info response; onClick reads it to choose where the recharge button
     * leads.
     */
    private int mWithdraw_alipay_bind_status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public int intiLayout() {
        return R.layout.packet_my_income_frgment;
    }

    @Override
    public void initView() {
        empty_tip=findViewById(R.id.empty_tip);
        my_income = findViewById(R.id.my_income);
        backIcon = findViewById(R.id.title_back);
        backIcon.setOnClickListener(this);
        recharge = findViewById(R.id.recharge_bt);
        recharge.setOnClickListener(this);
        mRecyclerView=findViewById(R.id.income_detail_list);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restart from page 1; isRefresh makes the response clear the old rows first.
                page=1;
                isRefresh=true;
                setData(page);
            }

            @Override
            public void onLoadMore() {
                // Example: after pages 1 and 2 are shown, page becomes 3 and only page 3's rows
                // are appended.
                page++;
                isRefresh=false;
                setData(page);
            }

        });

        // Each label's index becomes mSubmitType, so the order of this array fixes the type codes
        // 0 to 4 sent to the server.
        String [] sels = new String[] {"全部","订单","提现","邀请奖励","分成奖励"};

        //适配器
        ArrayAdapter<String> arr_adapter= new ArrayAdapter<>(this, R.layout.custom_spiner_text_item, sels);
        arr_adapter.setDropDownViewResource( R.layout.custom_spinner_dropdown_item);
        //加载适配器
        Spinner staff_sp =   super.findViewById(R.id.spinner);
        staff_sp.setAdapter(arr_adapter);
        staff_sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new filter discards the loaded rows and starts again at page 1. Android also
                // calls this for the spinner's initial selection, which is what loads the first
                // page of the list.
                mSubmitType = position;
                page = 1;
                isRefresh = true;
                setData(page);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the income total and bind status are fetched
        // again each time.
        setUserData();
    }

    @Override
    public void initData() {
    }



    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id){
            case R.id.title_back:
                finish();
                break;
            case R.id.recharge_bt:
                // Status 2 opens the binding screen. Any other value, including the default 0
                // before user info has arrived, opens the withdraw screen with the last fetched
                // income text, which is null until then.
                if (mWithdraw_alipay_bind_status == 2){
                    this.startActivity(new Intent(MyIncomeActivity.this,AccountBindingActivity.class));
                }else {
                    WithdrawActivity.actionStart(this,mIncome);
                }
                break;
        }
    }

    /**
     * One income row, filled by Gson from an element of income_lists by JSON key name
     * (income_time, content, amount), not through setters.
     */
    class IncomeData {
        private String income_time;
        private String content;
        private String amount;

        public String getAmount() {
            return amount;
        }

        public String getContent() {
            return content;
        }

        public String getIncome_time() {
            return income_time;
        }


    }

    /**
     * The page parameter shadows the field of the same name; loadFailed adjusts the field. Every
     * failure path goes through loadFailed, so the indicator stops and a failed load-more gives
     * its page back.
     */
    private void setData(final int page){

        Map<String,String> map=new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("type",String.valueOf(mSubmitType));
        HttpUtil.getInstance().getRequest("https://api.wallet.example/v1/user_wallet/income_lists.html", map, this, new MyStringCallBack(){

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body is treated like a network failure.
                if(TextUtils.isEmpty(response)){
                    loadFailed();
                    toastShort("请求异常,请稍后再试");
                }else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        // The server reports errors inside a normal response through error_msg and
                        // error_code. If an error body lacks error_code, get returns null, and the
                        // call on it throws into the catch below.
                        if(jsonObject.has("error_msg")){
                            loadFailed();
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        }else {
                            JsonArray jsonArray = jsonObject.get("income_lists").getAsJsonArray();
                            Gson gson = new Gson();
                            // If the income_lists key is missing, get returns null and the call on
                            // it throws before any row is changed, ending in the catch.
                            List<IncomeData> incomeData = gson.fromJson(jsonArray, new TypeToken<List<IncomeData>>(){}.getType());
                            // On a refresh or filter change, the old rows are dropped so page 1
                            // replaces them instead of being appended.
                            if (isRefresh) {
                                mIncomeDataList.clear();
                            }
                            mIncomeDataList.addAll(incomeData);
                            // The empty tip reflects the whole list, not just this page, so an
                            // empty later page leaves it hidden.
                            if (mIncomeDataList.isEmpty()){
                                empty_tip.setVisibility(View.VISIBLE);
                            }else {
                                empty_tip.setVisibility(View.GONE);
                            }
                            // The adapter is created only once, on the first successful response.
                            // Later responses reuse it and notify; every one stops the refresh or
                            // load-more indicator.
                            if (adapter == null) {
                                adapter = new PacketIncomeAdapter(mIncomeDataList);
                                mRecyclerView.setAdapter(adapter);
                                mRecyclerView.refreshComplete();
                            }else {
                                mRecyclerView.refreshComplete();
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
        mRecyclerView.refreshComplete();
        // On a refresh the page stays at 1, so there is nothing to undo. Example: load-more moved
        // page from 2 to 3 and failed; page returns to 2, and the next load-more asks for 3 again.
        if(!isRefresh)
            page--;
    }

    /**
     * Fetches user info without parameters. On success it stores the bind status and income text
     * and shows the income; on error it only toasts, and the previous values stay.
     */
    private void setUserData(){
        HttpUtil.getInstance().getRequest("https://api.wallet.example/v1/user/info.html", null, this, new MyStringCallBack(){

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if(TextUtils.isEmpty(response)){
                    toastShort("请求异常,请稍后再试");
                }else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        if(jsonObject.has("error_msg")){
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        }else {
                            // The status is read before income, so if income is missing, the
                            // status is still updated before the throw.
                            mWithdraw_alipay_bind_status = jsonObject.get("withdraw_alipay_bind_status").getAsInt();
                            mIncome = jsonObject.get("income").getAsString();
                            my_income.setText(mIncome);
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }
                }

            }

        });
    }


}
