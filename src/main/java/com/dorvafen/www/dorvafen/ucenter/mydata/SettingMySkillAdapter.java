/*
 * Shows skill entries as RecyclerView rows. Each row has an icon loaded by Glide, plus the name,
 * grade, a price line and an order count. Tapping anywhere on a row calls
 * OkamiSkillHpActivity.actionStart with that entry's okami_skill_id and the context given to the
 * constructor. getItemCount reads the list's size on each call.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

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
import com.dorvafen.www.dorvafen.home.recommend.OkamiSkillHpActivity;

import java.util.ArrayList;

public class SettingMySkillAdapter extends RecyclerView.Adapter<SettingMySkillAdapter.ViewHolder>{

    /**
     * Backing data; row positions map one-to-one to its indices.
     */
    private ArrayList<UserHomepageData.OkamiSkillLists> mSettingMySkillItems;
    private Context mContext;

    public SettingMySkillAdapter(ArrayList<UserHomepageData.OkamiSkillLists> settingMySkillItems,  Context mContext) {
        mSettingMySkillItems = settingMySkillItems;

        this.mContext=mContext;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgId;

        TextView gameName;

        TextView gameLevel;

        TextView myPrize;

        TextView myOrderNumber;

        /**
         * Root view of the row, kept so the whole row, not just one child, takes the click.
         */
        View allView;

        public ViewHolder(@NonNull View view) {
            super(view);
            allView = view;

            imgId = view.findViewById(R.id.skill_img);
            gameName = view.findViewById(R.id.game_name);
            gameLevel = view.findViewById(R.id.game_level);
            myPrize = view.findViewById(R.id.my_prize);
            myOrderNumber = view.findViewById(R.id.orders_num);

        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView, not the inflater, adds the row to
        // parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_skill_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Final so the listener created below captures this row's item. A recycled holder gets a
        // fresh listener on its next bind.
        final UserHomepageData.OkamiSkillLists item = mSettingMySkillItems.get(position);

        Glide.with(mContext).load(item.getSkill_icon()).into(holder.imgId);
        holder.gameName.setText(item.getSkill_name());
        holder.gameLevel.setText(item.getSkill_grade());
        // The parts are joined with no spaces; for example, price 30, unit u and type h display as
        // 30u/h.
        holder.myPrize.setText(item.getPrice()+item.getPrice_unit()+"/"+item.getPrice_type());
        holder.myOrderNumber.setText("接单" + item.getReceipts() + "次");

        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OkamiSkillHpActivity.actionStart(mContext,item.getOkami_skill_id());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mSettingMySkillItems.size();
    }
}
