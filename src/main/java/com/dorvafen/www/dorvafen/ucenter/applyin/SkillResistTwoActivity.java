package com.dorvafen.www.dorvafen.ucenter.applyin;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;

/**
 * 技能认证--2: the skill types; a tap opens the application form of that skill.
 */
public class SkillResistTwoActivity extends BaseActivity {
    private RecyclerView skillList;

    @Override
    public int intiLayout() {
        return R.layout.set_activity_skill_list;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.set_list_title)).setText("选择申请的技能");
        skillList = (RecyclerView) findViewById(R.id.set_skill_list);
        skillList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        HttpUtil.getInstance().getRequest("https://api.sample-app.example/v1/skill/more_skill_lists.html", null, this, new MyStringCallBack() {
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
                skillList.setAdapter(new SkillItemAdapter(SkillResistTwoActivity.this, jsonObject.getAsJsonArray("skill_lists"), "skill_id", "name", "icon", 2));
            }
        });
    }
}
