/* TEMP placeholder (compile-only) until branch widgets has EmptyTipView. */
package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmptyTipView extends TextView {
    public EmptyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
