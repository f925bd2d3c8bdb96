/*
 * Binds the companion's OrderData list to ord_okami_order_item rows: the avatar through Glide, the
 * server's texts as given, and the buttons by status. Clicks on a row and on its three buttons are
 * forwarded to the single OnItemClickListener with the row's list index, so the caller looks the
 * order up in its own list. The list is held by reference, so its owner changes it and then
 * notifies the adapter.
 */
package com.dorvafen.www.dorvafen.ucenter.okamiorders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.CircleImageView;

import java.util.List;

/**
 * Binds the companion's OrderData rows. An order waiting to be taken (2) shows the take button, a
 * refund request (11) the refuse and agree buttons; other statuses hide the button bar.
 */
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy, so the count and the bound rows reflect its current
     * contents.
     */
    private List<OrderData> mOrderItems;
    private Context mcontext;
    protected OnItemClickListener mItemClickListener;

    public OrderItemAdapter(List<OrderData> mOrderItems, Context context) {
        this.mOrderItems = mOrderItems;
        this.mcontext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ord_okami_order_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        OrderData orderItem = mOrderItems.get(position);
        Glide.with(mcontext).load(orderItem.getAvatar()).into(holder.avatar);
        holder.nickname.setText(orderItem.getNickname());
        holder.skillName.setText(orderItem.getSkill_name());
        holder.statusText.setText(orderItem.getStatus_text());
        // The amount, duration and time are the server's strings, shown without formatting.
        holder.amount.setText(orderItem.getActual_amount());
        holder.duration.setText(orderItem.getDuration_text());
        holder.orderTime.setText(orderItem.getOrder_time());
        // A recycled row keeps its old visibilities, so every status sets them all.
        holder.take.setVisibility(orderItem.getStatus() == 2 ? View.VISIBLE : View.GONE);
        holder.refuse.setVisibility(orderItem.getStatus() == 11 ? View.VISIBLE : View.GONE);
        holder.agree.setVisibility(orderItem.getStatus() == 11 ? View.VISIBLE : View.GONE);
        // The bar shows only when one of its buttons does: status 2 shows the take button alone,
        // 11 shows refuse and agree, and any other status, such as 8, hides all four.
        holder.btLayout.setVisibility(orderItem.getStatus() == 2 || orderItem.getStatus() == 11 ? View.VISIBLE : View.GONE);

        // The bound position is the index in the list (XRecyclerView's header is outside this adapter).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time, so it stays right only while rows are rebound
                // after the list changes.
                mItemClickListener.onItemClick(position, v);
            }
        });
        // Every row's buttons get listeners even when hidden; a GONE button cannot be tapped, so
        // only the buttons shown for the status can fire.
        holder.take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onTakeOrderClick(position, v);
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuse goes to onDenyDrawbackClick and agree to onTakeDrawbackClick.
                mItemClickListener.onDenyDrawbackClick(position, v);
            }
        });
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onTakeDrawbackClick(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderItems.size();
    }

    /**
     * Looks each view up once per inflated row, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nickname, skillName, statusText, amount, duration, orderTime;
        Button take, refuse, agree;
        LinearLayout btLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            skillName = itemView.findViewById(R.id.skill_name);
            statusText = itemView.findViewById(R.id.status_text);
            amount = itemView.findViewById(R.id.actual_amount);
            duration = itemView.findViewById(R.id.duration);
            orderTime = itemView.findViewById(R.id.order_time);
            take = itemView.findViewById(R.id.bt_take);
            refuse = itemView.findViewById(R.id.bt_refuse);
            agree = itemView.findViewById(R.id.bt_agree);
            btLayout = itemView.findViewById(R.id.bt_layout);
        }
    }

    /**
     * Has to be set before the first tap, because every click calls the listener without a null
     * check.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Each callback receives the row's list index and the view that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);//整体布局

        void onTakeOrderClick(int position, View view);//接单

        void onDenyDrawbackClick(int position, View view);//拒绝退款

        void onTakeDrawbackClick(int position, View view);//同意退款
    }
}
