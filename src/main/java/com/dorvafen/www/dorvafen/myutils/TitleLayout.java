/*
 * Screen title bar built in code: a back label on the left that finishes the screen it sits in,
 * and a centred title. The title comes from the layout's android:text at inflation and can be
 * replaced with setTitle or setText. Both children are 48dp high.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back button on the left that closes the screen, and the title in the
 * middle (the layout's android:text, or setTitle/setText).
 */
public class TitleLayout extends FrameLayout {
    private final TextView titleText;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels; at density 3 this is 144, and a quarter of it, 36, pads the back label.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMinimumHeight(height);

        TextView back = new TextView(context);
        back.setText("‹ 返回");
        back.setTextSize(16);
        back.setTextColor(Color.DKGRAY);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(height / 4, 0, height / 4, 0);
        // The view's context may be a wrapper around the activity, so the activity is looked up
        // before finishing it; with none found the click does nothing.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        // Reads android:text from the layout attributes; the TypedArray must be recycled once
        // read. With no such attribute the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleText.setText(a.getText(0));
        a.recycle();
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
    }

    /**
     * Unwraps base contexts until an Activity appears; returns null when the chain ends at a
     * non-wrapper, such as the application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Same effect as setTitle.
     */
    public void setText(String title) {
        titleText.setText(title);
    }
}
