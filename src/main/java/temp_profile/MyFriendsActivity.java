package com.dorvafen.www.dorvafen.ucenter.friend;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class MyFriendsActivity extends android.app.Activity {
}
