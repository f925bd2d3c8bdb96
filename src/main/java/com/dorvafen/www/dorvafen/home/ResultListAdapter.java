/*
 * Shows users found by a search in a RecyclerView, one row per SearchData entry. Each row has an
 * avatar, a nickname, a gender-colored age badge and a grade badge. Tapping a row opens that
 * user's home page through UserHomepageActivity.actionStart with the row's user id. The context
 * serves both Glide image loading and starting that screen.
 */
package com.dorvafen.www.dorvafen.home;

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
import com.dorvafen.www.dorvafen.myutils.CircleImageView;
import com.dorvafen.www.dorvafen.myutils.DrawLeftView;
import com.dorvafen.www.dorvafen.ucenter.mydata.UserHomepageActivity;

import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ViewHolder>{
    private List<SearchData> mUserList;//用户列表
    private Context mContext;


    public ResultListAdapter(List<SearchData> userList, Context context) {
        this.mUserList = userList;
        this.mContext = context;
    }


    @NonNull
    @Override
    public ResultListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new ResultListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultListAdapter.ViewHolder holder, int position) {
        // Final so the click listener below can capture this row's user.
        final SearchData user = mUserList.get(position);
        Glide.with(mContext).load(user.getAvatar()).into(holder.avatar);
        holder.nickname.setText(user.getNickname());
        // Gender 1 gets the blue badge with the man icon; every other value gets the pink badge
        // with the girl icon.
        if (user.getGender() == 1) {
            holder.age.setBG("#6da2ff");
            holder.age.setLeftDraw(R.drawable.sex_man);
        } else {
            holder.age.setBG("#e95383");
            holder.age.setLeftDraw(R.drawable.sex_girl);
        }
        holder.age.setLeftText(String.valueOf(user.getAge()));

        //    第一个是等级颜色 第二个是矿石等级
        holder.user_grade.setBG(user.getUser_grade().getColor());
        holder.user_grade.setLeftText(user.getUser_grade().getGrade());

        // The listener is reset on every bind, so a recycled row opens the user now bound to it
        // rather than the one it showed before.
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomepageActivity.actionStart(mContext,user.getUser_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View allView;
        private TextView nickname;
        private DrawLeftView age,user_grade;
        private ImageView likeImg;//关注
        private CircleImageView avatar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            allView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            age = itemView.findViewById(R.id.age);
            user_grade = itemView.findViewById(R.id.user_grade);
        }
    }

}
