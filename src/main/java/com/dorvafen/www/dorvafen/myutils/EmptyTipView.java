package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The tip a list shows in its place when it has nothing to show: "暂无数据" (or the layout's
 * android:text), centred. The screens only switch its visibility.
 */
public class EmptyTipView extends AppCompatTextView {

    public EmptyTipView(Context context) {
        this(context, null);
    }

    public EmptyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("暂无数据");
        }
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
    }
}
