/*
 * Base screen for skill lists: initView sets the title from title() and a vertical list, and
 * subclasses load data in initData and pass a JsonArray to showSkills. get() wraps HttpUtil's GET:
 * an empty body is toasted, a body with error_msg goes to handleErrorMsg with its error_code, and
 * any other JSON object reaches the Result. showSkills needs skillList, which initView sets.
 */
package com.dorvafen.www.dorvafen.ucenter.applyin;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.Call;

/**
 * A titled list of skills (SkillItemAdapter rows); the screen loads them in initData.
 */
public abstract class SkillListActivity extends BaseActivity {
    private RecyclerView skillList;

    protected abstract String title();

    @Override
    public int intiLayout() {
        return R.layout.set_activity_skill_list;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.set_list_title)).setText(title());
        skillList = (RecyclerView) findViewById(R.id.set_skill_list);
        skillList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Installs a new adapter on each call, so the list's content is replaced rather than appended
     * to.
     */
    protected void showSkills(JsonArray items, String idKey, String nameKey, String iconKey, int type) {
        skillList.setAdapter(new SkillItemAdapter(this, items, idKey, nameKey, iconKey, type));
    }

    protected interface Result {
        void onResult(JsonObject result);
    }

    /** GET of the url; errors go to handleErrorMsg, a success to the result. */
    protected void get(String url, Map<String, String> params, final Result result) {
        HttpUtil.getInstance().getRequest(url, params, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only prints its stack trace, and the Result is not called.
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (TextUtils.isEmpty(response)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                // The body must be a JSON object, since the cast fails on an array, and error_code
                // must be present whenever error_msg is.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                if (jsonObject.has("error_msg")) {
                    handleErrorMsg(jsonObject.get("error_msg").getAsString(), jsonObject.get("error_code").getAsInt());
                    return;
                }
                result.onResult(jsonObject);
            }
        });
    }
}
