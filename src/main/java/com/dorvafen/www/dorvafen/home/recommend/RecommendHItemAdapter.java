/*
 * Feeds a RecyclerView with recommended game types from a SkillData list, loading each icon with
 * Glide and showing its name. One click listener is attached per holder when it is created, and it
 * looks up the tapped entry in the shared list at click time. The last entry of the list opens
 * AllGameTypeActivity, and every other entry opens GameTypeActivity with its own skill id and
 * name.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.content.Context;
import android.content.Intent;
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

public class RecommendHItemAdapter extends RecyclerView.Adapter<RecommendHItemAdapter.ViewHolder> {
    /**
     * Kept by reference, so changes the caller makes to this list show up after a notify call; it
     * must not be null, since getItemCount reads its size.
     */
    private List<HomeRecommendFragment.SkillData> mHGameItemList;
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView gameImg;
        TextView gameName;
        public ViewHolder(@NonNull View view) {
            super(view);
            gameImg =  (ImageView) view.findViewById(R.id.r_game_img);
            gameName = (TextView) view.findViewById(R.id.r_game_name);
        }
    }

    public RecommendHItemAdapter(List<HomeRecommendFragment.SkillData> mHGameItemList, Context context){
        this.mHGameItemList=mHGameItemList;
        mContext=context;
    }

    @NonNull
    @Override
    public RecommendHItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recommend_game_item,parent,false);
        final RecommendHItemAdapter.ViewHolder holder = new RecommendHItemAdapter.ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens instead of being captured at creation,
                // because a holder is reused for different rows; NO_POSITION means the row is no
                // longer bound, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                HomeRecommendFragment.SkillData gameItem = mHGameItemList.get(position);
                // With five entries, position 4 opens the all-types screen and positions 0 to 3
                // open their own type.
                if(position == (mHGameItemList.size()-1)){
                    Intent intent = new Intent(mContext, AllGameTypeActivity.class);
                    mContext.startActivity(intent);
                }else {
                    GameTypeActivity.actionStart(mContext,gameItem.getSkill_id(),gameItem.getName());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecommendHItemAdapter.ViewHolder viewHolder,int position) {
        HomeRecommendFragment.SkillData gameItem = mHGameItemList.get(position);
        Glide.with(mContext).load(gameItem.getIcon()).into(viewHolder.gameImg);
        viewHolder.gameName.setText(gameItem.getName());
    }

    @Override
    public int getItemCount() {
        return mHGameItemList.size();
    }
}
