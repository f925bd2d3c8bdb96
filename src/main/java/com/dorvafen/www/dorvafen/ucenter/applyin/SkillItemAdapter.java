/*
 * Binds a JsonArray of skill objects to set_skill_item rows and reads each row's id, name and icon
 * URL through the key names given at construction, so one adapter serves server lists whose fields
 * are named differently. A tap passes the row's integer id, its name and the fixed type to
 * SkillResistThreeActivity.actionStart.
 */
package com.dorvafen.www.dorvafen.ucenter.applyin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Rows of skills (icon and name); a tap opens SkillResistThreeActivity for the row's id, in the
 * given type (2 apply, 1 edit). The keys name the id, name and icon fields of the server's rows.
 */
public class SkillItemAdapter extends RecyclerView.Adapter<SkillItemAdapter.ViewHolder> {
    private final Context context;
    private final JsonArray items;
    private final String idKey;
    private final String nameKey;
    private final String iconKey;
    private final int type;

    public SkillItemAdapter(Context context, JsonArray items, String idKey, String nameKey, String iconKey, int type) {
        this.context = context;
        this.items = items;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.iconKey = iconKey;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.set_skill_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element must be a JSON object holding all three keys, with the name and icon as
        // strings and the id readable as an int.
        final JsonObject item = items.get(position).getAsJsonObject();
        final String name = item.get(nameKey).getAsString();
        holder.name.setText(name);
        Glide.with(context).load(item.get(iconKey).getAsString()).into(holder.icon);
        // The listener is replaced on every bind, so a recycled view opens the item it now shows;
        // item and name are captured from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkillResistThreeActivity.actionStart(context, item.get(idKey).getAsInt(), name, type);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the same array the caller passed, since it is not copied, so later
        // changes show once the adapter is notified.
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.set_skill_icon);
            name = itemView.findViewById(R.id.set_skill_name);
        }
    }
}
