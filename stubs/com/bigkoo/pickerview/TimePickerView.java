/*
 * Stand-in for bigkoo PickerView's TimePickerView (3.x Builder API; the library is not served): a
 * bottom dialog with a cancel and a submit label over the platform's DatePicker, limited to the
 * range and opened on the date given. Submit hands the picked day to the listener. Only the
 * members the app calls; only year, month and day are picked (the app's setType asks for no more).
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private Dialog dialog;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String cancelText = "取消";
        private String submitText = "确定";
        private int cancelColor = Color.GRAY;
        private int submitColor = Color.BLUE;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean centerLabel = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** year, month, day, hours, minutes, seconds: which are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** The date the picker opens on. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Whether the unit labels sit on the centre line only; the platform picker has none. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    public void show() {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView cancel = label(context, builder.cancelText, builder.cancelColor);
        TextView submit = label(context, builder.submitText, builder.submitColor);
        View gap = new View(context);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final DatePicker picker = new DatePicker(context);
        if (builder.startDate != null) picker.setMinDate(builder.startDate.getTimeInMillis());
        if (builder.endDate != null) picker.setMaxDate(builder.endDate.getTimeInMillis());
        Calendar open = builder.date != null ? builder.date : Calendar.getInstance();
        picker.updateDate(open.get(Calendar.YEAR), open.get(Calendar.MONTH), open.get(Calendar.DAY_OF_MONTH));
        root.addView(picker);

        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                dialog.dismiss();
                builder.listener.onTimeSelect(picked.getTime(), null);
            }
        });
        dialog.show();
    }

    private static TextView label(Context context, String text, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(color);
        label.setTextSize(16);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        return label;
    }
}
