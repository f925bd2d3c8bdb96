package com.dorvafen.www.dorvafen.discover;

import android.content.Context;
import android.content.Intent;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class UserDynamicListActivity extends android.app.Activity {
    public static void actionStart(Context context, int value) {
        context.startActivity(new Intent(context, UserDynamicListActivity.class).putExtra("user_id", value));
    }
}
