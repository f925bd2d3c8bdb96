// TEMP placeholder (branch discover): compile-only stand-in until the home issue brings in the real screen.
package com.dorvafen.www.dorvafen.home;

public class PublicMyTrendActivity extends android.app.Activity {
}
