/*
 * Shows search-history strings in a RecyclerView, one row per string, and reports row taps to a
 * listener set by the host. onCreateViewHolder inflates a history_search row. onBindViewHolder
 * writes the string at that position into the row's text view and wires the whole row to call
 * onHisItemClick with that position.
 */
package com.dorvafen.www.dorvafen.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

import java.util.List;

public class HistorySearchAdapter extends RecyclerView.Adapter<HistorySearchAdapter.ViewHolder>{
    /**
     * Stored as passed, not copied, so edits the host makes to this list show once the adapter is
     * notified.
     */
    private List<String> searchItems;
    protected OnItemClickListener mItemClickListener;

    public HistorySearchAdapter(List<String> searchItems) {
        this.searchItems = searchItems;
    }

    @NonNull
    @Override
    public HistorySearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_search, parent, false);
        return new HistorySearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistorySearchAdapter.ViewHolder holder, final int position) {
        holder.item.setText(searchItems.get(position));
        // The click reports the position captured at bind time. setOnItemClickListener must have
        // been called before any row is tapped, because the listener field is read with no null
        // check.
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 回调 通过监听器接口
                mItemClickListener.onHisItemClick(position,view);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View allView;
        private TextView item,clear;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            allView = itemView;
            item = (TextView) itemView.findViewById(R.id.search_content);
        }
    }

    @Override
    public int getItemCount() {
        return searchItems.size();
    }

    // 点击事件回调接口
    public interface OnItemClickListener {
        void onHisItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;

    }
}
