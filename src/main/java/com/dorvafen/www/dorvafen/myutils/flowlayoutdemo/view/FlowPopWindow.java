/*
 * Builds a full-width popup from filter groups: for each FiltrateBean it inflates a group view
 * holding the type name and lays its Children out as chips in rows. Tapping a chip selects it and
 * clears the rest of its group, on both the Children objects and the chip views, so the caller
 * reads the choices back from the list it passed in. The confirm button calls the optional
 * listener, then dismisses the window.
 */
package com.dorvafen.www.dorvafen.myutils.flowlayoutdemo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.flowlayoutdemo.bean.FiltrateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down filter: each group's choices as chips, one picked per group. Picking marks the given
 * Children objects themselves; 确定 tells the listener and closes the window.
 */
public class FlowPopWindow extends PopupWindow {
    /**
     * Each row gets this weightSum, so chips whose layout gives them weight 1 take a quarter of
     * the row each, and a short last row leaves its space empty; 6 choices give rows of 4 and 2.
     */
    private static final int CHIPS_PER_ROW = 4;

    private OnConfirmClickListener onConfirmClickListener;

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public FlowPopWindow(Context context, List<FiltrateBean> dictList) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent here, because setContentView below attaches this view to the popup.
        View content = inflater.inflate(R.layout.rec_flow_pop, null);
        LinearLayout groups = content.findViewById(R.id.rec_flow_groups);
        for (FiltrateBean bean : dictList) {
            // Passing groups with attachToRoot false gives the group its parent's layout params,
            // and addView below does the attaching.
            View group = inflater.inflate(R.layout.rec_flow_group, groups, false);
            ((TextView) group.findViewById(R.id.rec_flow_group_name)).setText(bean.getTypeName());
            addChips(inflater, (LinearLayout) group.findViewById(R.id.rec_flow_chips), bean.getChildren());
            groups.addView(group);
        }
        content.findViewById(R.id.rec_flow_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirmClick();
                }
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with the background drawable set below lets the back key and taps
        // outside close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /** Lays the chips out in rows; a tap picks that chip and unpicks the others of the group. */
    private void addChips(LayoutInflater inflater, LinearLayout rows, final List<FiltrateBean.Children> children) {
        final List<TextView> chips = new ArrayList<>();
        LinearLayout row = null;
        for (int i = 0; i < children.size(); i++) {
            // A new row starts at indexes 0, 4, 8 and so on; index 0 always creates one, so row is
            // never null when a chip is added.
            if (i % CHIPS_PER_ROW == 0) {
                row = new LinearLayout(rows.getContext());
                row.setWeightSum(CHIPS_PER_ROW);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final FiltrateBean.Children child = children.get(i);
            TextView chip = (TextView) inflater.inflate(R.layout.rec_flow_chip, row, false);
            chip.setText(child.getValue());
            chip.setSelected(child.isSelected());
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs at tap time, after every chip is added; chips were added in the order
                    // of children, so index j names the same choice in both lists.
                    for (int j = 0; j < children.size(); j++) {
                        children.get(j).setSelected(children.get(j) == child);
                        chips.get(j).setSelected(children.get(j) == child);
                    }
                }
            });
            chips.add(chip);
            row.addView(chip);
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }
}
