package com.dorvafen.www.dorvafen.ucenter.okamiorders;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class OrderRecordsActivity extends android.app.Activity {
}
