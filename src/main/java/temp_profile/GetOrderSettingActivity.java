package com.dorvafen.www.dorvafen.ucenter.okamiorderset;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class GetOrderSettingActivity extends android.app.Activity {
}
