/*
 * Binds user posts to like_trend_item rows, reading from the list the owner hands in, so the
 * owner's edits plus notify calls drive redraws. A full bind fills the avatar, name,
 * gender-coloured age badge, grade badge, text, counts, time and image grid. It also wires row and
 * like clicks to the registered listener with the bound position. A bind with the "like" payload
 * refreshes only the like icon and count. Click handlers call mItemClickListener without a null
 * check, so setOnItemClickListener has to run before the user can tap a row.
 */
package com.dorvafen.www.dorvafen.discover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.myutils.ninegrid.NineGridTestLayout;

import java.util.List;

public class UserDynamicListAdapter extends RecyclerView.Adapter<UserDynamicListAdapter.ViewHolder> {
    private List<UserDynamicData> dynamicList;
    private Context mContext;
    /**
     * Set through setOnItemClickListener; both click handlers in onBindViewHolder call it
     * directly.
     */
    protected OnItemClickListener mItemClickListener;

    /**
     * Positions passed to both callbacks index the adapter's list, as captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);

        void onItemLikeClick(int position, View view);
    }

    /**
     * Looks up every child view once per inflated row so that rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView godAvatar;
        ImageView like_icon;
        TextView godName;
        DrawLeftView age;
        DrawLeftView level;
        TextView content;
        TextView like_num;
        TextView comment_num;
        TextView position;
        private LinearLayout like;
        private LinearLayout comment;
        NineGridTestLayout layout;
        View view;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The root view is kept so a tap anywhere on the row can be reported as an item click.
            this.view = view;
            godAvatar = (ImageView) view.findViewById(R.id.g_like_img);
            like_icon = (ImageView) view.findViewById(R.id.like_icon);
            godName = (TextView) view.findViewById(R.id.g_like_id);
            age = (DrawLeftView) view.findViewById(R.id.f_like_sex);
            level = (DrawLeftView) view.findViewById(R.id.f_like_level);
            content = (TextView) view.findViewById(R.id.trend_content);
            like_num = (TextView) view.findViewById(R.id.like_num);
            comment_num = (TextView) view.findViewById(R.id.comment_num);
            position = (TextView) view.findViewById(R.id.position_time);
            like = (LinearLayout) view.findViewById(R.id.like_layout);
            comment = (LinearLayout) view.findViewById(R.id.comment_layout);
            layout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
        }
    }

    /**
     * Stores the caller's list reference without copying it, so getItemCount and binding always
     * see the caller's current contents.
     */
    public UserDynamicListAdapter(List<UserDynamicData> dynamicList, Context context) {
        this.dynamicList = dynamicList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_trend_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the base class falls back to the two-argument full bind below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // 局部刷新：按payload只更新对应的控件
            UserDynamicData item = dynamicList.get(position);
            for (Object payload : payloads) {
                // Payloads are matched by their string form: "two" does nothing, "like" redraws
                // the like views, and any other value is ignored.
                switch (String.valueOf(payload)) {
                    case "two":
                        break;
                    case "like":
                        // Only status 1 shows the icon as selected; any other status shows it
                        // unselected.
                        holder.like_icon.setSelected(item.getLike_status() == 1);
                        holder.like_num.setText(String.valueOf(item.getLikes()));
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final UserDynamicData godItem = dynamicList.get(position);
        Glide.with(mContext).load(godItem.getAvatar()).into(holder.godAvatar);
        holder.godName.setText(godItem.getNickname());
        // Gender 1 gets the blue badge and male icon; every other value gets the pink badge and
        // female icon.
        if (godItem.getGender() == 1) {
            holder.age.setBG("#6da2ff");
            holder.age.setLeftDraw(R.drawable.sex_man);
        } else {
            holder.age.setBG("#e95383");
            holder.age.setLeftDraw(R.drawable.sex_girl);
        }
        holder.age.setLeftText(String.valueOf(godItem.getAge()));
        holder.level.setBG(godItem.getUser_grade().getColor());
        holder.level.setLeftText(godItem.getUser_grade().getGrade());
        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier post with no text.
        if (TextUtils.isEmpty(godItem.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(godItem.getContent());
            holder.content.setVisibility(View.VISIBLE);
        }
        holder.comment_num.setText(String.valueOf(godItem.getComments()));
        holder.position.setText(godItem.getPublish_time());
        // Rows always show the image grid collapsed.
        holder.layout.setIsShowAll(false);
        holder.layout.setUrlList(godItem.getImages_lists());
        holder.like_icon.setSelected(godItem.getLike_status() == 1);
        holder.like_num.setText(String.valueOf(godItem.getLikes()));
        // The position is captured when the row is bound, and the click reports that value.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(position, view);
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemLikeClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dynamicList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
