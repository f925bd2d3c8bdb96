// TEMP placeholder (compile only) until the discover branch lands; the lead drops this commit.
package com.dorvafen.www.dorvafen.discover;

import android.content.Context;
import android.content.Intent;

public class TrendDetailActivity extends android.app.Activity {
    public static void actionStart(Context context, int dynamic_id) {
        context.startActivity(new Intent(context, TrendDetailActivity.class).putExtra("dynamic_id", dynamic_id));
    }
}
