// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.ucenter.packet;
public class CouponActivity extends android.support.v7.app.AppCompatActivity { }
