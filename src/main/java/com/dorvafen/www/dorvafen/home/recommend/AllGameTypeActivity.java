/*
 * Shows each skill category in the server's list in a three-column grid, and opens
 * GameTypeActivity for the one whose icon is tapped. initView must run before initData, because
 * the response handler in setdata sets its adapter on the RecyclerView that initView looked up.
 * The list is requested once. Gson turns its JSON array into SkillData objects, which a fresh
 * RecommendHItemAdapter binds as icon and name, passing skill_id and name on to the next screen.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.dorvafen.www.dorvafen.myutils.uploadimage.MyStringCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Call;

public class AllGameTypeActivity extends BaseActivity {

    private RecyclerView gameTypeRecycle;
    private List<SkillData> mSkillDataLists;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        gameTypeRecycle = (RecyclerView) findViewById(R.id.game_type_recycle);
        // Three columns, so an 11-item list lays out as rows of 3, 3, 3 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gameTypeRecycle.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void initData() {
        setdata();
    }

    private void setdata() {
        // No query parameters are sent. On success the callback builds a new adapter and sets it
        // on the grid.
        HttpUtil.getInstance().getRequest("https://api.playhub.example/v1/skill/more_skill_lists.html", null, this, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String data, int id) {
                super.onResponse(data, id);

                // An empty body counts as a failure: only a toast is shown and the grid is left as
                // it was.
                if (TextUtils.isEmpty(data)) {
                    toastShort("请求异常,请稍后再试");
                    return;
                }
                try {
                    JsonObject parse = (JsonObject) new JsonParser().parse(data);

                    // A failed call is marked by the presence of an error_msg key. Its error_code
                    // is read with it and both go to handleErrorMsg.
                    if (parse.has("error_msg")) {
                        String errorMsg = parse.get("error_msg").getAsString();
                        int errorCode = parse.get("error_code").getAsInt();
                        handleErrorMsg(errorMsg, errorCode);
                    } else {
                        JsonArray skill_lists = parse.get("skill_lists").getAsJsonArray();

                        Gson gson = new Gson();
                        // Gson fills SkillData by matching the JSON keys name, icon and skill_id
                        // to the field names. The anonymous TypeToken subclass keeps the List
                        // element type that erasure would otherwise drop.
                        mSkillDataLists = gson.fromJson(skill_lists, new TypeToken<List<SkillData>>() {
                        }.getType());

                        RecommendHItemAdapter adapter = new RecommendHItemAdapter(mSkillDataLists);
                        gameTypeRecycle.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    // Any parse problem ends here, such as a top-level value that is not an object
                    // (the cast throws) or a missing skill_lists key. Its message is shown as a
                    // toast.
                    toastShort(e.getMessage());
                }
            }
        });


    }

    @Override
    public int intiLayout() {
        return R.layout.activity_all_game_type;
    }

    /**
     * One category as Gson reads it. It has no setters, so its values only come from JSON.
     */
    class SkillData {

        private String name;
        private String icon;
        private int skill_id;

        public int getSkill_id() {
            return skill_id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * Holds the list it is given rather than a copy. It is rebuilt on each successful response.
     */
    public class RecommendHItemAdapter extends RecyclerView.Adapter<RecommendHItemAdapter.ViewHolder> {

        private List<SkillData> mHGameItemList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView gameImg;
            TextView gameName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                gameImg = itemView.findViewById(R.id.r_game_img);
                gameName = itemView.findViewById(R.id.r_game_name);
            }
        }

        public RecommendHItemAdapter(List<SkillData> gameItemList) {
            mHGameItemList = gameItemList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_all_game_type_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The item is final so the click listener below can capture the one at this position.
            final SkillData gameItem = mHGameItemList.get(position);
            Glide.with(AllGameTypeActivity.this).load(gameItem.getIcon()).into(holder.gameImg);
            holder.gameName.setText(gameItem.getName());
            // Only the icon is clickable. Each bind sets a new listener, so a recycled holder
            // opens the item it shows now.
            holder.gameImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameTypeActivity.actionStart(AllGameTypeActivity.this,gameItem.getSkill_id(),gameItem.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHGameItemList.size();
        }

    }


}
