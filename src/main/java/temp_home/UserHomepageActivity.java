// TEMP placeholder (compile only) until the profile branch lands; the lead drops this commit.
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Context;
import android.content.Intent;

public class UserHomepageActivity extends android.app.Activity {
    public static void actionStart(Context context, int user_id) {
        context.startActivity(new Intent(context, UserHomepageActivity.class).putExtra("user_id", user_id));
    }
}
