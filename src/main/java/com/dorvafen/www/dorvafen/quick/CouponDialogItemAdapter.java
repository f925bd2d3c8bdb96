/*
 * Shows a list of usable coupons with a single selection. Each row is inflated from
 * coupon_dialog_item and filled from one UsableCouponData. A row click stores its position in
 * clickedIndex and rebinds all rows. onBindViewHolder then marks only the check box at
 * clickedIndex as selected. getCurrentIndex exposes that position to the code holding the adapter.
 */
package com.dorvafen.www.dorvafen.quick;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

import java.util.List;

public class CouponDialogItemAdapter extends RecyclerView.Adapter<CouponDialogItemAdapter.ViewHolder> {

    protected OnItemClickListener mItemClickListener;
    /**
     * Index of the selected coupon; it starts at 0, so the first coupon is preselected.
     * getCurrentIndex returns 0 even for an empty list, so callers should check getItemCount
     * first.
     */
    private int clickedIndex = 0;

    public int getCurrentIndex(){
        return clickedIndex;
    }

    /**
     * 定义接口
     */
    public interface OnItemClickListener{
        void onItemClick(int position, View view);
    }

    private List<UsableCouponData> couponWorkableItems;

    public CouponDialogItemAdapter(List<UsableCouponData> workableItems) {
        this.couponWorkableItems = workableItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView couponPrize,couponCondition,couponRange,couponDeadline,couponName;
        View chooseView;
        View allView;
        public ViewHolder(@NonNull View view) {
            super(view);
            chooseView = view.findViewById(R.id.check_box);
            couponPrize = (TextView) view.findViewById(R.id.money);
            couponCondition = (TextView) view.findViewById(R.id.coupon_condition);
            couponRange = (TextView) view.findViewById(R.id.coupon_range);
            couponDeadline = (TextView) view.findViewById(R.id.coupon_deadline);
            couponName = (TextView) view.findViewById(R.id.coupon_name);
        }

    }

    @NonNull
    @Override
    public CouponDialogItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_dialog_item, parent, false);
        final CouponDialogItemAdapter.ViewHolder holder = new CouponDialogItemAdapter.ViewHolder(view);
        // Clicking a row records its position and rebinds every row, so the old check box is
        // cleared and the new one set; for example, clicking row 2 after row 0 changes both rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        return holder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(@NonNull CouponDialogItemAdapter.ViewHolder holder, final int position) {
        UsableCouponData workableItem = couponWorkableItems.get(position);
        holder.couponPrize.setText(workableItem.getText_a());
        holder.couponCondition.setText(workableItem.getText_b());
        holder.couponDeadline.setText(workableItem.getExpiry_time());
        holder.couponName.setText(workableItem.getName());
        holder.couponRange.setText(workableItem.getRemarks());
        // Selection is recomputed on each bind from clickedIndex, so a recycled holder never keeps
        // a stale checked state.
        holder.chooseView.setSelected(clickedIndex == position );
    }

    @Override
    public int getItemCount() {
        return couponWorkableItems.size();
    }

    /**
     * Stores the listener in mItemClickListener, replacing any earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener l){
        this.mItemClickListener = l;
    }
}
