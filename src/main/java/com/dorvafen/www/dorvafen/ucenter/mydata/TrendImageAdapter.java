/*
 * Shows a list of image URLs in a RecyclerView, one image per row, loaded through Glide with the
 * adapter's context. Taps on any image are forwarded to the LinearLayout given to the constructor,
 * so the images share that layout's click handling instead of having their own.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.R;

import java.util.List;

public class TrendImageAdapter extends RecyclerView.Adapter<TrendImageAdapter.ViewHolder>{

    /**
     * Target of performClick from every image tap; whatever listener this layout has runs as if
     * the layout itself was tapped.
     */
    LinearLayout mTrend_layout;
    private List<String> mListImage;

    private Context mContext;

    public TrendImageAdapter(List<String> mListImage, Context mContext, LinearLayout trend_layout) {
        this.mListImage = mListImage;
        this.mContext = mContext;

        this.mTrend_layout=trend_layout;


    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_image_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each position's string is handed to Glide as the image source for that row.
        String imageUrl = mListImage.get(position);
        Glide.with(mContext).load(imageUrl).into(holder.imgId);

    }

    @Override
    public int getItemCount() {
        return mListImage.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imgId;

        public ViewHolder(@NonNull View view) {
            super(view);
            imgId=view.findViewById(R.id.img);
            // Set once per holder in the constructor rather than in onBindViewHolder, because the
            // action does not depend on the row's position.
            imgId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mTrend_layout.performClick();
                }
            });

        }
    }




}
