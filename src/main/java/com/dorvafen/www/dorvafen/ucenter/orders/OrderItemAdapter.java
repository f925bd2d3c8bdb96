/*
 * RecyclerView adapter that binds each OrderData to an order_item row. It loads the avatar with
 * Glide and sets the nickname, status text, skill, amount and duration. The status decides which
 * action buttons appear. Taps on the row or on any button go to the single OnItemClickListener
 * together with the position at bind time. The click handlers call mItemClickListener directly, so
 * setOnItemClickListener must be called before the user can tap.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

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

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {


    /**
     * Held by reference and read on every bind and count, so callers that change the list must
     * notify the adapter.
     */
    private List<OrderData> mOrderItems;
    private Context mcontext;

    public OrderItemAdapter(List<OrderData> mOrderItems,Context context) {
        this.mOrderItems = mOrderItems;
        this.mcontext = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_item, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The position passed to bind is also what every listener below reports, until the row is
        // bound again.
        OrderData orderItem = mOrderItems.get(position);
        //加载头像
        Glide.with(mcontext).load(orderItem.getOkami_avatar()).into(viewHolder.orderImg);
        viewHolder.orderId.setText(orderItem.getOkami_nickname());
        viewHolder.orderState.setText(orderItem.getStatus_text());
        viewHolder.orderGame.setText(orderItem.getSkill_name());
        viewHolder.orderPay.setText(orderItem.getActual_amount());
        viewHolder.service_time.setText(orderItem.getDuration_text());
        //复用的条目可能之前被隐藏了按钮栏
        viewHolder.bt_layout.setVisibility(View.VISIBLE);
        // Every listed case sets all five buttons, so a recycled row keeps nothing from its
        // previous order. For example, status 5 shows only finish and drawback. Statuses 10, 11,
        // 12 and any unlisted value hide the whole bar.
        switch (orderItem.getStatus()){//[状态(1:待评论 2:待开始 8:代练中 5:待完成 10:投诉中 11:退款中 12:退款完成)]
            case 1:
                // Only evaluate_status 0 shows the comment button; -1 and 1 both hide it.
                if (orderItem.getEvaluate_status() != 0) {//-1无法评价 0未评价 1已评价
                    viewHolder.comment.setVisibility(View.GONE);
                } else {
                    viewHolder.comment.setVisibility(View.VISIBLE);
                }

                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.GONE);
                viewHolder.drawback.setVisibility(View.GONE);
                viewHolder.appeal.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.cancel.setVisibility(View.VISIBLE);
                viewHolder.comment.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.GONE);
                viewHolder.drawback.setVisibility(View.GONE);
                viewHolder.appeal.setVisibility(View.GONE);
                break;
            case 5:
                viewHolder.finish.setVisibility(View.VISIBLE);
                viewHolder.drawback.setVisibility(View.VISIBLE);
                viewHolder.comment.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.appeal.setVisibility(View.GONE);
                break;
            case 8:
                viewHolder.appeal.setVisibility(View.VISIBLE);
                viewHolder.comment.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.GONE);
                viewHolder.drawback.setVisibility(View.GONE);
                break;
            default:
                viewHolder.bt_layout.setVisibility(View.GONE);
                break;

        }

        // Listeners are replaced on each bind so they capture this row's current position.
        viewHolder.orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mItemClickListener.onItemClick(position, v);
            }
        });
        viewHolder.drawback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onApplyMoneybackClick(position, v);
            }
        });
        viewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onCommentsClick(position, v);
            }
        });
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onCancelClick(position, v);
            }
        });
        viewHolder.appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onAppealClick(position, v);
            }
        });
        viewHolder.finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onFinishClick(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is returned directly.
        return mOrderItems.size();
    }

    /**
     * Looks up the row's views once when the row is created, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View orderView;
        CircleImageView orderImg;
        TextView orderId;
        TextView orderState;
        TextView orderGame;
        TextView orderPay;
        TextView service_time;
        /**
         * Bound to bt_drawback, bt_comment, bt_cancel, bt_appeal and bt_finish; visibility for
         * each status is decided in onBindViewHolder.
         */
        Button drawback, comment, cancel, appeal, finish;
        LinearLayout bt_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderView = itemView;
            orderImg = (CircleImageView) itemView.findViewById(R.id.order_img);
            orderId = (TextView) itemView.findViewById(R.id.order_id);
            orderGame = (TextView) itemView.findViewById(R.id.order_game);
            orderState = (TextView) itemView.findViewById(R.id.order_state);
            orderPay = (TextView) itemView.findViewById(R.id.order_pay);
            service_time = (TextView) itemView.findViewById(R.id.service_time);
            drawback = itemView.findViewById(R.id.bt_drawback);
            comment = itemView.findViewById(R.id.bt_comment);
            cancel = itemView.findViewById(R.id.bt_cancel);
            appeal = itemView.findViewById(R.id.bt_appeal);
            finish = itemView.findViewById(R.id.bt_finish);
            bt_layout = itemView.findViewById(R.id.bt_layout);
        }
    }

    /**
     * 自定义监听器
     */
    protected OnItemClickListener mItemClickListener;

    /**
     * 需要external的访问
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // A later call replaces the earlier listener; one listener receives all six kinds of
        // event.
        this.mItemClickListener = listener;
    }

    /**
     * 供activity或者fragment调用  自定义点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Each method receives the bound adapter position and the view that was tapped.
         */
        void onItemClick(int pos, View v);//整体布局

        void onApplyMoneybackClick(int pos, View v);//退单

        void onCommentsClick(int pos, View v);//评论

        void onCancelClick(int pos, View v);//取消

        void onAppealClick(int pos, View v);//申诉

        void onFinishClick(int pos, View v);//完成
    }

}
