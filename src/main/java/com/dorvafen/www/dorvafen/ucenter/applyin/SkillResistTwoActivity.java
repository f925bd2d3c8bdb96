package com.dorvafen.www.dorvafen.ucenter.applyin;

import com.google.gson.JsonObject;

/**
 * 技能认证--2: the skill types; a tap opens the application form of that skill.
 */
public class SkillResistTwoActivity extends SkillListActivity {

    @Override
    protected String title() {
        return "选择申请的技能";
    }

    @Override
    public void initData() {
        get("https://api.sample-app.example/v1/skill/more_skill_lists.html", null, new Result() {
            @Override
            public void onResult(JsonObject result) {
                showSkills(result.getAsJsonArray("skill_lists"), "skill_id", "name", "icon", 2);
            }
        });
    }
}
