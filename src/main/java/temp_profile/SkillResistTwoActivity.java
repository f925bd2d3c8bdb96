package com.dorvafen.www.dorvafen.ucenter.applyin;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class SkillResistTwoActivity extends android.app.Activity {
}
