package com.dorvafen.www.dorvafen.ucenter.okamiorderset;

import com.dorvafen.www.dorvafen.ucenter.applyin.SkillListActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 接单设置: my skills (the okami_skill_lists of my homepage); a tap opens the skill's edit form.
 */
public class GetOrderSettingActivity extends SkillListActivity {

    @Override
    protected String title() {
        return "接单设置";
    }

    /**
     * My user_id comes from the user info, then my homepage lists my skills.
     */
    @Override
    public void initData() {
        get("https://api.sample-host.example/v1/user/info.html", null, new Result() {
            @Override
            public void onResult(JsonObject result) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", result.get("user_id").getAsString());
                get("https://api.sample-host.example/v1/user/personal.html", params, new Result() {
                    @Override
                    public void onResult(JsonObject result) {
                        showSkills(result.getAsJsonArray("okami_skill_lists"), "okami_skill_id", "skill_name", "skill_icon", 1);
                    }
                });
            }
        });
    }
}
