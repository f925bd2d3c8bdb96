/*
 * Handles WeChat's payment reply: a success code opens SuccessOrderActivity, any other code toasts
 * the reply's errStr, and the screen closes after either branch. onNewIntent resets the intent so
 * that a reused screen handles the newest reply.
 */
package com.dorvafen.www.dorvafen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.quick.SuccessOrderActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen back with the result of a payment SubmitOrderActivity asked for: a paid
 * order opens the success screen; any other reply shows its message.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // handleIntent decodes the reply extras and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are ignored and the screen closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            startActivity(new Intent(this, SuccessOrderActivity.class));
        } else {
            Toast.makeText(this, resp.errStr, Toast.LENGTH_SHORT).show();
        }
        // Finishing in both branches means back from the success screen does not return here.
        finish();
    }
}
