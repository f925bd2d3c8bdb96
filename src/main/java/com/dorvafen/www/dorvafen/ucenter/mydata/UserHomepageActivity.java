// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.ucenter.mydata;
import android.content.Context; import android.content.Intent;
public class UserHomepageActivity extends android.support.v7.app.AppCompatActivity { public static void actionStart(Context c, int id) { c.startActivity(new Intent(c, UserHomepageActivity.class).putExtra("user_id", id)); } }
