package com.dorvafen.www.dorvafen.home;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class PublicMyTrendActivity extends android.app.Activity {
}
