/*
 * Shows ListOrderItem rows, each with a photo, a name, an order count and a price, and a tap shows
 * a long toast with the row's name. The click handler is attached once per view holder when it is
 * created, and onBindViewHolder refills the holder's four views for whatever position it is reused
 * at.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.home.nearby.ListOrderItem;

import java.util.List;

public class ListOrderItemAdapter extends RecyclerView.Adapter<ListOrderItemAdapter.ViewHolder> {

    private List<ListOrderItem> orderItemList;

    public ListOrderItemAdapter(List<ListOrderItem> list) {
        orderItemList = list;
    }

    @NonNull
    @Override
    public ListOrderItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_item, parent, false);
        final ListOrderItemAdapter.ViewHolder holder = new ViewHolder(view);

        // The position is read from the holder at click time, so a recycled view reports the row
        // it shows now, and a tap during removal or layout (NO_POSITION) is ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                ListOrderItem item = orderItemList.get(position);
                Toast.makeText(v.getContext(), item.getName(), Toast.LENGTH_LONG).show();
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListOrderItemAdapter.ViewHolder holder, int position) {
        ListOrderItem item = orderItemList.get(position);

        // getPhoto supplies a drawable resource id, because setImageResource takes an int
        // resource, not a URL.
        holder.myImg.setImageResource(item.getPhoto());
        holder.myName.setText(item.getName());
        holder.myOrderNum.setText(item.getOrderNum());
        holder.myPrize.setText(item.getPrize());
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so outside changes to it show up only after the adapter
        // is notified.
        return orderItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView myImg;
        TextView myName;
        TextView myPrize;
        TextView myOrderNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            myImg = (ImageView) itemView.findViewById(R.id.my_img);
            myName = (TextView) itemView.findViewById(R.id.my_name);
            myPrize = (TextView) itemView.findViewById(R.id.my_prize);
            myOrderNum = (TextView) itemView.findViewById(R.id.my_order_num);
        }
    }
}
