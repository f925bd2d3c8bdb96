package com.dorvafen.www.dorvafen.ucenter.orders;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class OrdersActivity extends android.app.Activity {
}
