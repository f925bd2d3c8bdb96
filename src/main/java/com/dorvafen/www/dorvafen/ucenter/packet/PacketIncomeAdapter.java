/*
 * Renders income rows for the detail list from the list given at construction, which it keeps by
 * reference. The activity clears and appends to that same list and then notifies the adapter, and
 * getItemCount reads the list's current size. Each holder's layout is inflated once and then bound
 * to a row's time, content and amount.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

import java.util.List;

public class PacketIncomeAdapter extends RecyclerView.Adapter<PacketIncomeAdapter.ViewHolder> {
    /**
     * The list is not copied, so changes the activity makes show up after a notify call.
     */
    private List<MyIncomeActivity.IncomeData> mDetails;

    public  PacketIncomeAdapter(List<MyIncomeActivity.IncomeData> details){
        mDetails=details;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent lets
        // the item root's layout params apply.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.packet_income_detail_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position lies within the shared list's current size, so the list must not shrink
        // without a notify before the next bind.
        final MyIncomeActivity.IncomeData detail=mDetails.get(position);
            holder.incomeTime.setText(detail.getIncome_time());
            holder.incomeTitle.setText(detail.getContent());
            holder.incomeCount.setText(detail.getAmount());
    }


    @Override
    public int getItemCount() {
        return mDetails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView incomeTitle;
        private TextView incomeTime;
        private TextView incomeCount;
        private TextView incomeDetail;

        public ViewHolder(@NonNull View view) {
            super(view);
            incomeTitle=view.findViewById(R.id.income_title);
            incomeTime=view.findViewById(R.id.income_time);
            incomeCount=view.findViewById(R.id.income_count);
            incomeDetail=view.findViewById(R.id.income_detail);
        }

    }
}
