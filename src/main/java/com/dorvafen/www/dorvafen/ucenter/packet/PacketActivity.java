/*
 * Wallet overview screen: each time it becomes visible, it fetches the wallet summary and fills
 * the user balance, okami and voucher blocks. Its three buttons open recharge, the income list
 * (MyIncomeActivity) and coupons. Gson maps the response onto WalletData with its three nested
 * sections, and the okami income and the detail button are shown only when the okami status is 1.
 * Server and parsing errors are shown as toasts, and views not yet filled when the error happens
 * keep their previous content.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;

public class PacketActivity extends BaseActivity implements View.OnClickListener {


    private TextView user_text;
    private TextView user_balance;
    private TextView user_remarks;
    private TextView okami_balance;
    private TextView okami_text;
    private TextView okami_remarks;
    private TextView voucher_text;
    private TextView coupon_counts;
    private TextView voucher_remarks;
    /**
     * The three buttons are layouts found by id and used as click targets; onClick routes them by
     * view id.
     */
    private RelativeLayout rechargeBt;
    private RelativeLayout detailBt;
    private RelativeLayout checkBt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public int intiLayout() {
        return R.layout.activity_packet;
    }

    @Override
    public void initView() {

        user_text = findViewById(R.id.user_text);
        user_balance = findViewById(R.id.user_balance);
        user_remarks = findViewById(R.id.user_remarks);
        okami_balance = findViewById(R.id.okami_balance);
        okami_text = findViewById(R.id.okami_text);
        okami_remarks = findViewById(R.id.okami_remarks);
        voucher_text = findViewById(R.id.voucher_text);
        coupon_counts = findViewById(R.id.coupon_counts);
        voucher_remarks = findViewById(R.id.voucher_remarks);
        rechargeBt = findViewById(R.id.recharge_bt);
        detailBt = findViewById(R.id.detail_bt);
        checkBt = findViewById(R.id.check_bt);
        rechargeBt.setOnClickListener(this);
        detailBt.setOnClickListener(this);
        checkBt.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called from onStart rather than initData, so the figures are fetched again whenever the
        // user comes back, for example from recharge or the income list.
        setData();
    }

    @Override
    public void initData() {


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.recharge_bt:
                this.startActivity(new Intent(PacketActivity.this,RechargeActivity.class));
                break;
            case R.id.detail_bt:
                // This button is made visible only by setData, when the okami status is 1.
                this.startActivity(new Intent(PacketActivity.this,MyIncomeActivity.class));
                break;
            case R.id.check_bt:
                this.startActivity(new Intent(PacketActivity.this,CouponActivity.class));
                break;
        }
    }

    /**
     * Gson model of the whole response: the keys user, okami and voucher fill the matching fields,
     * each a nested object with its own title and remarks text.
     */
    class WalletData{

        private User user;
        private Okami okami;
        private Voucher voucher;

        public  Okami getOkami() {
            return okami;
        }

        public User getUser() {
            return user;
        }

        public Voucher getVoucher() {
            return voucher;
        }

         class Voucher {
            private String title;
            /**
             * Count of vouchers; setData shows it as text.
             */
            private int number;
            private String remarks;

            public String getRemarks() {
                return remarks;
            }

            public String getTitle() {
                return title;
            }

            public int getNumber() {
                return number;
            }
        }

         class Okami {
            /**
             * Only the value 1 makes setData show the income and the detail button.
             */
            private int status;
            private String income;
            private String title;
            private String remarks;

            public String getTitle() {
                return title;
            }

            public String getRemarks() {
                return remarks;
            }

            public int getStatus() {
                return status;
            }

            public String getIncome() {
                return income;
            }
        }

         class User {
            private String title;
            private String balance;
            private String remarks;

            public String getBalance() {
                return balance;
            }

            public String getRemarks() {
                return remarks;
            }

            public String getTitle() {
                return title;
            }
        }
    }

    /**
     * Last parsed wallet summary, replaced on each successful response.
     */
    private WalletData mWalletData;

    /**
     * Requests the wallet summary without parameters, and the response handler fills the text
     * views from mWalletData.
     */
    private void setData(){
        HttpUtil.getInstance().getRequest("https://api.wallet.example/v1/user_wallet/main.html", null, this, new MyStringCallBack(){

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
                        // The server signals failure in the body through error_msg and error_code.
                        if(jsonObject.has("error_msg")){
                            handleErrorMsg(jsonObject.get("error_msg").getAsString(),jsonObject.get("error_code").getAsInt());
                        }else {
                            Gson gson =new Gson();
                            // The whole body is mapped, not a sub-object. A missing user, okami or
                            // voucher key leaves that getter returning null, and the call on it
                            // below throws into the catch with a toast.
                            mWalletData = gson.fromJson(response,WalletData.class);
                            user_text.setText(mWalletData.getUser().getTitle());
                            user_balance.setText(mWalletData.getUser().getBalance());
                            user_remarks.setText(mWalletData.getUser().getRemarks());
                            okami_text.setText(mWalletData.getOkami().getTitle());
                            okami_remarks.setText(mWalletData.getOkami().getRemarks());
                            voucher_text.setText(mWalletData.getVoucher().getTitle());
                            // setText with a bare int would be taken as a string resource id, so
                            // the count is converted to text first.
                            coupon_counts.setText(String.valueOf(mWalletData.getVoucher().getNumber()));
                            voucher_remarks.setText(mWalletData.getVoucher().getRemarks());
                            // With any other status, the income view and detail button are not
                            // touched here and keep the visibility from the layout or from an
                            // earlier response.
                            if (mWalletData.getOkami().getStatus() == 1){
                                okami_balance.setText(mWalletData.getOkami().getIncome());
                                okami_balance.setVisibility(View.VISIBLE);
                                detailBt.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (Exception e) {
                        // Parse errors and missing sections land here and show the exception
                        // message; views set before the error keep their new text.
                        toastShort(e.getMessage());
                    }
                }

            }

        });
    }
}
