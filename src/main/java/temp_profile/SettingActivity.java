package com.dorvafen.www.dorvafen.ucenter.setting;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class SettingActivity extends android.app.Activity {
}
