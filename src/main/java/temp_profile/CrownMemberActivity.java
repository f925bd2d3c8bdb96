package com.dorvafen.www.dorvafen.ucenter.crown;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class CrownMemberActivity extends android.app.Activity {
}
