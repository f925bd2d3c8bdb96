/*
 * Shows a list of OkamiSkill entries, each row with an image, nickname, receipts text, price and a
 * unit-over-type label, and opens OkamiSkillHpActivity for the tapped entry's okami skill id. Rows
 * are inflated from one layout in onCreateViewHolder and filled in onBindViewHolder, which also
 * sets the row's click handling.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.R;

import java.util.List;

public class SkillListsAdapter extends RecyclerView.Adapter<SkillListsAdapter.ViewHolder> {
    private List<GameTypeActivity.OkamiSkill> itemList;
    private Context mcontext;

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        /**
         * The whole row view is kept so that the tap target covers the entire item, not just one
         * child view.
         */
        View allView;
        TextView name;
        TextView orderNum;
        TextView prize;
        TextView price_unit;
        public ViewHolder(@NonNull View view) {
            super(view);
            allView = view;
            name = (TextView) view.findViewById(R.id.my_name_a);
            orderNum = (TextView) view.findViewById(R.id.my_order_num_a);
            prize = (TextView) view.findViewById(R.id.my_prize_a);
            price_unit = view.findViewById(R.id.price_unit);
            imageView = (ImageView) view.findViewById(R.id.my_img_a);
        }
    }

    public SkillListsAdapter(List<GameTypeActivity.OkamiSkill> itemList,Context context){
        this.itemList=itemList;
        this.mcontext=context;
    }

    @NonNull
    @Override
    public SkillListsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_item,parent,false);
        return new SkillListsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below can capture the entry bound to this row; each
        // bind installs a new listener, so a reused holder opens the entry it currently shows.
        final GameTypeActivity.OkamiSkill gameItem =itemList.get(position);
        Glide.with(mcontext).load(gameItem.getImage()).into(holder.imageView);
        holder.prize.setText(String.valueOf(gameItem.getPrice()));
        holder.orderNum.setText(gameItem.getReceipts_text());
        holder.name.setText(gameItem.getNickname());
        // Joins unit and type with a slash, so a unit of "A" and a type of "B" show as A/B; a null
        // in either one shows as the word null.
        holder.price_unit.setText(gameItem.getPrice_unit()+"/"+gameItem.getPrice_type());

        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkamiSkillHpActivity.actionStart(mcontext, gameItem.getOkami_skill_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
