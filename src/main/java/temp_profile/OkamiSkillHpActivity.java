package com.dorvafen.www.dorvafen.home.recommend;

import android.content.Context;
import android.content.Intent;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class OkamiSkillHpActivity extends android.app.Activity {
    public static void actionStart(Context context, int value) {
        context.startActivity(new Intent(context, OkamiSkillHpActivity.class).putExtra("okami_skill_id", value));
    }
}
