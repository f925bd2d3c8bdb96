/*
 * A RecyclerView adapter over the caller's LocalMedia list. It keeps that list itself and only
 * reads it, so after the listener removes an item the caller must notify the adapter. Positions 0
 * to size - 1 are pictures, and position size is the add tile while fewer than selectMax are
 * picked. All tiles share one layout, with the add, delete and picture views switched per
 * position.
 */
package com.dorvafen.www.dorvafen.myutils.uploadimage;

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
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked pictures: one tile per picture with a delete mark, and an "add" tile after
 * them while fewer than the maximum are picked. The listener does the work (preview, pick,
 * remove from the list it gave).
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

        void onAddPicClick();

        void onItemDelete(int position, View v);
    }

    private final LayoutInflater inflater;
    private final Context context;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Used until setSelectMax is called.
     */
    private int selectMax = 9;
    private OnItemClickListener listener;

    public GridImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<LocalMedia> list) {
        // The reference is kept, so items the caller adds later appear on the next bind or notify.
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // 3 picked with a maximum of 9 give 4 items, the last being the add tile; 9 picked give 9
        // items and no add tile.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    private boolean isAddTile(int position) {
        // When size equals selectMax no position reaches size, so the add tile only exists below
        // the maximum.
        return position == list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.w_grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (isAddTile(position)) {
            holder.add.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
            // Clears the picture a recycled holder may still show.
            holder.picture.setImageDrawable(null);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddPicClick();
                    }
                }
            });
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        LocalMedia media = list.get(position);
        // Prefers the compressed path when the media is compressed and has one, then the crop
        // path, then the original path.
        String path = media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath()
                : media.getCutPath() != null ? media.getCutPath() : media.getPath();
        Glide.with(context).load(path).into(holder.picture);
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, since earlier removals can shift it
                    // after binding.
                    listener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // NO_POSITION means the item is being removed or not yet laid out, so the tap is
                // dropped.
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemDelete(index, v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView add;
        final TextView delete;

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.w_picture);
            add = view.findViewById(R.id.w_add);
            delete = view.findViewById(R.id.w_delete);
        }
    }
}
