// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils;
import android.content.Context; import android.content.Intent;
public class UWebViewActivity extends android.support.v7.app.AppCompatActivity { public static void actionStart(Context c, String url) { c.startActivity(new Intent(c, UWebViewActivity.class).putExtra("url", url)); } }
