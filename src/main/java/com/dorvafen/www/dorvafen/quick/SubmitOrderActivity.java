// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.quick;
import android.content.Context; import android.content.Intent;
public class SubmitOrderActivity extends android.support.v7.app.AppCompatActivity { public static void actionStart(Context c, int id) { c.startActivity(new Intent(c, SubmitOrderActivity.class).putExtra("okami_skill_id", id)); } }
