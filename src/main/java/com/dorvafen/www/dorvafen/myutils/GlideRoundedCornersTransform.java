/*
 * Glide bitmap transformation that center-crops the image to the target size and rounds its top
 * corners by radius. transform paints the cropped bitmap through a shader, so shapes drawn with
 * that paint show the image; equals, hashCode and updateDiskCacheKey all build on the class id,
 * radius and corner type, so Glide treats two transforms with the same values as one for memory
 * and disk caching.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: crops the image to the view's size and rounds the corners of the given side.
 */
public class GlideRoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.dorvafen.www.dorvafen.myutils.GlideRoundedCornersTransform";

    private final float radius;
    private final CornerType cornerType;

    public enum CornerType {
        TOP
    }

    public GlideRoundedCornersTransform(float radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // The output comes from Glide's pool, so bitmaps can be reused instead of allocated each
        // time.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // TOP: a rounded rectangle, with its lower half drawn again square.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Repaints everything below the corner band square, so only the top corners stay round;
        // radius 20 on a 100-pixel-high image repaints from y = 20 down. The height / 2 cap keeps
        // a large radius from reaching past the middle.
        canvas.drawRect(new RectF(0, Math.min(radius, height / 2f), width, height), paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundedCornersTransform && ((GlideRoundedCornersTransform) o).radius == radius
                && ((GlideRoundedCornersTransform) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Must agree with equals: same radius and corner type give the same string, such as the id
        // followed by "8.0TOP".
        return (ID + radius + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes the same id string into the disk cache key, so a changed radius gets its own
        // cached entry.
        messageDigest.update((ID + radius + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
