package com.dorvafen.www.dorvafen.ucenter.packet;

/** TEMP placeholder (compile only) until its area's branch lands. */
public class PacketActivity extends android.app.Activity {
}
