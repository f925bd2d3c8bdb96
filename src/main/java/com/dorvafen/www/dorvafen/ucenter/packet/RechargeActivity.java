/*
 * Shows the wallet recharge screen. Each time the activity starts, it fetches the balance, price
 * unit and recharge amounts, fills the text views, and puts the amounts into a two-column grid.
 * Tapping an amount tile stores its price in mSubmitPrice and marks that tile selected; tapping
 * one of the two payment rows shows only that row's check image. The submit button posts
 * mSubmitPrice, and the reply's order fields are copied into a WeChat PayReq and sent through
 * msgApi, which initData registers. Replies carrying error_msg go to handleErrorMsg; empty replies
 * and parse failures end in a short toast.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView balance;
    private TextView price_unit;
    private Button detailBt;
    private Button pay_submit;
    private RecyclerView rechargeRecycle;
    private LinearLayout zhifubaoLayout;
    private LinearLayout weiLayout;
    /**
     * Check images of the two payment rows, in the order the indexes from onClick use: 0 for the
     * zhifubao row, 1 for the wei row.
     */
    private List<ImageView> selectedImgList;
    /**
     * Last parsed recharge_info reply; replaced on every onStart.
     */
    private RechargeInfo mRechargeInfo;
    /**
     * Price of the selected amount tile, sent as recharge_amount by paysubmit. The adapter's
     * constructor sets it first, then each tile tap replaces it; it stays null until the first
     * recharge_info reply has been shown.
     */
    private String mSubmitPrice;
    /**
     * WeChat client created and registered in initData; paysubmit's reply hands its PayReq to it.
     */
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView() {
        balance = (TextView) findViewById(R.id.balance);
        price_unit = (TextView) findViewById(R.id.price_unit);
        detailBt = (Button) findViewById(R.id.detail_bt);
        pay_submit = (Button) findViewById(R.id.pay_submit);
        detailBt.setOnClickListener(this);
        pay_submit.setOnClickListener(this);
        rechargeRecycle = (RecyclerView) findViewById(R.id.recharge_recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rechargeRecycle.setLayoutManager(gridLayoutManager);
        zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubao_pay);
        weiLayout = (LinearLayout) findViewById(R.id.wei_pay);
        zhifubaoLayout.setOnClickListener(this);
        weiLayout.setOnClickListener(this);
        selectedImgList = new ArrayList<>();
        ImageView zhifubao_selected = (ImageView) zhifubaoLayout.findViewById(R.id.zhifubao_selected);
        ImageView wei_selected = (ImageView) weiLayout.findViewById(R.id.wei_selected);
        // Added in the same order choosePayWay indexes them, so index 0 is zhifubao and index 1 is
        // wei.
        selectedImgList.add(zhifubao_selected);
        selectedImgList.add(wei_selected);
    }

    @Override
    public void initData() {
        // Creates the WeChat client and registers the app id on it; paysubmit later sends its
        // PayReq through this same client.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in initData reloads the balance whenever the screen becomes
        // visible again, for example on coming back from RechargeDetailActivity. Each load builds
        // a new adapter, so the tile selection returns to index 1.
        setData();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_recharge;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the detail button opens the record list, submit starts the
        // payment request, and the two payment rows move the check mark.
        switch (v.getId()) {
            case R.id.detail_bt:
                Intent intent = new Intent(this, RechargeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.pay_submit:
                paysubmit();
                break;
            case R.id.zhifubao_pay:
                choosePayWay(0);
                break;
            case R.id.wei_pay:
                choosePayWay(1);
                break;
        }
    }

    /**
     * Hides every check image, then shows the one at index, so exactly one row is marked after
     * each call. An index outside the list's two entries would throw.
     */
    private void choosePayWay(int index) {
        for (int i = 0; i < selectedImgList.size(); i++) {
            selectedImgList.get(i).setVisibility(View.INVISIBLE);
        }
        selectedImgList.get(index).setVisibility(View.VISIBLE);
    }

    //充值表格实体封装类
    class RechargeInfo {
        /**
         * Field names match the JSON keys of the recharge_info reply because Gson fills them by
         * name; renaming one leaves it unfilled.
         */
        private String title;
        private String balance;
        private String  price_unit;
        /**
         * Amount tiles in display order; the adapter reads index 1 as the initial choice.
         */
        private ArrayList<RechargeAmountLists> recharge_amount_lists;
        private String tips;

        public String getTitle() {
            return title;
        }

        public String getBalance() {
            return balance;
        }

        public ArrayList<RechargeAmountLists> getRecharge_amount_lists() {
            return recharge_amount_lists;
        }

        public String getPrice_unit() {
            return price_unit;
        }

        public String getTips() {
            return tips;
        }

        /**
         * One amount tile: amount_text is the label shown on the tile, and price is the value sent
         * as recharge_amount.
         */
        class RechargeAmountLists {
            private String amount_text;
            private String price;

            public String getAmount_text() {
                return amount_text;
            }

            public String getPrice() {
                return price;
            }
        }
    }


    /**
     * Binds the amount list to the grid and keeps one selected position in isClicked. That
     * position decides each tile's selected state, which the item layout can style.
     */
    public class RechargeItemAdapter extends RecyclerView.Adapter<RechargeItemAdapter.ViewHolder> {
        private List<RechargeInfo.RechargeAmountLists> rechargeItemList;
        private int isClicked; //用于记录点击的条目
        public RechargeItemAdapter(List<RechargeInfo.RechargeAmountLists> recharegeItemList) {
            // The second entry (index 1) starts selected and its price becomes mSubmitPrice, so
            // the list must hold at least two entries or get throws.
            isClicked=1;
            this.rechargeItemList = recharegeItemList;
            mSubmitPrice = this.rechargeItemList.get(isClicked).getPrice();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            View allView;
            TextView prize;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                allView = itemView;
                prize = (TextView) itemView.findViewById(R.id.recharge_prize);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_layout, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            // The holder position is read at click time rather than creation time, because holders
            // are reused for different rows. A tap records the price and position, then
            // notifyDataSetChanged rebinds every tile, so the old tile loses its selected state
            // and the new one gains it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RechargeInfo.RechargeAmountLists rechargeItem = rechargeItemList.get(holder.getAdapterPosition());
                    mSubmitPrice = rechargeItem.getPrice();
                    isClicked = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RechargeInfo.RechargeAmountLists rechargeItem = rechargeItemList.get(position);
            holder.prize.setText(rechargeItem.getAmount_text());
            // The selected state is set both ways because a recycled view may still carry the
            // state from another row.
            if (isClicked==position){
                holder.allView.setSelected(true);
            }else {
                holder.allView.setSelected(false);
            }
        }
        @Override
        public int getItemCount() {
            return rechargeItemList.size();
        }

    }
    private void setData(){
        // GETs recharge_info with no parameters. A usable reply fills the balance and unit texts
        // and installs a new RechargeItemAdapter, which also resets mSubmitPrice.
        HttpUtil.getInstance().getRequest("https://api.walletshop.example/v1/user_wallet/recharge_info.html", null, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // An empty body ends in a toast. Any exception while parsing or binding also ends
                // in a toast, for example a reply that is not a JSON object or an amount list with
                // fewer than two entries.
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        // A reply carrying error_msg is an error object, and error_code must then
                        // be a number; otherwise getAsInt fails and the catch toasts.
                        if (jsonObject.has("error_msg")) {
                            //是错误的返回信息
                            String errMsg = jsonObject.get("error_msg").getAsString();
                            int errorCode = jsonObject.get("error_code").getAsInt();
                            handleErrorMsg(errMsg, errorCode);
                        } else {
                            //是需要的数据格式
                            Gson gson = new Gson();
                            mRechargeInfo = gson.fromJson(response, RechargeInfo.class);
                            balance.setText(mRechargeInfo.getBalance());
                            price_unit.setText(mRechargeInfo.getPrice_unit());
                            RechargeItemAdapter rechargeItemAdapter = new RechargeItemAdapter(mRechargeInfo.getRecharge_amount_lists());
                            rechargeRecycle.setAdapter(rechargeItemAdapter);
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts the chosen price with type wechat. A successful reply holds the order fields, which
     * are copied one to one into a PayReq and passed to msgApi.
     */
    private void paysubmit(){
        Map<String, String> param = new HashMap<>();
        param.put("recharge_amount", mSubmitPrice);
        param.put("type", "wechat");
        HttpUtil.getInstance().postRequest("https://api.walletshop.example/v1/user_wallet/recharge.html", param, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                } else {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(response);
                        if (jsonObject.has("error_msg")) {
                            //是错误的返回信息
                            String errMsg = jsonObject.get("error_msg").getAsString();
                            int errorCode = jsonObject.get("error_code").getAsInt();
                            handleErrorMsg(errMsg, errorCode);
                        } else {
                            //是需要的数据格式
                            PayReq req = new PayReq();
                            // All seven keys must be present. A missing one makes get return null,
                            // the following getAsString throws, and the catch shows the exception
                            // message instead of paying.
                            req.appId = jsonObject.get("appid").getAsString();
                            req.partnerId = jsonObject.get("partnerid").getAsString();
                            req.prepayId = jsonObject.get("prepayid").getAsString();
                            req.nonceStr = jsonObject.get("noncestr").getAsString();
                            req.timeStamp = jsonObject.get("timestamp").getAsString();
                            req.packageValue = jsonObject.get("package").getAsString();
                            req.sign = jsonObject.get("sign").getAsString();
                            // sendReq only hands the request over; nothing here waits for or reads
                            // the payment result.
                            msgApi.sendReq(req);
                        }
                    } catch (Exception e) {
                        toastShort(e.getMessage());
                    }

                }
            }
        });
    }

}
