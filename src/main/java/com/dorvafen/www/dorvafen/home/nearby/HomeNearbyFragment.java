/*
 * Shows a two-column staggered grid of nearby order cards built from a fixed local list rather
 * than loaded data. onCreateView inflates the layout, sets the grid manager and passes the list
 * from getOrderItem to the inner adapter. The adapter binds each ListOrderItem's image resource
 * and four text fields to one card.
 */
package com.dorvafen.www.dorvafen.home.nearby;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

import java.util.ArrayList;
import java.util.List;

public class HomeNearbyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_nearby_layout,container,false);

        RecyclerView nearby_order_list = view.findViewById(R.id.nearby_order_list);

        // Two spans laid out vertically, so cards fill two columns and each column keeps its own
        // height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        nearby_order_list.setLayoutManager(layoutManager);

        ListNearbyOrderItemAdapter adapter = new ListNearbyOrderItemAdapter(getOrderItem());

        nearby_order_list.setAdapter(adapter);

        return view;
    }

    private List<ListOrderItem> getOrderItem() {
        List<ListOrderItem> itemList = new ArrayList<>();
        // Runs for i from 0 to 6 inclusive, 7 times, adding two cards each time, so the grid shows
        // 14 cards alternating between the two fixed entries.
        for (int i = 0; i <=6; i++) {
            ListOrderItem myItem = new ListOrderItem(R.drawable.avatar, "王者荣耀", "已接单36次", "3", "10km");
            ListOrderItem myItem2 = new ListOrderItem(R.drawable.game_detail_a, "绝地求生", "已接单40次", "4", "20km");
            itemList.add(myItem);
            itemList.add(myItem2);
        }
        return itemList;
    }

    private class ListNearbyOrderItemAdapter extends RecyclerView.Adapter<ListNearbyOrderItemAdapter.ViewHolder> {

        /**
         * Kept by reference and never changed here, so getItemCount and onBindViewHolder always
         * see the 14 items given at construction.
         */
        private List<ListOrderItem> orderItemList;

        public ListNearbyOrderItemAdapter(List<ListOrderItem> orderItemList){
            this.orderItemList = orderItemList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, leaving
            // attachment to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_nearby_order_item,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListOrderItem listOrderItem = orderItemList.get(position);
            // getPhoto is a drawable resource id, so it goes through setImageResource; the other
            // fields are ready-made display strings.
            holder.myImg.setImageResource(listOrderItem.getPhoto());
            holder.myName.setText(listOrderItem.getName());
            holder.myOrderNum.setText(listOrderItem.getOrderNum());
            holder.myPrize.setText(listOrderItem.getPrize());
            holder.myDistance.setText(listOrderItem.getDistance());
        }

        @Override
        public int getItemCount() {
            return orderItemList.size();
        }

        /**
         * Looks up each card's five views once per holder, so binding does no view searches.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView myImg;
            TextView myName;
            TextView myPrize;
            TextView myOrderNum;
            TextView myDistance;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                myImg = itemView.findViewById(R.id.my_img);
                myName = itemView.findViewById(R.id.my_name);
                myPrize = itemView.findViewById(R.id.my_prize);
                myOrderNum = itemView.findViewById(R.id.my_order_num);
                myDistance = itemView.findViewById(R.id.my_distance);
            }
        }
    }
}
