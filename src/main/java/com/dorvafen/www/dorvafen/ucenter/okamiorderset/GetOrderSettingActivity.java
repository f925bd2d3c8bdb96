package com.dorvafen.www.dorvafen.ucenter.okamiorderset;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.dorvafen.www.dorvafen.ucenter.applyin.SkillItemAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 接单设置: my skills (the okami_skill_lists of my homepage); a tap opens the skill's edit form.
 */
public class GetOrderSettingActivity extends BaseActivity {
    private RecyclerView skillList;

    @Override
    public int intiLayout() {
        return R.layout.set_activity_skill_list;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.set_list_title)).setText("接单设置");
        skillList = (RecyclerView) findViewById(R.id.set_skill_list);
        skillList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * My user_id comes from the user info, then my homepage lists my skills.
     */
    @Override
    public void initData() {
        HttpUtil.getInstance().getRequest("https://api.sample-host.example/v1/user/info.html", null, this, new Callback() {
            @Override
            void onResult(JsonObject result) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", result.get("user_id").getAsString());
                HttpUtil.getInstance().getRequest("https://api.sample-host.example/v1/user/personal.html", params, GetOrderSettingActivity.this, new Callback() {
                    @Override
                    void onResult(JsonObject result) {
                        skillList.setAdapter(new SkillItemAdapter(GetOrderSettingActivity.this, result.getAsJsonArray("okami_skill_lists"), "okami_skill_id", "skill_name", "skill_icon", 1));
                    }
                });
            }
        });
    }

    /** Parses the answer; errors go to handleErrorMsg, a success to onResult. */
    private abstract class Callback extends MyStringCallBack {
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
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
            if (jsonObject.has("error_msg")) {
                handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                return;
            }
            onResult(jsonObject);
        }

        abstract void onResult(JsonObject result);
    }
}
